/*
 * Runs the BCS_DC bank version end to end through the framework's business methods. setUp starts
 * BcsDcStandIn once, registers a login that points at its port and proxy port, and saves seven
 * accounts. Each test uses a different account, so balances, details and payments never cross
 * between tests. The helpers build headers and requests. pay and query go through PayMethod and
 * QueryPayMethod, so each pay class's match, pack and parse are exercised together with the
 * matching query class. Expected balances and credits come from Ledger.
 */
package kd.ebg.aqap.banks.bcs.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.banks.bcs.dc.service.payment.company.CompanyQueryPayImpl;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.bcs.BcsDcStandIn;
import stubs.banks.bcs.Ledger;

/**
 * BCS_DC jobs through the business methods, behind the licence, against the BCS direct-connection stand-in.
 * A payment that every pay class refuses by its match fails instead of reaching the first class.
 */
class BcsDcTest {

    /**
     * CUSTOM links the accounts, the login and every request header.
     */
    static final String CUSTOM = "bank1-006";
    static final String LOGIN = "9006";
    /**
     * One static instance is shared by all tests and started only once, in setUp.
     */
    static final BcsDcStandIn BANK = new BcsDcStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        // The bank must be started before the login is saved, because the login records
        // BANK.port().
        BANK.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "BCS_DC", BANK.port(), "TCP");
        // Matches Constants.CHARSET, the charset the pack methods encode with.
        EBTestSupport.saveBankProperty(LOGIN, "charset", "GBK", null);
        EBTestSupport.saveBankProperty(LOGIN, "frontProxy_Port", String.valueOf(BANK.proxyPort()), null);
        // Account names use the same prefix that payment() writes as accName.
        for (String acc : new String[]{"6001", "6002", "6003", "6004", "6005", "6006", "6007"}) {
            EBTestSupport.saveAccount(acc, "长沙直联" + acc, "CNY", CUSTOM, "BCS_DC", LOGIN);
        }
    }

    static BankHeader header(String biz, String subBiz, String acc) {
        return EBTestSupport.header(CUSTOM, biz, subBiz, acc, "CNY");
    }

    static List<DetailInfo> details(String acc, LocalDate from, LocalDate to) {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail", "detail", acc));
        request.getBody().setStartDate(from);
        request.getBody().setEndDate(to);
        return EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
    }

    /**
     * sameBank picks the salary layout: salarySameAndOtherBankThenQuery passes true for the
     * same-bank batch and false for the single other-bank payment.
     */
    static PaymentInfo payment(String acc, String subBiz, boolean sameBank, String payee, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(acc);
        info.setAccName("长沙直联" + acc);
        info.setSubBizType(subBiz);
        info.setSameBank(sameBank);
        info.setUrgent(false);
        info.setIncomeAccNo(payee);
        info.setIncomeAccName("收款人" + payee);
        info.setIncomeBankName(sameBank ? "长沙银行" : "中国建设银行");
        info.setIncomeCnaps(sameBank ? "313551070008" : "105100000017");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("工资");
        return info;
    }

    /**
     * All payments passed here go in one request, so two salary payments form one batch.
     */
    static List<PaymentInfo> pay(String acc, String subBiz, PaymentInfo... infos) {
        PayRequest request = new PayRequest();
        request.setHeader(header("pay", subBiz, acc));
        request.getBody().setPaymentInfos(List.of(infos));
        return EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos();
    }

    /**
     * The batch sequence id from a pay result finds those payments again.
     */
    static List<PaymentInfo> query(String acc, String batchSeqId) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header("queryPay", "queryPay", acc));
        request.getBody().setBatchSeqId(batchSeqId);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos();
    }

    @Test
    void todayBalance() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance", "balance", "6001"));
        BigDecimal balance = EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances().get(0).getCurrentBalance();
        // compareTo ignores scale, so for example 10.0 and 10.00 count as equal.
        assertEquals(0, new Ledger().balanceAt("6001", LocalDate.now()).compareTo(balance));
    }

    @Test
    void historyDetailInlineAndTodayDetail() {
        // The first range ends yesterday and the second covers only today, so both history and
        // today's details are queried.
        assertEquals(3, details("6002", LocalDate.now().minusDays(3), LocalDate.now().minusDays(1)).size());
        assertEquals(1, details("6002", LocalDate.now(), LocalDate.now()).size());
    }

    @Test
    void longDetailListComesThroughTheProxyFile() {
        List<DetailInfo> list = details("6003", LocalDate.now().minusDays(15), LocalDate.now().minusDays(1));
        // From 15 days back to yesterday, both ends included, there are 15 days. The last entry,
        // index 14, must carry yesterday's credit.
        assertEquals(15, list.size());
        assertEquals(0, Ledger.credit(LocalDate.now().minusDays(1)).compareTo(list.get(14).getCreditAmount()));
    }

    @Test
    void companyPaymentThenQuery() {
        PaymentInfo info = pay("6004", "pay", payment("6004", "pay", false, "7001", "250.00")).get(0);
        // The status message is passed as the assertion message, so a failed submission shows the
        // bank's reason.
        assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getStatusMsg());
        assertEquals(PaymentState.SUCCESS.getId(), query("6004", info.getBatchSeqId()).get(0).getStatus());
    }

    @Test
    void salarySameAndOtherBankThenQuery() {
        List<PaymentInfo> same = pay("6005", "pay_for_salary", payment("6005", "pay_for_salary", true, "7101", "5000.00"),
                payment("6005", "pay_for_salary", true, "7102", "99999999.00"));
        assertEquals(PaymentState.SUBMITED.getId(), same.get(0).getStatus(), same.get(0).getStatusMsg());
        List<PaymentInfo> after = query("6005", same.get(0).getBatchSeqId());
        assertEquals(PaymentState.SUCCESS.getId(), after.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), after.get(1).getStatus());
        // A payment with sameBank false goes alone through the other-bank salary path.
        PaymentInfo other = pay("6005", "pay_for_salary", payment("6005", "pay_for_salary", false, "7103", "10.00")).get(0);
        assertEquals(PaymentState.SUCCESS.getId(), query("6005", other.getBatchSeqId()).get(0).getStatus());
    }

    @Test
    void unknownSerialIsUnknownWithBankCode() {
        // The payment is saved directly with a bank serial that was never submitted. The query
        // class, SUBMITED state and submit time are set by hand so QueryPayMethod runs
        // CompanyQueryPayImpl, whose pack needs that time.
        PaymentInfo info = payment("6006", "pay", true, "7201", "1.00");
        info.setCustomId(CUSTOM);
        info.setBatchSeqId("B" + System.nanoTime());
        info.setDetailSeqId("D" + System.nanoTime());
        info.setBankBatchSeqId("NEVER" + System.nanoTime());
        info.setQueryImplClassName(CompanyQueryPayImpl.class.getName());
        info.setStatus(PaymentState.SUBMITED.getId());
        info.setSubmitSuccessTime(LocalDateTime.now());
        PaymentInfoRepository.save(List.of(info));
        PaymentInfo after = query("6006", info.getBatchSeqId()).get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), after.getStatus());
        // The refusal code lands in bankStatus through the non-success branch of
        // CompanyQueryPayImpl.parse.
        assertEquals(BcsDcStandIn.NOT_FOUND, after.getBankStatus());
    }

    @Test
    void taxPaymentNoClassAcceptsFails() {
        // pay_for_tax matches none of the version's pay classes, and the exact failure message is
        // asserted.
        PaymentInfo paid = pay("6007", "pay_for_tax", payment("6007", "pay_for_tax", false, "7301", "12.00")).get(0);
        assertEquals(PaymentState.FAIL.getId(), paid.getStatus());
        assertEquals("银行版本BCS_DC未实现IPay。", paid.getStatusMsg());
    }
}
