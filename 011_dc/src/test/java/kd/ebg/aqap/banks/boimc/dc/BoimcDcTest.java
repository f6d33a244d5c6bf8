/*
 * Runs BOIMC_DC balance, detail, payment, result-query and routing jobs end to end against a local
 * bank server, through EBTestSupport.call on the platform's method classes. start saves one bank
 * login set to GBK and one account. Every request's header comes from header() and every payment
 * from payment(), and the routing tests then vary the sub-business type and the same-bank flag.
 */
package kd.ebg.aqap.banks.boimc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.banks.boimc.dc.service.payment.BankCrossPayImpl;
import kd.ebg.aqap.banks.boimc.dc.service.payment.BankInnerPayImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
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
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.boimc.BoimcDcStandIn;

/**
 * BOIMC_DC jobs behind the licence against the Bank of Inner Mongolia stand-in.
 * A payment the router leaves without a class (link pay) fails instead of going cross-bank.
 */
class BoimcDcTest {

    static final String CUSTOM = "t-boimc";
    static final String LOGIN = "t-boimc-login";
    static final String ACC = "8207999900001";
    static BoimcDcStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new BoimcDcStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "BOIMC_DC", bank.port(), "HTTP");
        // A second save on the login id sets its charset to GBK, the encoding the BOIMC messages
        // are packed and parsed in.
        DynamicObject gbk = BusinessDataServiceHelper.newDynamicObject("ebg_bank_login");
        gbk.set("id", LOGIN);
        gbk.set("charset", "GBK");
        SaveServiceHelper.save(new DynamicObject[]{gbk});
        EBTestSupport.saveAccount(ACC, "BOIMC Test Co.", "CNY", CUSTOM, "BOIMC_DC", LOGIN);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType) {
        BankHeader h = new BankHeader();
        h.setCustomId(CUSTOM);
        h.setBizType(bizType);
        // Only payment requests carry the sub-business type "pay", and the others leave it null.
        h.setSubBizType("pay".equals(bizType) ? "pay" : null);
        h.setAccNo(ACC);
        h.setCurrency("CNY");
        h.setRequestTime(System.currentTimeMillis());
        return h;
    }

    @Test
    void todayBalance() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance"));
        // An empty body asks for today's balance of the header's account.
        request.setBody(new BalanceRequest.Body());
        List<BalanceInfo> balances = EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
        assertEquals(1, balances.size());
        // The server's answer puts the current balance 10.00 above the available balance, and the
        // test checks that difference rather than either figure.
        assertEquals(new BigDecimal("10.00"), balances.get(0).getCurrentBalance().subtract(balances.get(0).getAvailableBalance()));
    }

    @Test
    void detailOneCreditADay() {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail"));
        DetailRequest.Body body = new DetailRequest.Body();
        // Three days ending yesterday, with one credit record per day, give three details with a
        // positive credit first.
        body.setStartDate(LocalDate.now().minusDays(3));
        body.setEndDate(LocalDate.now().minusDays(1));
        request.setBody(body);
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
        assertEquals(3, details.size());
        assertTrue(details.get(0).getCreditAmount().signum() > 0);
    }

    @Test
    void payThenQuery() {
        PaymentInfo ok = payment("BO1", "6217000000009", "Payee Ltd");
        // Paying into the payer's own account is the case the bank is expected to refuse.
        PaymentInfo refused = payment("BO2", ACC, "Ourselves");
        List<PaymentInfo> paid = pay("BOB1", ok, refused);
        // The transfer answer only submits, and success or failure is known after the result query
        // by the same batch id.
        assertEquals(PaymentState.SUBMITED.getId(), paid.get(0).getStatus().intValue());
        List<PaymentInfo> queried = query("BOB1");
        assertEquals(PaymentState.SUCCESS.getId(), find(queried, "BO1").getStatus().intValue());
        assertEquals(PaymentState.FAIL.getId(), find(queried, "BO2").getStatus().intValue());
    }

    @Test
    void capitalAllocationGoesSameBankInnerOtherBankCross() {
        PaymentInfo same = payment("BO3", "8207999900002", "Sister Co.");
        PaymentInfo other = payment("BO4", "6217000000009", "Payee Ltd");
        // Both payments are capital allocation and only the same-bank flag differs between them,
        // and each payment's implementation class name shows which transfer it went to.
        same.setSubBizType("pay_for_capital_allocation");
        other.setSubBizType("pay_for_capital_allocation");
        other.setSameBank(false);
        List<PaymentInfo> paid = pay("BOB2", same, other);
        assertEquals(BankInnerPayImpl.class.getName(), find(paid, "BO3").getImplClassName());
        assertEquals(BankCrossPayImpl.class.getName(), find(paid, "BO4").getImplClassName());
    }

    @Test
    void linkPayUnsupportedFails() {
        PaymentInfo link = payment("BO5", "6217000000019", "Payee Ltd");
        // Link pay has no payment class in BOIMC_DC, so the payment fails with a message naming
        // the bank version instead of going cross-bank.
        link.setSubBizType("pay_for_linkpay");
        PaymentInfo paid = pay("BOB3", link).get(0);
        assertEquals(PaymentState.FAIL.getId(), paid.getStatus().intValue());
        assertEquals("银行版本BOIMC_DC未实现IPay。", paid.getStatusMsg());
    }

    /**
     * The defaults are an ordinary same-bank payment of 88.00 CNY from ACC, and tests change the
     * sub-business type or the same-bank flag afterwards.
     */
    static PaymentInfo payment(String detailSeq, String payee, String payeeName) {
        PaymentInfo info = new PaymentInfo();
        info.setDetailSeqId(detailSeq);
        info.setAccNo(ACC);
        info.setAccName("BOIMC Test Co.");
        info.setIncomeAccNo(payee);
        info.setIncomeAccName(payeeName);
        info.setAmount(new BigDecimal("88.00"));
        info.setCurrency("CNY");
        info.setSubBizType("pay");
        info.setSameBank(true);
        info.setExplanation("goods");
        return info;
    }

    static List<PaymentInfo> pay(String batch, PaymentInfo... infos) {
        PayRequest request = new PayRequest();
        request.setHeader(header("pay"));
        PayRequest.Body body = new PayRequest.Body();
        body.setBatchSeqId(batch);
        // List.of is unmodifiable, so the payments are copied into an ArrayList for the body.
        body.setPaymentInfos(new ArrayList<>(List.of(infos)));
        request.setBody(body);
        return EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos();
    }

    /**
     * The query names only the batch id, and the payments come back from that batch.
     */
    static List<PaymentInfo> query(String batch) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header("queryPay"));
        QueryPayRequest.Body body = new QueryPayRequest.Body();
        body.setBatchSeqId(batch);
        request.setBody(body);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos();
    }

    static PaymentInfo find(List<PaymentInfo> infos, String detailSeq) {
        // orElseThrow fails the test when no returned payment has that detail sequence.
        return infos.stream().filter(i -> detailSeq.equals(i.getDetailSeqId())).findFirst().orElseThrow();
    }
}
