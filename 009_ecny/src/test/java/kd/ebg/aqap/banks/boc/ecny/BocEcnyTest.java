/*
 * Runs the BOC_ECNY balance, detail, payment and payment query jobs end to end against a local BOC
 * server. start launches the server, then stores a bank login pointing at its port, one wallet
 * account, and the login's customer, operator and password properties. Every test builds its
 * request header with header() for that customer and wallet, then calls the job through
 * EBTestSupport.call. The payment test must pay before it queries, because the query body carries
 * only the batch serial ECB1 used in the payment.
 */
package kd.ebg.aqap.banks.boc.ecny;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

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

import stubs.banks.boc.BocB2eStandIn;

/** BOC_ECNY jobs (wallet detail, wallet payments routed by PretreatmentImpl, their query) against the BOC stand-in. */
class BocEcnyTest {

    static final String CUSTOM = "t-bocecny";
    static final String LOGIN = "t-bocecny-login";
    static final String WALLET = "0031999900000001";
    static BocB2eStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new BocB2eStandIn();
        // The server is started with port 0, and the login below takes whatever port the server
        // then reports.
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "BOC_ECNY", bank.port(), "HTTP");
        // The account is tied to the customer and login above, so requests for WALLET resolve to
        // the local server.
        EBTestSupport.saveAccount(WALLET, "Wallet Co.", "CNY", CUSTOM, "BOC_ECNY", LOGIN);
        EBTestSupport.saveBankProperty(LOGIN, "custid", "CE1", null);
        EBTestSupport.saveBankProperty(LOGIN, "cusopr", "OP1", null);
        EBTestSupport.saveBankProperty(LOGIN, "oprpwd", "secret", null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType) {
        BankHeader h = new BankHeader();
        h.setCustomId(CUSTOM);
        h.setBizType(bizType);
        // Only pay headers carry a sub-business type; balance, detail and queryPay headers leave
        // it null.
        h.setSubBizType("pay".equals(bizType) ? "pay" : null);
        h.setAccNo(WALLET);
        h.setCurrency("CNY");
        h.setRequestTime(System.currentTimeMillis());
        return h;
    }

    @Test
    void walletTodayBalance() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance"));
        request.setBody(new BalanceRequest.Body());
        List<BalanceInfo> balances = EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
        assertEquals(1, balances.size());
        // The single balance returned must be dated today in local time.
        assertEquals(LocalDate.now(), balances.get(0).getBalanceDateTime().toLocalDate());
    }

    @Test
    void walletDetailPaged() {
        DetailRequest request = new DetailRequest();
        request.setHeader(header("detail"));
        DetailRequest.Body body = new DetailRequest.Body();
        // The window runs from 30 days ago through yesterday, and the server's rows for it must
        // total exactly 60.
        body.setStartDate(LocalDate.now().minusDays(30));
        body.setEndDate(LocalDate.now().minusDays(1));
        request.setBody(body);
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), request).getBody().getDetails();
        assertEquals(60, details.size());
    }

    @Test
    void walletPaymentsThenQuery() {
        PaymentInfo company = payment("EC1", "0031000555500001", false);
        PaymentInfo person = payment("EC2", "0031000666600002", true);
        // EC3 pays into the paying wallet itself, and the assertions below expect only this
        // payment to end FAIL.
        PaymentInfo refused = payment("EC3", WALLET, false);
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay"));
        PayRequest.Body body = new PayRequest.Body();
        body.setBatchSeqId("ECB1");
        body.setPaymentInfos(new ArrayList<>(List.of(company, person, refused)));
        pay.setBody(body);
        EBTestSupport.call(new PayMethod(), pay);
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay"));
        QueryPayRequest.Body qb = new QueryPayRequest.Body();
        qb.setBatchSeqId("ECB1");
        query.setBody(qb);
        for (PaymentInfo info : EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos()) {
            // Each returned payment is matched by its detail serial: EC3 must be FAIL, and EC1 and
            // EC2 must be SUCCESS. The serial is also the assertion's message.
            int expected = "EC3".equals(info.getDetailSeqId()) ? PaymentState.FAIL.getId() : PaymentState.SUCCESS.getId();
            assertEquals(expected, info.getStatus().intValue(), info.getDetailSeqId());
        }
    }

    /**
     * All payments use sub-business type pay, one of the two that PretreatmentImpl accepts, and
     * each pays 66.60 from the saved wallet.
     */
    static PaymentInfo payment(String detailSeq, String payee, boolean individual) {
        PaymentInfo info = new PaymentInfo();
        info.setDetailSeqId(detailSeq);
        info.setAccNo(WALLET);
        info.setAccName("Wallet Co.");
        info.setIncomeAccNo(payee);
        info.setIncomeAccName("Payee");
        info.setAmount(new BigDecimal("66.60"));
        info.setCurrency("CNY");
        info.setSubBizType("pay");
        info.setIndividual(individual);
        return info;
    }
}
