/*
 * Runs the HSBL_DC version against an HsblApiStandIn server that is started once for the class.
 * start registers bank login b4hsbl, its account and its API properties, and req fills a request
 * header for that account. Each test calls the framework methods BalanceMethod, DetailMethod,
 * PayMethod and QueryPayMethod through EBTestSupport.call. The payment tests check routing by use
 * code and channel, and check that each routed payment reaches SUCCESS after its status query.
 */
package kd.ebg.aqap.banks.hsbl.dc;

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
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.hsbl.HsblApiStandIn;

class HsblDcTest {

    static final String ACC = "766123456001";
    static HsblApiStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new HsblApiStandIn();
        bank.start(0);
        String login = "b4hsbl";
        // The login and the apiPort property both take bank.port(), read after start(0), so they
        // agree with the running server.
        EBTestSupport.saveBankLogin(login, "bank4", "HSBL_DC", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "KD TEST HSBL CO", "CNY", "bank4", "HSBL_DC", login);
        EBTestSupport.saveBankProperty(login, HsblMetaDataImpl.apiIP, "127.0.0.1", null);
        EBTestSupport.saveBankProperty(login, HsblMetaDataImpl.apiPort, String.valueOf(bank.port()), null);
        EBTestSupport.saveBankProperty(login, HsblMetaDataImpl.apiProtocol, "HTTP", null);
        // Unlike b4hsbl-front in mergedPaymentOnTheFrontChannelGoesToTheFront, b4hsbl gets no
        // hsbl_dc_channel property.
        EBTestSupport.saveBankProperty(login, HsblMetaDataImpl.clientId, "test-client", null);
    }

    static <T extends BankRequest> T req(T req, String biz) {
        // Builds the header for "bank4", the business name biz and account ACC in CNY, then
        // converts it with BankServices.bankHeader.
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", biz, null, ACC, "CNY"), null, null));
        return req;
    }

    static PaymentInfo payment(String serial, String amount, String use) {
        PaymentInfo p = new PaymentInfo();
        p.setDetailSeqId(serial);
        p.setAccNo(ACC);
        p.setAccName("KD TEST HSBL CO");
        p.setIncomeAccNo("766000111222");
        p.setIncomeAccName("ACME LTD");
        p.setIncomeBankName("HANG SENG BANK");
        p.setAmount(new BigDecimal(amount));
        p.setCurrency("CNY");
        p.setSubBizType("pay");
        p.setUseCN(use);
        // Because sameBank is true, the front company payment sends these payments as ACT rather
        // than RTGS.
        p.setSameBank(true);
        return p;
    }

    static int payThenQuery(String batch, PaymentInfo p) {
        PayRequest r = req(new PayRequest(), "pay");
        r.getBody().setBatchSeqId(batch);
        r.getBody().setPaymentInfos(List.of(p));
        // The pay call must leave the payment SUBMITED; only after that is the status query for
        // the same batch sent, and its status is what the caller asserts.
        assertEquals(PaymentState.SUBMITED.getId(), EBTestSupport.call(new PayMethod(), r).getBody().getPaymentInfos().get(0).getStatus());
        QueryPayRequest q = req(new QueryPayRequest(), "queryPay");
        q.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), q).getBody().getPaymentInfos().get(0).getStatus();
    }

    @Test
    void apiBalanceAndDetail() {
        // The expected value is 900000 + 56001 = 956001, scaled to 956001.00 because BigDecimal
        // equals also compares scale.
        assertEquals(new BigDecimal(900000 + 56001).setScale(2),
                EBTestSupport.call(new BalanceMethod(), req(new BalanceRequest(), "balance")).getBody().getBalances().get(0).getCurrentBalance());
        DetailRequest r = req(new DetailRequest(), "detail");
        r.getBody().setStartDate(LocalDate.now().minusDays(3));
        r.getBody().setEndDate(LocalDate.now().minusDays(1));
        // The range from three days ago to yesterday covers three dates, and three details are
        // expected for it.
        assertEquals(3, EBTestSupport.call(new DetailMethod(), r).getBody().getDetails().size());
    }

    @Test
    void routedPaymentsAreSettledByTheirQueries() {
        // The uses "", ACH and TT take three different routes, and each payment must be SUCCESS
        // after its query.
        assertEquals(PaymentState.SUCCESS.getId(), payThenQuery("HSB1", payment("HSD1", "10.00", "")));
        assertEquals(PaymentState.SUCCESS.getId(), payThenQuery("HSB2", payment("HSD2", "11.00", "ACH")));
        assertEquals(PaymentState.SUCCESS.getId(), payThenQuery("HSB3", payment("HSD3", "12.00", "TT")));
    }

    /** On the front channel a merged payment goes as the front's company payment, not to the API. */
    @Test
    void mergedPaymentOnTheFrontChannelGoesToTheFront() {
        EBTestSupport.saveBankLogin("b4hsbl-front", "bank4", "HSBL_DC", bank.port(), "HTTP");
        EBTestSupport.saveBankProperty("b4hsbl-front", "hsbl_dc_channel", "front", null);
        EBTestSupport.saveBankProperty("b4hsbl-front", HsblMetaDataImpl.clientId, "test-client", null);
        PaymentInfo p = payment("HSD4", "13.00", "");
        p.setMerge(true);
        PayRequest r = req(new PayRequest(), "pay");
        // The header's bank version is set to "b4hsbl-front", the login saved above with channel
        // "front".
        r.getHeader().setBankVersion("b4hsbl-front");
        r.getBody().setBatchSeqId("HSB4");
        r.getBody().setPaymentInfos(List.of(p));
        PaymentInfo sent = EBTestSupport.call(new PayMethod(), r).getBody().getPaymentInfos().get(0);
        // The route is checked through the implClassName that PretreatmentImpl stored, then the
        // status, with bankMsg shown as the failure message if it is not SUBMITED.
        assertEquals(kd.ebg.aqap.banks.hsbl.dc.service.payment.company.PaymentImpl.class.getName(), sent.getImplClassName());
        assertEquals(PaymentState.SUBMITED.getId(), sent.getStatus(), sent.getBankMsg());
    }
}
