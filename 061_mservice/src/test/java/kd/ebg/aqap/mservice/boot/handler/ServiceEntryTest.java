package kd.ebg.aqap.mservice.boot.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.mservice.EBSyncServiceImpl;
import kd.ebg.aqap.mservice.boot.EBServiceBoot;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's start and the rules of its service entry, through the synchronous service.
 */
class ServiceEntryTest {

    private static final String DETAIL_METHOD = "kd.ebg.aqap.business.detail.method.DetailMethod";

    @BeforeAll
    static void start() throws Exception {
        // An external handler file loaded before the inner handler.json: its "balance" wins.
        Path external = Files.createTempFile("handler", ".json");
        Files.write(external, ("{\"balance\":{\"methodClass\":\"" + DETAIL_METHOD + "\",\"requestClass\":\"kd.ebg.aqap.business.detail.method.DetailRequest\","
                + "\"responseClass\":\"kd.ebg.aqap.business.detail.method.DetailResponse\"}}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("ebg.handler", external.toString());
        RequestContext.get().setTenantId("100001");
        EBServiceBoot.start();
    }

    private static JSONObject exception(String request) {
        return JSON.parseObject(new EBSyncServiceImpl().invoke(request)).getJSONObject("exception");
    }

    @Test
    void handlerFilesLoadAndTheFirstDefinitionWins() throws Exception {
        assertEquals(DETAIL_METHOD, EBServiceHandlerContainer.getHandlerInfo().get("balance").getString("methodClass"));
        assertEquals("kd.ebg.aqap.business.payment.method.PayMethod", EBServiceHandlerContainer.getHandlerInfo().get("pay").getString("methodClass"));
        // Every key of the inner handler.json names classes that load.
        JSONObject inner = JSON.parseObject(new String(Files.readAllBytes(Path.of("src/main/resources/handler.json")), StandardCharsets.UTF_8));
        assertEquals(inner.keySet(), EBServiceHandlerContainer.getHandlerInfo().keySet());
    }

    @Test
    void unknownMethodAndBlankOperationName() {
        assertEquals("不支持的方法:nosuch。", exception("{\"header\":{\"bizType\":\"nosuch\"}}").getString("message"));
        assertEquals("调用的方位名为空。", exception("{\"header\":{\"accNo\":\"6222000000000001\"}}").getString("message"));
    }

    @Test
    void accountTheSettingsDoNotHold() {
        assertEquals("账号[6222999999999999]不存在。", exception("{\"header\":{\"bizType\":\"pay\",\"accNo\":\"6222999999999999\"}}").getString("message"));
    }

    @Test
    void licenceRefusesASettingsAccount() {
        JSONObject exception = exception("{\"header\":{\"bizType\":\"queryPay\",\"accNo\":\"6222000000000001\",\"currency\":\"CNY\"},\"body\":{\"batchSeqId\":\"B1\"}}");
        assertEquals("preException", exception.getString("errorCode"));
        assertTrue(exception.getString("message").contains("许可"), exception.getString("message"));
    }
}
