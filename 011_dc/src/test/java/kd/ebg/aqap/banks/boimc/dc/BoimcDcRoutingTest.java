package kd.ebg.aqap.banks.boimc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.boimc.BoimcDcStandIn;

/** A payment the BOIMC_DC router leaves without a class (link pay) fails instead of going cross-bank. */
class BoimcDcRoutingTest {

    static BoimcDcStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new BoimcDcStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin("t-boimc-route", "t-boimc-r", "BOIMC_DC", bank.port(), "HTTP", "GBK");
        EBTestSupport.saveAccount("8207999900009", "BOIMC Test Co.", "CNY", "t-boimc-r", "BOIMC_DC", "t-boimc-route");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    @Test
    void linkPayUnsupportedFails() {
        PaymentInfo info = new PaymentInfo();
        info.setIncomeAccNo("6217000000019");
        info.setIncomeAccName("Payee Ltd");
        info.setAmount(new BigDecimal("18.00"));
        info.setExplanation("goods");
        PayRequest request = new PayRequest();
        request.setHeader(EBTestSupport.header("t-boimc-r", "pay", "pay_for_linkpay", "8207999900009", "CNY"));
        request.getBody().setPaymentInfos(List.of(info));
        PaymentInfo paid = EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos().get(0);
        assertEquals(PaymentState.FAIL.getId(), paid.getStatus());
        assertEquals("银行版本BOIMC_DC未实现IPay。", paid.getStatusMsg());
    }
}
