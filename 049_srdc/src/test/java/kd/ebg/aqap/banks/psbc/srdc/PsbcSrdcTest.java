/*
 * Runs PSBC_SRDC transfers and their status queries against one PsbcSrdcStandIn server through
 * three logins. The logins share custom id, charset and Outsys_Code and differ in one property
 * each: an HTTP path, a TCP exchange protocol, or the authorised payment model. Each test makes
 * its batch ids unique with System.nanoTime. One test also saves a payment directly so that a
 * status query finds a serial the bank does not know.
 */
package kd.ebg.aqap.banks.psbc.srdc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;

import kd.ebg.aqap.banks.psbc.srdc.service.payment.company.CompanyPayImpl;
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

import stubs.banks.psbc.PsbcSrdcStandIn;

class PsbcSrdcTest {

    static final String CUSTOM = "bank5-psbc";
    /** Accounts of three logins: plain XML over HTTP, framed XML over TCP, and e-bank authorised payments. */
    static final String HTTP_ACC = "100012345678901234";
    static final String TCP_ACC = "100012345678905678";
    static final String AUTH_ACC = "100012345678909999";
    static PsbcSrdcStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // The server is started first, because each login records the port it reports.
        bank = (PsbcSrdcStandIn) new PsbcSrdcStandIn().start(0);
        // The HTTP login sends plain XML to the path "/psbc/srdc".
        login("psbc-http", "HTTP", HTTP_ACC, "exchangeUri", "/psbc/srdc");
        // exchangeProtocol "TCP" is not an HTTP spelling, so QueryPayPack frames this login's
        // queries with the length head.
        login("psbc-tcp", "TCP", TCP_ACC, "exchangeProtocol", "TCP");
        login("psbc-auth", "HTTP", AUTH_ACC, "psbc_srdc_payment_model", "payment_authorized");
        // These are the two fields the metadata hints mark as required for e-bank authorised
        // payment.
        EBTestSupport.saveBankProperty("psbc-auth", "payment_Id", "PZ0001", null);
        EBTestSupport.saveBankProperty("psbc-auth", "credit_Id", "OP01", null);
    }

    /**
     * Each login gets GBK, Outsys_Code "KD01" and its own account, plus the one extra property
     * passed in as key and value.
     */
    static void login(String id, String protocol, String accNo, String key, String value) {
        EBTestSupport.saveBankLogin(id, CUSTOM, "PSBC_SRDC", bank.port(), protocol);
        EBTestSupport.saveBankProperty(id, "charset", "GBK", null);
        EBTestSupport.saveBankProperty(id, "Outsys_Code", "KD01", null);
        EBTestSupport.saveBankProperty(id, key, value, null);
        EBTestSupport.saveAccount(accNo, "邮储测试", "CNY", CUSTOM, "PSBC_SRDC", id);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String accNo) {
        // Every header uses the sub-business type "pay".
        return EBTestSupport.header(CUSTOM, bizType, "pay", accNo, "CNY");
    }

    /**
     * Builds a same-bank payment to a fixed payee. Only the paying account and the amount vary.
     */
    static PaymentInfo payment(String accNo, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(accNo);
        info.setAccName("邮储测试");
        info.setIncomeAccNo("6221880000123");
        info.setIncomeAccName("北京供应商");
        info.setIncomeBankName("中国邮政储蓄银行");
        info.setIncomeCnaps("403100000004");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("货款");
        info.setSameBank(true);
        return info;
    }

    /**
     * Pays a single payment in the given batch and returns it from the job's answer.
     */
    static PaymentInfo pay(String accNo, String amount, String batch) {
        PayRequest pay = new PayRequest();
        pay.setHeader(header("pay", accNo));
        pay.getBody().setBatchSeqId(batch);
        pay.getBody().getPaymentInfos().add(payment(accNo, amount));
        return EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos().get(0);
    }

    /**
     * Queries by batch id and returns the first payment found.
     */
    static PaymentInfo query(String accNo, String batch) {
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(header("queryPay", accNo));
        query.getBody().setBatchSeqId(batch);
        return EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos().get(0);
    }

    @Test
    void transferOverHttpAndTcp() {
        String batch = "PS" + System.nanoTime();
        // Pay only reports that the bank took the instruction (SUBMITED). The query then reports
        // the outcome.
        assertEquals(PaymentState.SUBMITED.getId(), pay(HTTP_ACC, "1234.56", batch).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query(HTTP_ACC, batch).getStatus());
        String overdrawn = "PS" + System.nanoTime();
        // The amount 99999999.00 is accepted first and then reported failed by the query, which
        // keeps Trans_Status "0" as its bank status.
        assertEquals(PaymentState.SUBMITED.getId(), pay(TCP_ACC, "99999999.00", overdrawn).getStatus());
        PaymentInfo failed = query(TCP_ACC, overdrawn);
        assertEquals(PaymentState.FAIL.getId(), failed.getStatus());
        assertEquals("0", failed.getBankStatus());
    }

    @Test
    void authorisedInstructionWaitsForTheEBank() {
        String batch = "PS" + System.nanoTime();
        assertEquals(PaymentState.SUBMITED.getId(), pay(AUTH_ACC, "88.00", batch).getStatus());
        // The first query sees status 3, waiting for e-bank authorisation, and keeps the payment
        // SUBMITED. The same query repeated then reports success.
        PaymentInfo waiting = query(AUTH_ACC, batch);
        assertEquals(PaymentState.SUBMITED.getId(), waiting.getStatus());
        assertEquals("3", waiting.getBankStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query(AUTH_ACC, batch).getStatus());
    }

    /** A payment kept without a query class (picked: AuthorizedQueryPayImpl) whose serial the bank does not know. */
    @Test
    void unknownSerialIsUnknown() {
        PaymentInfo lost = payment(HTTP_ACC, "1.00");
        // The record is built and saved directly, so the query job finds it by batch id without a
        // pay call.
        lost.setCustomId(CUSTOM);
        lost.setBankLoginId("psbc-http");
        lost.setSubBizType("pay");
        lost.setBatchSeqId("LB" + System.nanoTime());
        lost.setDetailSeqId("LD1");
        lost.setBankBatchSeqId("NO-SUCH-SERIAL");
        // This value becomes the EnterpriseID of the 1007 query, so the bank cannot find the
        // transfer.
        lost.setBankDetailSeqId("NO-SUCH-SERIAL");
        // The SUBMITED status is what the query job looks up for an open payment.
        lost.setStatus(PaymentState.SUBMITED.getId());
        lost.setImplClassName(CompanyPayImpl.class.getName());
        PaymentInfoRepository.save(List.of(lost));
        PaymentInfo found = query(HTTP_ACC, lost.getBatchSeqId());
        assertEquals(PaymentState.UNKNOWN.getId(), found.getStatus());
        // The bank's response code is recorded as the bank status, not a Trans_Status.
        assertEquals(PsbcSrdcStandIn.NOT_FOUND, found.getBankStatus());
    }
}
