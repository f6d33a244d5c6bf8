/*
 * Boots the service program once with an external handler file and tenant 100001, then sends raw
 * JSON requests to EBSyncServiceImpl and reads back the exception or body it answers. The external
 * file maps balance to the detail method, to show it overrides the inner handler.json, and adds
 * twoDays, which the nested TwoDays method serves. The tests cover handler loading, an unknown
 * business type, a missing one, an account absent from the settings and a licence refusal. They
 * also check that both the sync and the async service write repeated objects out in full.
 */
package kd.ebg.aqap.mservice.boot.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.balance.method.BalanceResponse;
import kd.ebg.aqap.mservice.EBAsyncServiceImpl;
import kd.ebg.aqap.mservice.EBSyncServiceImpl;
import kd.ebg.aqap.mservice.boot.EBServiceBoot;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.BankAcnt;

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
        // The file maps two keys: balance to the detail method, request and response classes, and
        // twoDays to TwoDays with the balance request and response classes.
        Files.write(external, ("{\"balance\":{\"methodClass\":\"" + DETAIL_METHOD + "\",\"requestClass\":\"kd.ebg.aqap.business.detail.method.DetailRequest\","
                + "\"responseClass\":\"kd.ebg.aqap.business.detail.method.DetailResponse\"},\"twoDays\":{\"methodClass\":\"" + TwoDays.class.getName()
                + "\",\"requestClass\":\"" + BalanceRequest.class.getName() + "\",\"responseClass\":\"" + BalanceResponse.class.getName() + "\"}}").getBytes(StandardCharsets.UTF_8));
        // The system property and the tenant must both be set before EBServiceBoot.start. It reads
        // ebg.handler only once and returns at once on a later call because its context already
        // exists.
        System.setProperty("ebg.handler", external.toString());
        RequestContext.get().setTenantId("100001");
        EBServiceBoot.start();
    }

    private static JSONObject exception(String request) {
        // Parses the sync service's answer and returns only its exception object, which fastjson
        // gives as null when the answer has none.
        return JSON.parseObject(new EBSyncServiceImpl().invoke(request)).getJSONObject("exception");
    }

    @Test
    void handlerFilesLoadAndTheFirstDefinitionWins() throws Exception {
        assertEquals(DETAIL_METHOD, EBServiceHandlerContainer.getHandlerInfo().get("balance").getString("methodClass"));
        // pay is not in the external file, so its definition still comes from the inner
        // handler.json.
        assertEquals("kd.ebg.aqap.business.payment.method.PayMethod", EBServiceHandlerContainer.getHandlerInfo().get("pay").getString("methodClass"));
        // Every key of the inner handler.json names classes that load.
        JSONObject inner = JSON.parseObject(new String(Files.readAllBytes(Path.of("src/main/resources/handler.json")), StandardCharsets.UTF_8));
        // The container also holds keys the inner file lacks, such as twoDays from the external
        // file, so containsAll is used rather than equality.
        assertTrue(EBServiceHandlerContainer.getHandlerInfo().keySet().containsAll(inner.keySet()));
    }

    @Test
    void unknownMethodAndBlankOperationName() {
        // A request whose bizType is nosuch gets the unsupported-method message; one with no
        // bizType at all gets the blank-name message.
        assertEquals("不支持的方法:nosuch。", exception("{\"header\":{\"bizType\":\"nosuch\"}}").getString("message"));
        assertEquals("调用的方位名为空。", exception("{\"header\":{\"accNo\":\"6222000000000001\"}}").getString("message"));
    }

    @Test
    void accountTheSettingsDoNotHold() {
        // A pay request with an account number that the saved settings lack is answered with the
        // not-exist message.
        assertEquals("账号[6222999999999999]不存在。", exception("{\"header\":{\"bizType\":\"pay\",\"accNo\":\"6222999999999999\"}}").getString("message"));
    }

    @Test
    void licenceRefusesASettingsAccount() {
        // queryPay on an account the settings hold must still come back as a preException whose
        // message mentions 许可, the licence refusal.
        JSONObject exception = exception("{\"header\":{\"bizType\":\"queryPay\",\"accNo\":\"6222000000000001\",\"currency\":\"CNY\"},\"body\":{\"batchSeqId\":\"B1\"}}");
        assertEquals("preException", exception.getString("errorCode"));
        assertTrue(exception.getString("message").contains("许可"), exception.getString("message"));
    }

    /** A method tied to no account (so it needs no account or licence check) whose response holds one account twice, as a two-day balance's does. */
    public static class TwoDays extends EBServiceMethod<BalanceRequest, BalanceResponse> {
        @Override
        public boolean needCheckAccNo() {
            // Returning false skips the account check, so the request's accNo need not exist in
            // the settings.
            return false;
        }

        @Override
        public BalanceResponse executeClientRequest(BalanceRequest request, EBContext context) {
            // Both BalanceInfo entries share this one BankAcnt. Without
            // DisableCircularReferenceDetect, fastjson would write the second occurrence as a
            // $ref.
            BankAcnt acnt = new BankAcnt();
            acnt.setAccNo(request.getHeader().getAccNo());
            BalanceResponse response = new BalanceResponse();
            for (int day = 0; day < 2; day++) {
                BalanceInfo info = new BalanceInfo();
                info.setBankAcnt(acnt);
                response.getBody().getBalances().add(info);
            }
            return response;
        }
    }

    @Test
    void aRepeatedObjectIsWrittenInFull() throws Exception {
        String request = "{\"header\":{\"bizType\":\"twoDays\",\"accNo\":\"6222000000000001\"}}";
        // The async future is awaited with get(), so its answer is checked the same way as the
        // sync one, though it ran on a worker thread with the copied request context.
        for (String json : List.of(new EBSyncServiceImpl().invoke(request), new EBAsyncServiceImpl().invoke(request).get())) {
            assertFalse(json.contains("$ref"), json);
            // The first balance entry must carry the account object written out in full, with its
            // accNo.
            assertTrue(json.contains("\"balances\":[{\"bankAcnt\":{\"accNo\":\"6222000000000001\""), json);
        }
    }
}
