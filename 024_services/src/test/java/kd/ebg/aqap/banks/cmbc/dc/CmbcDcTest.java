package kd.ebg.aqap.banks.cmbc.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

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

import stubs.banks.cmbc.CmbcFrontStandIn;

class CmbcDcTest {

    static final String ACC = "600123456";
    static CmbcFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CmbcFrontStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin("b4cmbcdc", "bank4", "CMBC_DC", bank.port(), "HTTP", "GBK");
        EBTestSupport.saveAccount(ACC, "民生直联测试公司", "CNY", "bank4", "CMBC_DC", "b4cmbcdc");
        EBTestSupport.saveBankProperty("b4cmbcdc", "cmbc_dc_clientId", "2200001234", null);
    }

    static <T extends BankRequest> T req(T req, String biz) {
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", biz, null, ACC, "CNY"), null, null));
        return req;
    }

    static PaymentInfo payment(String serial, String amount, String payee, boolean individual) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(serial);
        p.setAccNo(ACC);
        p.setAccName("民生直联测试公司");
        p.setAccCity("上海");
        p.setIncomeAccNo(payee);
        p.setIncomeAccName(individual ? "张三" : "收款公司");
        p.setIncomeBankName("中国民生银行");
        p.setIncomeCity("上海");
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setSubBizType("pay");
        p.setExplanation("货款");
        p.setSameBank(true);
        p.setSameCity(true);
        p.setIndividual(individual);
        return p;
    }

    static List<PaymentInfo> pay(String batch, PaymentInfo p) {
        PayRequest r = req(new PayRequest(), "pay");
        r.getBody().setBatchSeqId(batch);
        r.getBody().setPaymentInfos(List.of(p));
        return EBTestSupport.call(new PayMethod(), r).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String batch) {
        QueryPayRequest r = req(new QueryPayRequest(), "queryPay");
        r.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), r).getBody().getPaymentInfos();
    }

    @Test
    void companyTransferIsTakenThenFoundSettledAndInTheDetail() {
        assertEquals(PaymentState.SUBMITED.getId(), pay("CMB1", payment("CMD1", "88.80", "600999001", false)).get(0).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query("CMB1").get(0).getStatus());
        DetailRequest r = req(new DetailRequest(), "detail");
        r.getBody().setStartDate(LocalDate.now().minusDays(59));
        r.getBody().setEndDate(LocalDate.now());
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), r).getBody().getDetails();
        // one credit a day over 60 days (two pages of 50) and today's settled transfers out
        assertEquals(60, details.stream().filter(d -> d.getCreditAmount().signum() > 0).count());
        assertEquals(true, details.stream().anyMatch(d -> new BigDecimal("88.80").compareTo(d.getDebitAmount()) == 0));
    }

    @Test
    void individualSameBankGoesAsCostReimbursement() {
        List<PaymentInfo> sent = pay("CMB2", payment("CMD2", "66.00", "621000111", true));
        assertEquals(PaymentState.SUBMITED.getId(), sent.get(0).getStatus());
        assertEquals(kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.inner.PaymentImpl.class.getName(), sent.get(0).getImplClassName());
        assertEquals(PaymentState.SUCCESS.getId(), query("CMB2").get(0).getStatus());
    }

    @Test
    void refusalAtSubmitIsAFailure() {
        // no payee account: the bank answers 10109, which the connector maps to FAIL
        assertEquals(PaymentState.FAIL.getId(), pay("CMB3", payment("CMD3", "1.00", "", false)).get(0).getStatus());
    }
}
