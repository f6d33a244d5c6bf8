/*
 * Runs the bank service classes end to end against a local bank endpoint, which is started once
 * for the class, through the platform's balance, detail, pay and query-pay methods. start
 * registers a bank login, a GBK charset property and one account, and every header built by header
 * refers to that customer and account. payAndQuery asserts that each payment is SUBMITED after
 * paying and then returns the states from the follow-up status query. Each payment test therefore
 * exercises both the pay and the query implementation.
 */
package kd.ebg.aqap.banks.jxnsb.cmp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.banks.jxnsb.cmp.services.payment.QryPaymentImpl;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.jxnsb.JxnsbCmpStandIn;

class JxnsbCmpTest {

    /**
     * The customer id and account number are shared by the saved login, the saved account and
     * every request header.
     */
    static final String CUSTOM = "bank5-jxnsb";
    static final String ACC = "1502123400012345";
    static JxnsbCmpStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // The login below is saved with bank.port(), so requests go to the port the endpoint
        // actually listens on.
        bank = (JxnsbCmpStandIn) new JxnsbCmpStandIn().start(0);
        EBTestSupport.saveBankLogin("jxnsb-test", CUSTOM, "JXNSB_CMP", bank.port(), "TCP");
        EBTestSupport.saveBankProperty("jxnsb-test", "charset", "GBK", null);
        EBTestSupport.saveAccount(ACC, "江西测试", "CNY", CUSTOM, "JXNSB_CMP", "jxnsb-test");
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String subBizType) {
        return EBTestSupport.header(CUSTOM, bizType, subBizType, ACC, "CNY");
    }

    /**
     * Builds a same-bank CNY payment from the test account; packageId becomes the pay request's
     * sequence and the key the status query looks up.
     */
    static PaymentInfo payment(String payee, String name, String amount, String packageId) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(ACC);
        info.setAccName("江西测试");
        info.setIncomeAccNo(payee);
        info.setIncomeAccName(name);
        info.setIncomeBankName("江西农商银行");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("款项");
        info.setSameBank(true);
        info.setPackageId(packageId);
        return info;
    }

    static List<PaymentInfo> payAndQuery(String subBizType, PaymentInfo... infos) {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay", subBizType));
        // The first payment's package id becomes the batch id, and the query below uses the same
        // id to find the payments again.
        pay.getBody().setBatchSeqId(infos[0].getPackageId());
        pay.getBody().getPaymentInfos().addAll(List.of(infos));
        for (PaymentInfo paid : EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos()) {
            // The status message is passed as the assertion message, so a failure shows the bank's
            // text.
            assertEquals(PaymentState.SUBMITED.getId(), paid.getStatus(), paid.getStatusMsg());
        }
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", subBizType));
        query.getBody().setBatchSeqId(pay.getBody().getBatchSeqId());
        // Returns the payments as updated by the query, not the ones returned from paying.
        return EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos();
    }

    @Test
    void balanceAndDetail() {
        BalanceRequest balance = new BalanceRequest();
        balance.setHeader(header("balance", null));
        // Expects the current balance to equal the value balanceOf gives for ACC.
        assertEquals(JxnsbCmpStandIn.balanceOf(ACC),
                EBTestSupport.call(new BalanceMethod(), balance).getBody().getBalances().get(0).getCurrentBalance());
        // The range runs from two days ago to today. The expected amounts below depend on that
        // start day; for example, on the 15th the first record's credit is 15*60+1 = 901.00.
        LocalDate day = LocalDate.now().minusDays(2);
        DetailRequest detail = new DetailRequest();
        detail.setHeader(header("detail", null));
        detail.getBody().setStartDate(day);
        detail.getBody().setEndDate(LocalDate.now());
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails();
        assertEquals(6, details.size());
        assertEquals(new BigDecimal(day.getDayOfMonth() * 60 + 1).setScale(2), details.get(0).getCreditAmount());
        assertEquals(new BigDecimal(day.getDayOfMonth() * 60 + 2).setScale(2), details.get(1).getDebitAmount());
    }

    @Test
    void singlePaymentAndSalary() {
        // nanoTime makes each package id unique across runs, so an earlier payment is not matched
        // again.
        String id = "JX" + System.nanoTime();
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("pay", payment("622848001", "南昌供应商", "120.00", id)).get(0).getStatus());
        String over = "JX" + System.nanoTime();
        // This payment is expected to end as FAIL after the query.
        assertEquals(PaymentState.FAIL.getId(), payAndQuery("pay", payment("622848002", "南昌供应商", "99999999.00", over)).get(0).getStatus());
        String salary = "JXS" + System.nanoTime();
        // The sub-business type pay_for_salary routes a one-payment batch through the salary pack
        // and the per-payee query.
        List<PaymentInfo> found = payAndQuery("pay_for_salary", payment("622848003", "王五", "5000.00", salary));
        assertEquals(PaymentState.SUCCESS.getId(), found.get(0).getStatus());
    }

    @Test
    void unknownSerialIsUnknown() {
        // This payment is saved directly as SUBMITED with package id NO-SUCH-REQ, so only the
        // status query runs, using the QryPaymentImpl set as its query class.
        PaymentInfo lost = payment("622848009", "赵六", "1.00", "NO-SUCH-REQ");
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("jxnsb-test");
        lost.setSubBizType("pay");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        lost.setStatus(PaymentState.SUBMITED.getId());
        lost.setQueryImplClassName(QryPaymentImpl.class.getName());
        PaymentInfoRepository.save(List.of(lost));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", "pay"));
        query.getBody().setBatchSeqId(lost.getBatchSeqId());
        lost = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), lost.getStatus());
        // The recorded bank status must be the endpoint's NOT_FOUND value, which shows that the
        // bank's own code was stored together with the UNKNOWN state.
        assertEquals(JxnsbCmpStandIn.NOT_FOUND, lost.getBankStatus());
    }
}
