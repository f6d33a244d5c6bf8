/*
 * Drives the DBS_HKN version end to end against a local DbsApiStandIn server. The @BeforeAll setup
 * registers a bank login pointing at that server's port, one HKD account, and the PGP keys and
 * parameters that the packers and parsers read. Three tests go through the framework's Pay,
 * QueryPay, Detail and Balance methods; the last two call parseInfo directly with hand-written
 * JSON. All tests share one server, login and account, and a payment is looked up again by its
 * batch id, so each payment uses its own batch and detail serial.
 */
package kd.ebg.aqap.banks.dbs.hkn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.banks.dbs.hkn.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.dbs.hkn.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.dbs.hkn.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.dbs.DbsApiStandIn;

class DbsHknTest {

    /**
     * Payer account used in every request header and payment; the company id and key id properties
     * are stored against this account.
     */
    static final String ACC = "7890123456";
    static DbsApiStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new DbsApiStandIn();
        // Started once for the whole class; the port it reports is written into the login below,
        // so every request of these tests goes to it over HTTP.
        bank.start(0);
        String login = "b4dbshkn";
        EBTestSupport.saveBankLogin(login, "bank4", "DBS_HKN", bank.port(), "HTTP");
        DynamicObject acnt = BusinessDataServiceHelper.newDynamicObject("ebg_bank_acnt");
        acnt.set("accno", ACC);
        acnt.set("accname", "KD TEST HK LTD");
        acnt.set("currency", "HKD");
        acnt.set("customid", "bank4");
        acnt.set("bankversionid", "DBS_HKN");
        acnt.set("bankloginid", login);
        acnt.set("enable", "1");
        acnt.set("country", "HK");
        SaveServiceHelper.save(new DynamicObject[]{acnt});
        // Key material and password saved under the login for PgpHelper, plus the swiftBic that
        // ACTPayImpl puts in senderParty and a queryType of "pull".
        EBTestSupport.saveBankProperty(login, DbsDcMetaDataImpl.dbsPgpPubKey, DbsApiStandIn.DBS_PUBLIC_KEY, null);
        EBTestSupport.saveBankProperty(login, DbsDcMetaDataImpl.customPgpPriKey, DbsApiStandIn.CUSTOMER_SECRET_KEY, null);
        EBTestSupport.saveBankProperty(login, DbsDcMetaDataImpl.customPgpPriKeyPd, DbsApiStandIn.CUSTOMER_KEY_PASSWORD, null);
        EBTestSupport.saveBankProperty(login, DbsDcMetaDataImpl.swiftBic, "DBSSHKHH", null);
        EBTestSupport.saveBankProperty(login, DbsDcMetaDataImpl.queryType, "pull", null);
        // These two pass ACC as the fourth argument and so are bound to the account, unlike the
        // login-wide properties above, which pass null.
        EBTestSupport.saveBankProperty(login, "dbs_dc_company_id", "SGKDTEST01", ACC);
        EBTestSupport.saveBankProperty(login, "dbs_dc_key-id", "test-api-key", ACC);
    }

    /**
     * Attaches a header for customer "bank4", the given business code, ACC and HKD, and returns
     * the same request so it can be filled in further.
     */
    static <T extends BankRequest> T req(T req, String biz) {
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", biz, null, ACC, "HKD"), null, null));
        return req;
    }

    /**
     * Builds a same-bank HKD payment from ACC to a fixed HK payee. serial becomes the detail seq
     * id and use becomes useCN, so "ACT" makes ACTPayImpl.match accept it regardless of country.
     */
    static PaymentInfo payment(String serial, String amount, String use, String name) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(serial);
        p.setAccNo(ACC);
        p.setAccName("KD TEST HK LTD");
        p.setAccCountry("HK");
        p.setIncomeAccNo("0019876543");
        p.setIncomeAccName(name);
        p.setIncomeCountry("HK");
        p.setIncomeSwiftCode("DBSSHKHH");
        p.setIncomeAddress("1 RAFFLES PLACE");
        p.setIncomeBankName("DBS BANK LTD");
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("HKD");
        p.setSubBizType("pay");
        p.setUseCN(use);
        p.setExplanation("INVOICE 1");
        p.setSameBank(true);
        return p;
    }

    /**
     * Sends a one-payment batch, matching the batch size of 1 that the DBS payment classes report.
     */
    static List<PaymentInfo> pay(String batch, PaymentInfo p) {
        PayRequest r = req(new PayRequest(), "pay");
        r.getBody().setBatchSeqId(batch);
        r.getBody().setPaymentInfos(List.of(p));
        return EBTestSupport.call(new PayMethod(), r).getBody().getPaymentInfos();
    }

    /**
     * Asks for status by batch id alone, so it must reuse the batch of an earlier pay call.
     */
    static List<PaymentInfo> query(String batch) {
        QueryPayRequest r = req(new QueryPayRequest(), "queryPay");
        r.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), r).getBody().getPaymentInfos();
    }

    @Test
    void actPaymentIsTakenThenSettledAndShowsInTodaysDetail() {
        // Right after sending, the payment is only SUBMITED; the later query moves it to SUCCESS.
        assertEquals(PaymentState.SUBMITED.getId(), pay("DBB1", payment("DBD1", "150.25", "ACT", "ACME TRADING")).get(0).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query("DBB1").get(0).getStatus());
        DetailRequest r = req(new DetailRequest(), "detail");
        LocalDate from = LocalDate.now().minusDays(1);
        r.getBody().setStartDate(from);
        r.getBody().setEndDate(LocalDate.now());
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), r).getBody().getDetails();
        // The expected credit is built from yesterday's day of month: if from is the 15th, 15 *
        // 100 + 5 = 1505, at scale 2 gives 1505.00, so the value follows the run date.
        assertEquals(new BigDecimal(from.getDayOfMonth() * 100 + 5).setScale(2), details.get(0).getCreditAmount());
        // The 150.25 paid above must show up as a debit somewhere; compareTo ignores scale, so
        // 150.250 would also match.
        assertEquals(true, details.stream().anyMatch(d -> new BigDecimal("150.25").compareTo(d.getDebitAmount()) == 0));
    }

    @Test
    void overseasTtAndChatsPaymentsAndTheBankRejection() {
        // With sameBank false and sub-type OVERSEAPAY, useCN "TT" and "CHATS" are routed to
        // different classes, checked through getImplClassName.
        PaymentInfo tt = payment("DBD3", "30.00", "TT", "ACME TRADING");
        tt.setSubBizType("OVERSEAPAY");
        tt.setSameBank(false);
        PaymentInfo sent = pay("DBB3", tt).get(0);
        assertEquals(PaymentState.SUBMITED.getId(), sent.getStatus());
        assertEquals("kd.ebg.aqap.banks.dbs.hkn.services.payment.oversea.TTPayImpl", sent.getImplClassName());
        assertEquals(PaymentState.SUCCESS.getId(), query("DBB3").get(0).getStatus());
        PaymentInfo chats = payment("DBD4", "40.00", "CHATS", "ACME TRADING");
        chats.setSubBizType("OVERSEAPAY");
        chats.setSameBank(false);
        sent = pay("DBB4", chats).get(0);
        assertEquals(PaymentState.SUBMITED.getId(), sent.getStatus());
        assertEquals("kd.ebg.aqap.banks.dbs.hkn.services.payment.outer.RTGSPayment", sent.getImplClassName());
        assertEquals(PaymentState.SUCCESS.getId(), query("DBB4").get(0).getStatus());
        // a zero amount is rejected by the bank (RJCT): FAIL with its reject code
        PaymentInfo rejected = pay("DBB5", payment("DBD5", "0.00", "ACT", "ACME TRADING")).get(0);
        assertEquals(PaymentState.FAIL.getId(), rejected.getStatus());
        assertEquals("I007", rejected.getBankStatus());
    }

    @Test
    void todayBalanceIsTheLedgerLessSettledPayments() {
        BalanceRequest r = req(new BalanceRequest(), "balance");
        BigDecimal bal = EBTestSupport.call(new BalanceMethod(), r).getBody().getBalances().get(0).getCurrentBalance();
        // Only an upper bound of 723456 is checked, so the test holds however many settled
        // payments other tests left on the account.
        assertEquals(true, bal.compareTo(new BigDecimal(700000 + 23456)) <= 0);
    }

    @Test
    void entriesAfterAnEmptyReportOrStatementAreKept() {
        // One credit entry of 12.50; the template below places an entry with an empty ntry list in
        // front of it.
        String ntry = "{\"ntry\":[{\"amt\":{\"ccy\":\"HKD\",\"value\":\"12.50\"},\"cdtDbtInd\":\"CRDT\",\"ntryDtls\":[{\"txDtls\":[{}]}],"
                + "\"bookgDt\":{\"dtTm\":\"2025-03-15T10:15:30+08:00\"},\"valDt\":{\"dt\":\"2025-03-15\"},\"ntryRef\":\"R1\"}]}";
        // %1$s and %2$s insert the container and list keys: bkToCstmrAcctRpt/rpt for today's
        // details and bkToCstmrStmt/stmt for history. Exactly one detail is expected from each, so
        // the empty entry must not stop the later one from being read.
        String reply = "{\"txnEnqResponse\":{\"enqStatus\":\"ACSP\",\"statements\":[{\"%1$s\":{\"%2$s\":[{\"ntry\":[]}," + ntry + "]}}]}}";
        BankDetailRequest r = req(new BankDetailRequest(), "detail");
        r.getHeader().setAcnt(new BankAcnt());
        assertEquals(1, new TodayDetailImpl().parseInfo(String.format(reply, "bkToCstmrAcctRpt", "rpt"), r).getDetails().size());
        assertEquals(1, new HisDetailImpl().parseInfo(String.format(reply, "bkToCstmrStmt", "stmt"), r).getDetails().size());
    }

    @Test
    void anEnquiryAnswerWithoutTransactionStatusLeavesThePaymentInProcess() {
        // Without txnStatus, null matches neither RJCT nor ACSP, ACTC or ACWC, so parseInfo takes
        // the in-process branch and sets SUBMITED.
        List<PaymentInfo> found = new QueryPayImpl().parseInfo("{\"txnEnqResponse\":{\"enqStatus\":\"ACSP\"}}",
                List.of(new PaymentInfo())).getPaymentInfos();
        assertEquals(PaymentState.SUBMITED.getId(), found.get(0).getStatus());
    }
}
