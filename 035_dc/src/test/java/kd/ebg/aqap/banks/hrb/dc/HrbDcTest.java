/*
 * Runs other-bank transfers of the HRB_DC version end to end. setUp starts HrbFrontStandIn once
 * and saves a TCP bank login on its port, a GBK charset property and one CNY account under that
 * login. Each test then sends a payment through PayMethod with pay() and reads back the first
 * payment of the answer. It checks the payment's platform state, its bank status and, where the
 * payment was submitted, the amount BANK recorded for the serial.
 */
package kd.ebg.aqap.banks.hrb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.hrb.HrbFrontStandIn;

/** HRB_DC other-bank transfer (compressed request, answer read by PayParser) against the HRB front stand-in. */
class HrbDcTest {

    /**
     * CUSTOM, LOGIN and ACC are shared by setUp and pay(), so every request names the login and
     * account that setUp saved once.
     */
    static final String CUSTOM = "bank1-035";
    static final String LOGIN = "9035";
    static final String ACC = "1010000000003501";
    static final HrbFrontStandIn BANK = new HrbFrontStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        // BANK is started before the login is saved because the saved login records BANK.port().
        BANK.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "HRB_DC", BANK.port(), "TCP");
        EBTestSupport.saveBankProperty(LOGIN, "charset", "GBK", null);
        EBTestSupport.saveAccount(ACC, "哈行测试企业", "CNY", CUSTOM, "HRB_DC", LOGIN);
    }

    static PaymentInfo pay(String amount, String bankSerial) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(ACC);
        info.setAccName("哈行测试企业");
        info.setSubBizType("pay");
        info.setSameBank(false);
        info.setIncomeAccNo("6222020000001");
        info.setIncomeAccName("他行收款人");
        info.setIncomeBankName("中国工商银行哈尔滨分行");
        info.setIncomeCnaps("102261000018");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("货款");
        info.setBankBatchSeqId(bankSerial);
        PayRequest request = new PayRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, "pay", "pay", ACC, "CNY"));
        request.getBody().setPaymentInfos(List.of(info));
        // Only the first payment of the answer is returned, since exactly one payment was sent.
        return EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos().get(0);
    }

    @Test
    void acceptedTransferIsSubmitted() {
        // A serial built from System.nanoTime keeps each call's batch serial distinct from earlier
        // ones in the same run, so BANK.payment(serial) looks up this payment's serial.
        String serial = "H" + System.nanoTime();
        PaymentInfo info = pay("300.00", serial);
        assertEquals(PaymentState.SUBMITED.getId(), info.getStatus());
        assertEquals("90", info.getBankStatus());
        // compareTo is used instead of equals so that scale is ignored: 300 and 300.00 compare as
        // 0.
        assertEquals(0, new BigDecimal("300.00").compareTo(BANK.payment(serial).amount));
    }

    @Test
    void transferBeyondBalanceFails() {
        PaymentInfo info = pay("99999999.00", "H" + System.nanoTime());
        assertEquals(PaymentState.FAIL.getId(), info.getStatus());
        assertEquals("99", info.getBankStatus());
    }

    @Test
    void refusedSerialIsReportedNotSubmitted() {
        String serial = "H" + System.nanoTime();
        pay("1.00", serial);
        // The same serial is sent twice; the second call must not come back SUBMITED, and its
        // message must contain HrbFrontStandIn.DUPLICATE.
        PaymentInfo again = pay("1.00", serial);
        assertTrue(again.getStatus() != PaymentState.SUBMITED.getId() && again.getStatusMsg().contains(HrbFrontStandIn.DUPLICATE));
    }
}
