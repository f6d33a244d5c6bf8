/*
 * Tests the FJHXB_DC same-bank status query against an HTTP front started once for the class.
 * setUp registers the login, the GBK charset and one account. Each test may first register a
 * transfer with BANK under a fresh journal number. It then saves a matching SUBMITED payment
 * through kept and runs QueryPayMethod through query.
 */
package kd.ebg.aqap.banks.fjhxb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.banks.fjhxb.dc.services.payment.samebank.QueryPayImpl;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.fjhxb.FjhxbFrontStandIn;

/** FJHXB_DC same-bank payment status (B2EOneTrsStateQry) for transfers the bank received earlier. */
class FjhxbDcTest {

    static final String CUSTOM = "bank1-030";
    static final String LOGIN = "9030";
    static final String ACC = "100000003000001";
    static final FjhxbFrontStandIn BANK = new FjhxbFrontStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        BANK.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "FJHXB_DC", BANK.port(), "HTTP");
        // The charset matches the version's GBK; the packer and the parser both read it from the
        // request context.
        EBTestSupport.saveBankProperty(LOGIN, "charset", "GBK", null);
        EBTestSupport.saveAccount(ACC, "海峡测试企业", "CNY", CUSTOM, "FJHXB_DC", LOGIN);
    }

    /** A submitted payment kept by the gateway under package id jnl. */
    static PaymentInfo kept(String jnl, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setCustomId(CUSTOM);
        info.setAccNo(ACC);
        info.setIncomeAccNo("100000003000999");
        info.setIncomeAccName("海峡收款人");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        // The batch id "B" + jnl is what query asks for; the package id below is what reaches the
        // bank.
        info.setBatchSeqId("B" + jnl);
        info.setDetailSeqId("D" + jnl);
        // QueryPayPacker sends the package id as HistoryERPJnlNo, so it must equal the jnl given
        // to BANK.transfer.
        info.setPackageId(jnl);
        info.setBankBatchSeqId(jnl);
        info.setQueryImplClassName(QueryPayImpl.class.getName());
        info.setStatus(PaymentState.SUBMITED.getId());
        // The submit time becomes TransDate, so the query asks about the current day.
        info.setSubmitSuccessTime(LocalDateTime.now());
        PaymentInfoRepository.save(List.of(info));
        return info;
    }

    static PaymentInfo query(PaymentInfo info) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, "queryPay", "queryPay", ACC, "CNY"));
        request.getBody().setBatchSeqId(info.getBatchSeqId());
        // One payment is saved per batch, so the first result is the one checked.
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos().get(0);
    }

    @Test
    void acceptedTransferIsSuccess() {
        String jnl = "J" + System.nanoTime();
        // The transfer is registered before kept saves the payment and query runs, so the bank
        // already knows the journal when asked.
        BANK.transfer(jnl, ACC, "100000003000999", "海峡收款人", new BigDecimal("88.00"));
        assertEquals(PaymentState.SUCCESS.getId(), query(kept(jnl, "88.00")).getStatus());
    }

    @Test
    void transferBeyondBalanceIsFail() {
        String jnl = "J" + System.nanoTime();
        // 99999999.00 is expected to exceed the balance, so the test expects state code "1", FAIL.
        BANK.transfer(jnl, ACC, "100000003000999", "海峡收款人", new BigDecimal("99999999.00"));
        assertEquals(PaymentState.FAIL.getId(), query(kept(jnl, "99999999.00")).getStatus());
    }

    @Test
    void unknownJournalIsUnknownWithBankCode() {
        // No transfer is registered, so the bank refuses the query and QueryPayParser records its
        // code as the bank status, with no prefix.
        PaymentInfo after = query(kept("J" + System.nanoTime(), "1.00"));
        assertEquals(PaymentState.UNKNOWN.getId(), after.getStatus());
        assertEquals(FjhxbFrontStandIn.NOT_FOUND, after.getBankStatus());
    }
}
