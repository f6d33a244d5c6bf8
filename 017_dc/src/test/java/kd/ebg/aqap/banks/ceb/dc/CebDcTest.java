/*
 * Runs the CEB_DC payroll end to end against a CebDcStandIn HTTP server. start saves a login
 * pointing at the server, with its login fields, charset and proxy port, plus a protocol number
 * for the payer account and the account itself. pay and query then call PayMethod and
 * QueryPayMethod as the business layer does. Both tests share the server and the saved data, and
 * each uses its own batch ID so their results cannot mix.
 */
package kd.ebg.aqap.banks.ceb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.banks.ceb.dc.services.payment.newbatchPay.NewBatchIndividualPayImpl;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.ceb.CebDcStandIn;

/** CEB_DC exclusive payroll through the business methods behind the licence, against the CEB stand-in. */
class CebDcTest {

    static final String CUSTOM = "bank3-ceb", LOGIN = "T18320", ACC = "3510000300001";
    static CebDcStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CebDcStandIn();
        // Started with 0; the actual port is read back with port(), and both the login and
        // frontProxy_Port point at it.
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CEB_DC", bank.port(), "HTTP");
        String[][] props = {{"CifNo", "CIF0003"}, {"UserID", "U0003"}, {"OperatorID", "OP003"}, {"UserPassword", "pw0003"},
                {"charset", "GBK"}, {"frontProxy_Port", String.valueOf(bank.port())}};
        for (String[] p : props) {
            EBTestSupport.saveBankProperty(LOGIN, p[0], p[1], null);
        }
        // Saved with the account as object ID, matching the per-account lookup in
        // BankBusinessConfig.getProtocolNum, which throws when the value is missing.
        EBTestSupport.saveBankProperty(LOGIN, "CEB_DC_PROTOCOL_NUM", "PROT0003", ACC);
        EBTestSupport.saveAccount(ACC, "Bank3 Payroll", "CNY", CUSTOM, "CEB_DC", LOGIN);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static <T extends BankRequest> T header(T req, String biz) {
        // Every request carries the same custom ID, payer account, subtype pay_for_salary and CNY;
        // biz names the business, pay or queryPay.
        req.setHeader(BankServices.bankHeader(EBTestSupport.header(CUSTOM, biz, "pay_for_salary", ACC, "CNY"), null, null));
        return req;
    }

    static PaymentInfo line(String seq, String payee, String name, String amount) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(seq);
        p.setIncomeAccNo(payee);
        p.setIncomeAccName(name);
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setUseCode("-1");
        p.setUseCN("salary");
        p.setExplanation("salary");
        // Names NewBatchIndividualPayImpl as the implementation for each line.
        p.setImplClassName(NewBatchIndividualPayImpl.class.getName());
        return p;
    }

    static List<PaymentInfo> pay(String batch, PaymentInfo... infos) {
        PayRequest req = header(new PayRequest(), "pay");
        req.getBody().setBatchSeqId(batch);
        req.getBody().setPaymentInfos(Arrays.asList(infos));
        return EBTestSupport.call(new PayMethod(), req).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String batch) {
        QueryPayRequest req = header(new QueryPayRequest(), "queryPay");
        req.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), req).getBody().getPaymentInfos();
    }

    @Test
    void payrollAndStatus() {
        List<PaymentInfo> sent = pay("CE-1", line("CE-1-1", "6222000033331111", "Zhou Jiu", "1000.00"),
                line("CE-1-2", "6222000033332222", "", "2000.00"));
        // The failure message joins the status message and the bank message, so a refused submit
        // shows its reason.
        assertEquals(1, sent.get(0).getStatus(), sent.get(0).getStatusMsg() + " | " + sent.get(0).getBankMsg());
        List<PaymentInfo> found = query("CE-1");
        // The first line is complete, while the second has an empty payee name; the query must
        // report each with its own status.
        assertEquals(2, found.get(0).getStatus());
        assertEquals(3, found.get(1).getStatus());
    }

    @Test
    void unknownBatchStaysUnknown() {
        pay("CE-2", line("CE-2-1", "6222000033333333", "Wu Shi", "10.00"));
        // forget() makes the server lose the batch, so the query is refused.
        // BatchIndividualQueryPayImpl.parse then takes its non-0000 branch: UNKNOWN, with the
        // return code NO_SUCH_BATCH as bank status, rather than a failure.
        bank.forget();
        PaymentInfo q = query("CE-2").get(0);
        assertEquals(0, q.getStatus());
        assertEquals(CebDcStandIn.NO_SUCH_BATCH, q.getBankStatus());
    }
}
