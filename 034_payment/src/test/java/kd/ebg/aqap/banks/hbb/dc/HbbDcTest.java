/*
 * Runs HBB_DC payments and queries through the platform's pay and query methods against
 * HbbEb2eStandIn. Setup stores the login, its userPassword property and one account. pay and query
 * build requests under the custom id with the given sub business type, and the tests read states
 * from what the methods return. The last test stores a payment directly in the repository, so its
 * query runs on a journal number the bank never received.
 */
package kd.ebg.aqap.banks.hbb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.banks.hbb.dc.service.payment.single.QueryPayImpl;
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

import stubs.banks.hbb.HbbEb2eStandIn;

/** HBB_DC payments routed by PaymentPretment (single transfer, salary upload) and their queries, against the eb2e stand-in. */
class HbbDcTest {

    static final String CUSTOM = "bank1-034";
    static final String LOGIN = "9034";
    static final String ACC = "0500000003400001";
    static final HbbEb2eStandIn BANK = new HbbEb2eStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        // The login is saved with BANK.port() after start(0), so it points at the running
        // instance.
        BANK.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "HBB_DC", BANK.port(), "HTTP");
        // userPassword is the only login property saved, and PaymentImpl.uri puts it into every
        // request address. cstNo and userNo are not saved, so HeadPacker writes them as empty
        // strings.
        EBTestSupport.saveBankProperty(LOGIN, "userPassword", "secret", null);
        EBTestSupport.saveAccount(ACC, "河北测试企业", "CNY", CUSTOM, "HBB_DC", LOGIN);
    }

    static BankHeader header(String biz, String subBiz) {
        return EBTestSupport.header(CUSTOM, biz, subBiz, ACC, "CNY");
    }

    /**
     * Same-bank, non-urgent payments from ACC, so the single transfer sends sameBankFlag 1 and
     * urgentFlag 0. The payee name is derived from the payee number.
     */
    static PaymentInfo payment(String subBiz, String payee, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setAccNo(ACC);
        info.setAccName("河北测试企业");
        info.setSubBizType(subBiz);
        info.setSameBank(true);
        info.setUrgent(false);
        info.setIncomeAccNo(payee);
        info.setIncomeAccName("收款人" + payee);
        info.setIncomeBankName("河北银行");
        info.setAmount(new BigDecimal(amount));
        info.setCurrency("CNY");
        info.setExplanation("工资");
        return info;
    }

    /**
     * No batch id is set here; the returned infos carry the one assigned, which the tests pass on
     * to query.
     */
    static List<PaymentInfo> pay(String subBiz, PaymentInfo... infos) {
        PayRequest request = new PayRequest();
        request.setHeader(header("pay", subBiz));
        request.getBody().setPaymentInfos(List.of(infos));
        return EBTestSupport.call(new PayMethod(), request).getBody().getPaymentInfos();
    }

    static List<PaymentInfo> query(String batchSeqId) {
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header("queryPay", "queryPay"));
        request.getBody().setBatchSeqId(batchSeqId);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos();
    }

    @Test
    void singleTransferThenQuery() {
        PaymentInfo info = pay("pay", payment("pay", "6301", "75.00")).get(0);
        // The status message is the assertion message, so a failure shows the bank's text.
        assertEquals(PaymentState.SUBMITED.getId(), info.getStatus(), info.getStatusMsg());
        assertEquals(PaymentState.SUCCESS.getId(), query(info.getBatchSeqId()).get(0).getStatus());
    }

    @Test
    void salaryUploadThenListThenDetails() {
        List<PaymentInfo> infos = pay("pay_for_salary", payment("pay_for_salary", "6311", "4000.00"),
                payment("pay_for_salary", "6312", "99999999.00"));
        assertEquals(PaymentState.SUBMITED.getId(), infos.get(0).getStatus(), infos.get(0).getStatusMsg());
        // First query: the batch list gives the bank's batch number; second: the details give each state.
        assertEquals(PaymentState.SUBMITED.getId(), query(infos.get(0).getBatchSeqId()).get(0).getStatus());
        List<PaymentInfo> after = query(infos.get(0).getBatchSeqId());
        assertEquals(PaymentState.SUCCESS.getId(), after.get(0).getStatus());
        // The first payment is expected to succeed and the second to fail, so the check relies on
        // the query returning payments in submission order.
        assertEquals(PaymentState.FAIL.getId(), after.get(1).getStatus());
    }

    @Test
    void unknownSerialIsUnknownWithBankCode() {
        PaymentInfo info = payment("pay", "6321", "1.00");
        info.setCustomId(CUSTOM);
        // nanoTime suffixes keep these ids apart from those of other runs saved in the same
        // repository.
        info.setBatchSeqId("B" + System.nanoTime());
        info.setDetailSeqId("D" + System.nanoTime());
        info.setBankBatchSeqId("NEVER" + System.nanoTime());
        // These fields take the place of what a submission would have recorded: the query class,
        // SUBMITED and a bank batch id. submitSuccessTime is needed because QueryPayImpl.pack
        // formats that date.
        info.setQueryImplClassName(QueryPayImpl.class.getName());
        info.setStatus(PaymentState.SUBMITED.getId());
        info.setSubmitSuccessTime(LocalDateTime.now());
        PaymentInfoRepository.save(List.of(info));
        PaymentInfo after = query(info.getBatchSeqId()).get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), after.getStatus());
        // The recorded bank code is the Head ReturnCode of the refused query, which QueryPayImpl
        // passes on together with UNKNOWN.
        assertEquals(HbbEb2eStandIn.NOT_FOUND, after.getBankStatus());
    }
}
