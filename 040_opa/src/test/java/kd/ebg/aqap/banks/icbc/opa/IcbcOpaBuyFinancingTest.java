package kd.ebg.aqap.banks.icbc.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.financing.method.BuyFinancingMethod;
import kd.ebg.aqap.business.financing.method.FinancingRequest;
import kd.ebg.aqap.business.financing.method.QueryBuyFinancingMethod;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.icbc.IcbcOpaStandIn;

/** ICBC_OPA financing purchase (keys buyFinancing, queryBuyFinancing) behind the licence against the ICBC API gateway stand-in. */
class IcbcOpaBuyFinancingTest {

    static final String CUSTOM = "t-icbc-opa-buy", LOGIN = "t-icbc-opa-buy", ACC = "0200000000000000191";
    static IcbcOpaStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair app = generator.generateKeyPair();
        bank = new IcbcOpaStandIn();
        bank.registerApp("10000000000000009", Base64.getEncoder().encodeToString(app.getPublic().getEncoded()));
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "ICBC_OPA", bank.port(), "HTTP");
        String[][] props = {{"exchangePort", String.valueOf(bank.port())}, {"exchangeProtocol", "HTTP"},
                {"appId", "10000000000000009"}, {"signType", "RSA2"}, {"cis", "020090000000009"}, {"cer_name", "t.y.0200"}};
        for (String[] p : props) {
            EBTestSupport.saveBankProperty(LOGIN, p[0], p[1], null);
        }
        cert("private_key", Base64.getEncoder().encodeToString(app.getPrivate().getEncoded()));
        cert("public_key", bank.gatewayPublicKey());
        EBTestSupport.saveAccount(ACC, "ICBC Test Co.", "CNY", CUSTOM, "ICBC_OPA", LOGIN);
    }

    static void cert(String configId, String keyText) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ebg_user_cert");
        row.set("bankloginid", LOGIN);
        row.set("configid", configId);
        row.set("customid", CUSTOM);
        row.set("certid", configId);
        row.set("filename", configId + ".txt");
        row.set("filecontent", Base64.getEncoder().encodeToString(keyText.getBytes(StandardCharsets.UTF_8)));
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    @Test
    void buyThenQuery() {
        FinancingInfo info = new FinancingInfo();
        info.setAccName("ICBC Test Co.");
        info.setCurrency("CNY");
        info.setProductCode("BBXJ01");
        info.setAmount("500.00");
        info.setDetailBizNo("BD" + System.nanoTime());
        FinancingRequest request = new FinancingRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, "buyFinancing", null, ACC, "CNY"));
        request.getBody().setBatchSeqId("BB" + System.nanoTime());
        request.getBody().setInfos(List.of(info));
        assertEquals(FinancingState.SUBMITED.getId(), EBTestSupport.call(new BuyFinancingMethod(), request).getBody().getInfos().get(0).getStatus());
        request.getHeader().setBizType("queryBuyFinancing");
        assertEquals(FinancingState.SUCCESS.getId(), EBTestSupport.call(new QueryBuyFinancingMethod(), request).getBody().getInfos().get(0).getStatus());
    }
}
