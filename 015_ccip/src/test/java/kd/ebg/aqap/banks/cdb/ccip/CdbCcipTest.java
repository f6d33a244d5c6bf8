/*
 * End-to-end tests that run the balance, detail, payment and payment-query business methods for
 * one customer against a bank server object started in start. start registers the login, its
 * properties and three accounts. One of those accounts is given the CDB_CCIP_JGAC, CPHYH and
 * JBJGBH properties. Each test builds a request header for its account and calls a business method
 * through EBTestSupport.call. The asserted numbers are PaymentInfo status values as returned.
 */
package kd.ebg.aqap.banks.cdb.ccip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.banks.cdb.ccip.services.payment.PaymentStateEnum;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.common.BankServices;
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
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.cdb.CdbCcipStandIn;
import stubs.banks.cexim.Ledger;

/** CDB_CCIP jobs (sign-in first) through the business methods behind the licence, against the CDB stand-in. */
class CdbCcipTest {

    /**
     * JG is the only account the three CDB_CCIP_* account-level properties are saved for; ACC
     * serves the balance and detail queries and PAYER the ordinary payments.
     */
    static final String CUSTOM = "bank3-cdb", LOGIN = "T18310", ACC = "4100000200001", JG = "4100000200002", PAYER = "4100000200003";
    static CdbCcipStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CdbCcipStandIn();
        // Port 0 lets the server choose a free port; saveBankLogin reads it back through port() so
        // the login points at that server.
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CDB_CCIP", bank.port(), "HTTP");
        // Login-level properties, each saved with a null account so they apply to the login as a
        // whole.
        String[][] props = {{"CoustomerNo", "EB0002"}, {"cusopr", "OP002"}, {"cusname", "Op"}, {"cstid", "CST2"},
                {"ccsttrid", "CMN0000000002"}, {"ccsttrnddid", "ND00000000000000000200001"}, {"entid", "CN000"}};
        for (String[] p : props) {
            EBTestSupport.saveBankProperty(LOGIN, p[0], p[1], null);
        }
        EBTestSupport.saveBankProperty(LOGIN, "CDB_CCIP_JGAC", "true", JG);
        EBTestSupport.saveBankProperty(LOGIN, "CDB_CCIP_CPHYH", "CP0001", JG);
        EBTestSupport.saveBankProperty(LOGIN, "CDB_CCIP_JBJGBH", "JG0001", JG);
        EBTestSupport.saveAccount(ACC, "Bank3 Holdings", "CNY", CUSTOM, "CDB_CCIP", LOGIN);
        EBTestSupport.saveAccount(JG, "Bank3 Treasury", "CNY", CUSTOM, "CDB_CCIP", LOGIN);
        EBTestSupport.saveAccount(PAYER, "Bank3 Holdings", "CNY", CUSTOM, "CDB_CCIP", LOGIN);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    /**
     * Passes "pay" and "CNY" for every business type, so every request in these tests uses the
     * same sub-type and currency; returns the same request object for chaining.
     */
    static <T extends BankRequest> T header(T req, String biz, String acc) {
        req.setHeader(BankServices.bankHeader(EBTestSupport.header(CUSTOM, biz, "pay", acc, "CNY"), null, null));
        return req;
    }

    static List<PaymentInfo> pay(String acc, String batch, String payee, String payeeName, String amount) {
        PaymentInfo p = new PaymentInfo();
        // The detail ID is the batch ID plus -1, so each batch carries exactly one payment,
        // matching the query batch size of 1.
        p.setDetailSeqId(batch + "-1");
        p.setAccNo(acc);
        p.setAccName("Bank3");
        p.setIncomeAccNo(payee);
        p.setIncomeAccName(payeeName);
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setSubBizType("pay");
        p.setExplanation("service fee");
        PayRequest req = header(new PayRequest(), "pay", acc);
        req.getBody().setBatchSeqId(batch);
        req.getBody().setPaymentInfos(Arrays.asList(p));
        return EBTestSupport.call(new PayMethod(), req).getBody().getPaymentInfos();
    }

    static PaymentInfo query(String acc, String batch) {
        QueryPayRequest req = header(new QueryPayRequest(), "queryPay", acc);
        req.getBody().setBatchSeqId(batch);
        // Only the first payment of the queried batch is read, since each batch holds one.
        return EBTestSupport.call(new QueryPayMethod(), req).getBody().getPaymentInfos().get(0);
    }

    @Test
    void balancesTodayAndHistory() {
        // Two days ago to today inclusive is three days, hence three balance rows are expected.
        LocalDate day = LocalDate.now().minusDays(2);
        BalanceRequest req = header(new BalanceRequest(), "balance", ACC);
        req.getBody().setStartDate(day);
        req.getBody().setEndDate(LocalDate.now());
        List<BalanceInfo> b = EBTestSupport.call(new BalanceMethod(), req).getBody().getBalances();
        assertEquals(3, b.size());
        // compareTo rather than equals, so amounts with different scales such as 30.0 and 30.00
        // count as equal; the first row is that day's closing and the last row is compared with
        // Ledger.opening.
        assertEquals(0, Ledger.closing(ACC, day).compareTo(b.get(0).getCurrentBalance()));
        assertEquals(0, Ledger.opening(ACC).compareTo(b.get(2).getCurrentBalance()));
    }

    @Test
    void detailTodayAndHistoryAfterSignIn() {
        DetailRequest req = header(new DetailRequest(), "detail", ACC);
        req.getBody().setStartDate(LocalDate.now().minusDays(1));
        req.getBody().setEndDate(LocalDate.now());
        List<DetailInfo> d = EBTestSupport.call(new DetailMethod(), req).getBody().getDetails();
        // One day back to today is two days, and two details are expected.
        assertEquals(2, d.size());
        assertEquals(ACC, d.get(0).getAccNo());
    }

    @Test
    void paymentAndStatus() {
        assertEquals(1, pay(PAYER, "CD-P1", "6222000022221111", "Zhao Liu", "30.00").get(0).getStatus());
        // The ordinary account's payment is 1 right after sending and 2 on the status query; the
        // treasury account below queries to 3 instead.
        assertEquals(2, query(PAYER, "CD-P1").getStatus());
    }

    @Test
    void treasuryPaymentAndStatus() {
        assertEquals(1, pay(JG, "CD-J1", "6222000022222222", "", "40.00").get(0).getStatus());
        assertEquals(3, query(JG, "CD-J1").getStatus());
    }

    @Test
    void bankRulesAndErrors() {
        assertEquals(PaymentState.SUBMITED, PaymentStateEnum.getEnumByTypeAndPid("P1CMSET35", "3").getState());
        assertEquals(PaymentState.UNKNOWN, PaymentStateEnum.getEnumByTypeAndPid("P1G015005", "9").getState());
        // A zero amount is sent on purpose; it must come back as status 3 with the server's
        // REFUSED bank status.
        PaymentInfo refused = pay(PAYER, "CD-R1", "6222000022223333", "Qian Qi", "0.00").get(0);
        assertEquals(3, refused.getStatus());
        assertEquals(CdbCcipStandIn.REFUSED, refused.getBankStatus());
        pay(PAYER, "CD-U1", "6222000022224444", "Sun Ba", "8.00");
        // forget is called between the payment and its query, and the query must then give status
        // 0.
        bank.forget();
        assertEquals(0, query(PAYER, "CD-U1").getStatus());
    }
}
