/*
 * Runs ABC_ECNY payments end to end. pay builds a PayRequest for one PaymentInfo and calls
 * PayMethod, which goes through PretreatmentImpl to the payment class of its sub-business. query
 * then calls QueryPayMethod with the returned batch serial to learn the final state. Each test
 * checks the state right after pay, which is submitted or refused, and the state after the query.
 * The last test saves a payment directly instead, to query a serial the bank never received.
 */
package kd.ebg.aqap.banks.abc.ecny;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.QueryPayImpl;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.abc.AbcFrontStandIn;

/** ABC_ECNY payments (routed by PretreatmentImpl) and their CMRB32 query, against the ABC front stand-in. */
class AbcEcnyTest {

    static final String CUSTOM = "bank1-002";
    static final String LOGIN = "9002";
    static final String ACC = "0031000000000201";
    static final AbcFrontStandIn BANK = new AbcFrontStandIn();

    static BankHeader header(String custom, String biz, String subBiz, String acc, String currency) {
        return EBTestSupport.header(custom, biz, subBiz, acc, currency);
    }

    @BeforeAll
    static void setUp() throws Exception {
        // BANK gets no file folder and no BatchFilePath is saved, because this version's login
        // declares no such field.
        BANK.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "ABC_ECNY", BANK.port(), "TCP");
        EBTestSupport.saveBankProperty(LOGIN, "charset", "GBK", null);
        // ABC_DC_Packer writes this CorpNo into every request. OpNo and AuthNo stay unset and go
        // out as empty elements.
        EBTestSupport.saveBankProperty(LOGIN, "CorpNo", "6800000002", null);
        EBTestSupport.saveAccount(ACC, "数币测试企业", "CNY", CUSTOM, "ABC_ECNY", LOGIN);
    }

    static PaymentInfo payment(String subBizType, boolean sameBank, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(ACC);
        info.setAccName("数币测试企业");
        info.setSubBizType(subBizType);
        info.setSameBank(sameBank);
        // nanoTime mod 100000000 gives "0099" plus up to eight digits, so the payee wallet varies
        // between calls.
        info.setIncomeAccNo("0099" + System.nanoTime() % 100000000L);
        info.setIncomeAccName("收款钱包");
        // For an other-bank payee, BranchUtil.getCode("中国工商银行") matches the key 工商银行 first and
        // returns 102100099996.
        info.setIncomeBankName(sameBank ? "中国农业银行" : "中国工商银行");
        info.setIncomeCnaps("C1010211000012");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("数币付款");
        return info;
    }

    static PaymentInfo pay(PaymentInfo info) {
        PayRequest request = new PayRequest();
        request.setHeader(header(CUSTOM, "pay", info.getSubBizType(), ACC, "CNY"));
        request.getBody().setPaymentInfos(List.of(info));
        return EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos().get(0);
    }

    static PaymentInfo query(String batchSeqId) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header(CUSTOM, "queryPay", "queryPay", ACC, "CNY"));
        request.getBody().setBatchSeqId(batchSeqId);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos().get(0);
    }

    @Test
    void walletToWalletThenQuery() {
        // Pay alone only reaches SUBMITED. SUCCESS is learned from the query by the batch serial
        // pay returned; the amount has three decimals.
        PaymentInfo info = pay(payment("pay", true, "12.345"));
        assertEquals(PaymentState.SUBMITED.getId(), info.getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query(info.getBatchSeqId()).getStatus());
    }

    @Test
    void withdrawalSameAndOtherBankThenQuery() {
        // Withdrawal is checked once to the same bank and once to another, each through pay and
        // then query.
        assertEquals(PaymentState.SUCCESS.getId(), query(pay(payment("withdrawal", true, "20.00")).getBatchSeqId()).getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), query(pay(payment("withdrawal", false, "30.00")).getBatchSeqId()).getStatus());
    }

    @Test
    void rechargeOtherBankBeyondBalanceFails() {
        // The over-large recharge is still accepted as SUBMITED, and the failure shows only when
        // the payment is queried.
        PaymentInfo info = pay(payment("recharge", false, "99999999.00"));
        assertEquals(PaymentState.SUBMITED.getId(), info.getStatus());
        assertEquals(PaymentState.FAIL.getId(), query(info.getBatchSeqId()).getStatus());
    }

    @Test
    void pretreatmentRefusesOtherBusiness() {
        // PretreatmentImpl refuses sub-business pay_for_salary, so pay itself returns FAIL and no
        // query follows.
        assertEquals(PaymentState.FAIL.getId(), pay(payment("pay_for_salary", true, "1.00")).getStatus());
    }

    @Test
    void unknownSerialIsUnknownWithBankCode() {
        PaymentInfo info = payment("pay", true, "1.00");
        info.setCustomId(CUSTOM);
        info.setBatchSeqId("B" + System.nanoTime());
        info.setDetailSeqId("D" + System.nanoTime());
        // This bank serial was never sent, so the CMRB32 query has nothing to find.
        info.setBankBatchSeqId("NEVER" + System.nanoTime());
        // Naming QueryPayImpl and saving the state as SUBMITED lets query pick up a payment that
        // pay never made.
        info.setQueryImplClassName(QueryPayImpl.class.getName());
        info.setStatus(PaymentState.SUBMITED.getId());
        info.setLastSubmitTime(LocalDateTime.now());
        PaymentInfoRepository.save(List.of(info));
        PaymentInfo after = query(info.getBatchSeqId());
        assertEquals(PaymentState.UNKNOWN.getId(), after.getStatus());
        // The bank's own code is kept as the bank status, while the state stays UNKNOWN rather
        // than FAIL.
        assertEquals(AbcFrontStandIn.NOT_FOUND, after.getBankStatus());
    }
}
