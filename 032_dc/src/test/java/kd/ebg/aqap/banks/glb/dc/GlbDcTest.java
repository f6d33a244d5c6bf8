/*
 * Runs the GLB_DC services end to end against a GlbFrontStandIn server started on a local port.
 * start registers the login, two accounts and the customerId and signPort properties with that
 * port, so signing and bank calls both reach the same server. The tests cover a balance, a detail
 * range, a same-bank single transfer and a merged batch, and check the states that submit and
 * query produce.
 */
package kd.ebg.aqap.banks.glb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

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

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.glb.GlbFrontStandIn;

class GlbDcTest {

    static final String ACC = "660100010123456";
    static GlbFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new GlbFrontStandIn();
        // port() is read only after start(0), and both the saved login and signPort use that
        // value.
        bank.start(0);
        EBTestSupport.saveBankLogin("b4glb", "bank4", "GLB_DC", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "桂林测试公司", "CNY", "bank4", "GLB_DC", "b4glb");
        EBTestSupport.saveAccount("660100010654321", "桂林测试公司二部", "CNY", "bank4", "GLB_DC", "b4glb");
        EBTestSupport.saveBankProperty("b4glb", "customerId", "GL0001", null);
        EBTestSupport.saveBankProperty("b4glb", "signPort", String.valueOf(bank.port()), null);
    }

    static <T extends BankRequest> T req(T req, String biz) {
        // Every request goes as bank4 on ACC in CNY; only the business name differs.
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", biz, null, ACC, "CNY"), null, null));
        return req;
    }

    @Test
    void balanceOfTheAccount() {
        BalanceRequest r = new BalanceRequest();
        r.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", "balance", null, "660100010654321", "CNY"), null, null));
        BigDecimal bal = EBTestSupport.call(new BalanceMethod(), r).getBody().getBalances().get(0).getCurrentBalance();
        // BigDecimal.equals compares scale too, so the expected 500000+54321 = 554321 is set to
        // scale 2 to equal 554321.00.
        assertEquals(new BigDecimal(500000 + 54321).setScale(2), bal);
    }

    @Test
    void detailOfTwentyFiveDaysTakesTwoPages() {
        DetailRequest r = req(new DetailRequest(), "detail");
        // From 25 days back to yesterday, both ends included, is 25 days, which is the detail
        // count asserted below.
        LocalDate from = LocalDate.now().minusDays(25);
        r.getBody().setStartDate(from);
        r.getBody().setEndDate(LocalDate.now().minusDays(1));
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), r).getBody().getDetails();
        assertEquals(25, details.size());
        // The first credit is the start's day of month times 100 plus 11, so a start on the 7th
        // expects 711.00.
        assertEquals(new BigDecimal(from.getDayOfMonth() * 100 + 11).setScale(2), details.get(0).getCreditAmount());
    }

    static PaymentInfo payment(String serial, String amount, String payee, boolean sameBank, boolean merge) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(serial);
        p.setAccNo(ACC);
        p.setAccName("桂林测试公司");
        p.setIncomeAccNo(payee);
        p.setIncomeAccName("收款单位");
        // sameBank and merge steer PretreatmentImpl: merge picks the batch file, and otherwise
        // sameBank picks the same-bank or the other-bank transfer; subBizType "pay" keeps the
        // payment off the salary route.
        p.setIncomeBankName(sameBank ? "桂林银行" : "工商银行");
        p.setIncomeCnaps("313617000018");
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setSubBizType("pay");
        p.setSameBank(sameBank);
        p.setMerge(merge);
        return p;
    }

    static List<PaymentInfo> pay(String batch, List<PaymentInfo> ps) {
        PayRequest r = req(new PayRequest(), "pay");
        r.getBody().setBatchSeqId(batch);
        r.getBody().setPaymentInfos(ps);
        return EBTestSupport.call(new PayMethod(), r).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String batch) {
        QueryPayRequest r = req(new QueryPayRequest(), "queryPay");
        r.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), r).getBody().getPaymentInfos();
    }

    @Test
    void singleTransferIsSubmittedThenSettled() {
        // Not merged and same bank, so TransferSameBankImpl submits it (SUBMITED from
        // parseSingle), and the query then reports SUCCESS.
        assertEquals(PaymentState.SUBMITED.getId(), pay("GLB1", List.of(payment("GLD1", "20.00", "6222001", true, false))).get(0).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query("GLB1").get(0).getStatus());
    }

    @Test
    void batchFileIsSettledRowByRowByTheBatchQuery() {
        // Both payments are merged, so they go as one batch file; the second one has an empty
        // payee account.
        List<PaymentInfo> sent = pay("GLB2", List.of(payment("GLD2", "30.00", "6222002", false, true), payment("GLD3", "40.00", "", false, true)));
        assertEquals(PaymentState.SUBMITED.getId(), sent.get(0).getStatus());
        // The query class recorded on the payment is TransferBatchImpl's default query class.
        assertEquals("kd.ebg.aqap.banks.glb.dc.services.payment.batch.QryTransferBatchImpl", sent.get(0).getQueryImplClassName());
        List<PaymentInfo> found = query("GLB2");
        assertEquals(2, found.size());
        for (PaymentInfo p : found) {
            // status mapping of QryTransferBatchImpl: 90 success, 99 failure (the row without payee account)
            assertEquals("GLD2".equals(p.getDetailSeqId()) ? PaymentState.SUCCESS.getId() : PaymentState.FAIL.getId(), p.getStatus());
        }
    }
}
