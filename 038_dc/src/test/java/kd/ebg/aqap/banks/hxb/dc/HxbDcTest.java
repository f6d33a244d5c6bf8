/*
 * Runs payments, status queries and a detail query end to end against an HXB front server reached
 * over TCP in GBK. start registers two logins and their accounts on the same server: ACC's login
 * sets no payment model property, while SINGLE's login sets HXB_DC_PAYMENT_MODEL to
 * payment_single. Each test sends through PayMethod, checks the state and which implementation
 * classes were chosen, then queries by batch id through QueryPayMethod. A query must therefore
 * name the batch and the account used when paying.
 */
package kd.ebg.aqap.banks.hxb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.singlepay.XHJ8016Impl;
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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.hxb.HxbFrontStandIn;

class HxbDcTest {

    /**
     * The account put in each request header picks the login, and so the payment path. ACC takes
     * the individual batch service and SINGLE the single-payment one.
     */
    static final String ACC = "10250000001234567";
    static final String SINGLE = "10250000007654321";
    static HxbFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new HxbFrontStandIn();
        // Port 0 is passed to start, and the port in use is read back through port() for both
        // logins.
        bank.start(0);
        EBTestSupport.saveBankLogin("b4hxb", "bank4", "HXB_DC", bank.port(), "TCP", "GBK");
        EBTestSupport.saveAccount(ACC, "华夏测试公司", "CNY", "bank4", "HXB_DC", "b4hxb");
        // a second login whose payments go the single way (xhj8016)
        EBTestSupport.saveBankLogin("b4hxbsingle", "bank4", "HXB_DC", bank.port(), "TCP", "GBK");
        EBTestSupport.saveAccount(SINGLE, "华夏测试公司", "CNY", "bank4", "HXB_DC", "b4hxbsingle");
        EBTestSupport.saveBankProperty("b4hxbsingle", "HXB_DC_PAYMENT_MODEL", "payment_single", null);
    }

    static <T extends BankRequest> T req(T req, String biz, String acc) {
        // Each request header names bank4, the business (pay, queryPay, detail) and the account,
        // which selects the login and its properties.
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", biz, null, acc, "CNY"), null, null));
        return req;
    }

    static PaymentInfo payment(String serial, String amount, String payee, String name, boolean individual) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(serial);
        p.setAccNo(ACC);
        p.setAccName("华夏测试公司");
        p.setIncomeAccNo(payee);
        p.setIncomeAccName(name);
        p.setIncomeBankName("华夏银行");
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setSubBizType("pay");
        p.setExplanation("货款");
        // Every payment built here is same-bank, subBizType pay, with remark 货款. The individual
        // flag decides is2Individual: from ACC, true leads to IndividualPayImpl, as the first test
        // asserts.
        p.setSameBank(true);
        p.setIndividual(individual);
        return p;
    }

    static List<PaymentInfo> pay(String batch, List<PaymentInfo> ps) {
        PayRequest r = req(new PayRequest(), "pay", ps.get(0).getAccNo());
        // The batch id set here is the key the later query uses to find the same payments.
        r.getBody().setBatchSeqId(batch);
        r.getBody().setPaymentInfos(ps);
        return EBTestSupport.call(new PayMethod(), r).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String batch, String acc) {
        QueryPayRequest r = req(new QueryPayRequest(), "queryPay", acc);
        r.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), r).getBody().getPaymentInfos();
    }

    @Test
    void individualBatchIsTakenThenSettledPerPayee() {
        // Two individual payments from ACC go out under batch HXB1; the second payee has an empty
        // name.
        List<PaymentInfo> sent = pay("HXB1", List.of(payment("HXD1", "100.50", "6230001", "张三", true), payment("HXD2", "200.00", "6230002", "", true)));
        assertEquals(PaymentState.SUBMITED.getId(), sent.get(0).getStatus());
        assertEquals(IndividualPayImpl.class.getName(), sent.get(0).getImplClassName());
        assertEquals(IndividualQueryPayImpl.class.getName(), sent.get(0).getQueryImplClassName());
        // Both payees come back from one query, each with its own state, although they were sent
        // in one batch.
        List<PaymentInfo> found = query("HXB1", ACC);
        assertEquals(2, found.size());
        for (PaymentInfo p : found) {
            // xhj1002 state 0 success, 2 failure (the payee without a name)
            assertEquals("HXD1".equals(p.getDetailSeqId()) ? PaymentState.SUCCESS.getId() : PaymentState.FAIL.getId(), p.getStatus());
        }
    }

    @Test
    void singlePaymentXhj8016IsSettledAndShowsInTodaysDetail() {
        // This payment has the same shape but is sent from SINGLE. Its payment_single property
        // routes it to XHJ8016Impl instead of a same-bank company transfer service.
        PaymentInfo p = payment("HXD3", "77.70", "6230003", "李四公司", false);
        p.setAccNo(SINGLE);
        PaymentInfo sent = pay("HXB2", List.of(p)).get(0);
        assertEquals(PaymentState.SUBMITED.getId(), sent.getStatus());
        assertEquals(XHJ8016Impl.class.getName(), sent.getImplClassName());
        // The query must name SINGLE, the account the payment was sent from, or the other login
        // would be used.
        assertEquals(PaymentState.SUCCESS.getId(), query("HXB2", SINGLE).get(0).getStatus());
        DetailRequest r = req(new DetailRequest(), "detail", SINGLE);
        // The detail range is today only. It must hold the 77.70 debit just paid and an 888.00
        // credit returned by the server for this account.
        r.getBody().setStartDate(LocalDate.now());
        r.getBody().setEndDate(LocalDate.now());
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), r).getBody().getDetails();
        // compareTo rather than equals, so a scale difference such as 77.7 against 77.70 still
        // matches.
        assertEquals(true, details.stream().anyMatch(d -> new BigDecimal("77.70").compareTo(d.getDebitAmount()) == 0));
        assertEquals(true, details.stream().anyMatch(d -> new BigDecimal("888.00").compareTo(d.getCreditAmount()) == 0));
    }

    @Test
    void invalidPayeeAccountIsRefusedWithEl4114() {
        // An empty payee account is refused when sending: the payment comes back FAIL straight
        // from pay, with no query needed.
        PaymentInfo p = pay("HXB3", List.of(payment("HXD4", "5.00", "", "王五", true))).get(0);
        // The assertion message joins the status message, bank status and bank message, to show
        // the bank's reason when the state differs.
        assertEquals(PaymentState.FAIL.getId(), p.getStatus(), p.getStatusMsg() + "|" + p.getBankStatus() + "|" + p.getBankMsg());
        assertEquals(HxbFrontStandIn.BAD_ACCOUNT, p.getBankStatus());
    }
}
