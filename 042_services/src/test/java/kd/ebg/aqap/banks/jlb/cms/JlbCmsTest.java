/*
 * Tests the salary payment and its result query end to end against one front started for the class
 * and stopped after it. The login's frontProxy_Port is the front's own message port.
 * salaryThenQuery pays a two-payee batch and queries it back. unknownBatchIsUnknown stores a
 * submitted payment by hand, with a bank batch and serial the front never issued, and queries it.
 */
package kd.ebg.aqap.banks.jlb.cms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.banks.jlb.cms.services.payment.salary.QrySalPaymentImpl;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.jlb.JlbCmsStandIn;

class JlbCmsTest {

    static final String CUSTOM = "bank5-jlb";
    static final String ACC = "0101012000012345";
    static JlbCmsStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // start(0) binds a free port, which port() returns for both the login and the file port.
        bank = (JlbCmsStandIn) new JlbCmsStandIn().start(0);
        EBTestSupport.saveBankLogin("jlb-test", CUSTOM, "JLB_CMS", bank.port(), "TCP");
        EBTestSupport.saveBankProperty("jlb-test", "charset", "GBK", null);
        EBTestSupport.saveBankProperty("jlb-test", "frontProxy_Port", String.valueOf(bank.port()), null);
        EBTestSupport.saveAccount(ACC, "吉林测试", "CNY", CUSTOM, "JLB_CMS", "jlb-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType) {
        return EBTestSupport.header(CUSTOM, bizType, "pay_for_salary", ACC, "CNY");
    }

    /**
     * Builds a payee without ids or status; unknownBatchIsUnknown adds these itself because it
     * skips PayMethod.
     */
    static PaymentInfo payee(String accNo, String name, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(ACC);
        info.setAccName("吉林测试");
        info.setIncomeAccNo(accNo);
        info.setIncomeAccName(name);
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("工资");
        return info;
    }

    @Test
    void salaryThenQuery() {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay"));
        pay.getBody().setBatchSeqId("JLB" + System.nanoTime());
        pay.getBody().getPaymentInfos().add(payee("6217001", "张三", "3500.00"));
        // The second payee's name is empty, and the query is expected to report it as FAIL.
        pay.getBody().getPaymentInfos().add(payee("6217002", "", "4200.50"));
        List<PaymentInfo> paid = EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos();
        // Right after submit the payment is only SUBMITED; final results come from the query.
        assertEquals(PaymentState.SUBMITED.getId(), paid.get(0).getStatus());
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay"));
        query.getBody().setBatchSeqId(pay.getBody().getBatchSeqId());
        List<PaymentInfo> found = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos();
        // The query's row order is not relied on: each payee is picked by its account number.
        PaymentInfo first = found.get(0).getIncomeAccNo().equals("6217001") ? found.get(0) : found.get(1);
        PaymentInfo second = first == found.get(0) ? found.get(1) : found.get(0);
        assertEquals(PaymentState.SUCCESS.getId(), first.getStatus());
        // a payee without a name is refused by the bank
        assertEquals(PaymentState.FAIL.getId(), second.getStatus());
    }

    @Test
    void unknownBatchIsUnknown() {
        PaymentInfo lost = payee("6217009", "李四", "1.00");
        // pack sends the bank batch id and the serial_no system field, so these values make the
        // front look up a batch it never saw.
        lost.setBankBatchSeqId("NO-SUCH-BATCH");
        PaymentInfoSysFiled.set(lost, "serial_no", "JL-NONE");
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("jlb-test");
        // These fields let the query load and route this row without a pay call: customer, login,
        // sub type, batch and detail ids, SUBMITED status and the query class.
        lost.setSubBizType("pay_for_salary");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        lost.setStatus(PaymentState.SUBMITED.getId());
        lost.setQueryImplClassName(QrySalPaymentImpl.class.getName());
        PaymentInfoRepository.save(List.of(lost));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay"));
        query.getBody().setBatchSeqId(lost.getBatchSeqId());
        lost = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), lost.getStatus());
        // The bank status is succ_flag, "_" and ret_code from the head, so the front's not-found
        // answer appears as "9_" plus its code.
        assertEquals("9_" + JlbCmsStandIn.NOT_FOUND, lost.getBankStatus());
    }
}
