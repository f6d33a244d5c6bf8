/*
 * Runs the PAB_DC payment flow end to end against PabDcStandIn, a local TCP server started once
 * for the class. Two logins share one customer and enterprise code, and the second login is set to
 * send other-bank payments as KHKF03. Most tests submit through PayMethod, expect SUBMITED, then
 * query the same batch through QueryPayMethod and check the final state and bank status. The last
 * test saves an already submitted payment directly and only queries it.
 */
package kd.ebg.aqap.banks.pab.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.banks.pab.dc.services.payment.company.PayImpl;
import kd.ebg.aqap.banks.pab.dc.services.payment.company.QueryPayImpl;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.pab.PabDcStandIn;

class PabDcTest {

    static final String CUSTOM = "bank5-pabdc";
    static final String ACC = "11014567890001";
    /** An account of a login that sends other-bank payments as KHKF03. */
    static final String KHKF = "11014567890003";
    static PabDcStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // The server is started with port 0, and its actual port is read back through bank.port()
        // when each login is saved, so the logins must be created after start.
        bank = (PabDcStandIn) new PabDcStandIn().start(0);
        login("pabdc-test", ACC);
        login("pabdc-khkf", KHKF);
        // Only the khkf login gets this property, so payments from ACC keep the default other-bank
        // route.
        EBTestSupport.saveBankProperty("pabdc-khkf", "pab_dc_other_bank_pay_select", "KHKF03", null);
    }

    static void login(String id, String accNo) {
        EBTestSupport.saveBankLogin(id, CUSTOM, "PAB_DC", bank.port(), "TCP");
        EBTestSupport.saveBankProperty(id, "charset", "GBK", null);
        EBTestSupport.saveBankProperty(id, "EnterpriseCode", "00101079900009998888", null);
        EBTestSupport.saveAccount(accNo, "平安测试", "CNY", CUSTOM, "PAB_DC", id);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String subBizType, String accNo) {
        return EBTestSupport.header(CUSTOM, bizType, subBizType, accNo, "CNY");
    }

    static PaymentInfo payment(String accNo, String amount, boolean sameBank) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(accNo);
        info.setAccName("平安测试");
        info.setIncomeAccNo("6222000012345");
        info.setIncomeAccName("深圳供应商");
        info.setIncomeBankName("中国工商银行深圳分行");
        info.setIncomeCnaps("102584000002");
        info.setIncomeProvince("广东省");
        info.setIncomeCity("深圳");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("货款");
        info.setSameBank(sameBank);
        return info;
    }

    static PaymentInfo payAndQuery(String subBizType, PaymentInfo info) {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay", subBizType, info.getAccNo()));
        // nanoTime makes each batch id distinct, so several payments in one run never share a
        // batch.
        pay.getBody().setBatchSeqId("PA" + System.nanoTime());
        pay.getBody().getPaymentInfos().add(info);
        PaymentInfo paid = EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos().get(0);
        // The status message is passed as the assertion message, so a rejected submission shows
        // the bank's reason.
        assertEquals(PaymentState.SUBMITED.getId(), paid.getStatus(), paid.getStatusMsg());
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", subBizType, info.getAccNo()));
        query.getBody().setBatchSeqId(pay.getBody().getBatchSeqId());
        return EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
    }

    @Test
    void transfer4004ThenQuery4005() {
        // An other-bank payment of 2500.00 from ACC is expected to end SUCCESS. A same-bank
        // payment of 2000000.00 is expected to fail with MA9112 carried as its bank status, which
        // SzdbNewParser maps to FAIL.
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("pay", payment(ACC, "2500.00", false)).getStatus());
        PaymentInfo failed = payAndQuery("pay", payment(ACC, "2000000.00", true));
        assertEquals(PaymentState.FAIL.getId(), failed.getStatus());
        assertEquals("MA9112", failed.getBankStatus());
    }

    @Test
    void otherBankKhkf03AndAllocation4052() {
        PaymentInfo khkf = payAndQuery("pay", payment(KHKF, "700.00", false));
        assertEquals(PaymentState.SUCCESS.getId(), khkf.getStatus());
        // The query of the KHKF03 payment is expected to report bank status 20 alongside SUCCESS.
        assertEquals("20", khkf.getBankStatus());
        // The allocation payment goes through PretreatmentImpl's capital allocation branch and
        // must also end SUCCESS.
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("pay_for_capital_allocation", payment(ACC, "900.00", true)).getStatus());
    }

    @Test
    void income4047ThenQuery4005() {
        assertEquals(PaymentState.SUCCESS.getId(), payAndQuery("income", payment(ACC, "300.00", true)).getStatus());
    }

    @Test
    void unknownVoucherIsUnknown() {
        // Builds a payment as if it had already been submitted. Its bank batch and detail ids are
        // ones the server does not know, and the pay and query class names are set directly
        // because no pretreatment runs for it.
        PaymentInfo lost = payment(ACC, "1.00", true);
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("pabdc-test");
        lost.setSubBizType("pay");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        lost.setBankBatchSeqId("NO-SUCH-VOUCHER");
        lost.setBankDetailSeqID("NO-SUCH-VOUCHER");
        lost.setStatus(PaymentState.SUBMITED.getId());
        lost.setImplClassName(PayImpl.class.getName());
        lost.setQueryImplClassName(QueryPayImpl.class.getName());
        // The payment is saved straight to the repository, so the query finds it by batch id
        // without any pay call.
        PaymentInfoRepository.save(List.of(lost));
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", "pay", ACC));
        query.getBody().setBatchSeqId(lost.getBatchSeqId());
        PaymentInfo found = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
        // A voucher the bank cannot find stays UNKNOWN rather than FAIL, with the server's
        // NOT_FOUND code as its bank status.
        assertEquals(PaymentState.UNKNOWN.getId(), found.getStatus());
        assertEquals(PabDcStandIn.NOT_FOUND, found.getBankStatus());
    }
}
