package kd.ebg.aqap.banks.bcs.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.bcs.BcsDcStandIn;

/** A payment that every BCS_DC pay class refuses by its match fails instead of reaching the first class. */
class BcsDcRoutingTest {

    static final BcsDcStandIn BANK = new BcsDcStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        BANK.start(0);
        EBTestSupport.saveBankLogin("9006R", "route-006", "BCS_DC", BANK.port(), "TCP");
        EBTestSupport.saveBankProperty("9006R", "charset", "GBK", null);
        EBTestSupport.saveBankProperty("9006R", "frontProxy_Port", String.valueOf(BANK.proxyPort()), null);
        EBTestSupport.saveAccount("6009", "长沙直联6009", "CNY", "route-006", "BCS_DC", "9006R");
    }

    @AfterAll
    static void stop() {
        BANK.stop();
    }

    @Test
    void taxPaymentNoClassAcceptsFails() {
        PayRequest request = new PayRequest();
        request.setHeader(EBTestSupport.header("route-006", "pay", "pay_for_tax", "6009", "CNY"));
        request.getBody().setPaymentInfos(List.of(BcsDcTest.payment("6009", "pay_for_tax", false, "7301", "12.00")));
        PaymentInfo paid = EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos().get(0);
        assertEquals(PaymentState.FAIL.getId(), paid.getStatus());
        assertEquals("银行版本BCS_DC未实现IPay。", paid.getStatusMsg());
    }
}
