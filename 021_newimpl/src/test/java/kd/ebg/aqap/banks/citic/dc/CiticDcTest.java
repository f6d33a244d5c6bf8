/*
 * Runs integration tests of the salary query for version CITIC_DC. setUp starts BANK and saves a
 * login, its charset and username properties, and an account that points at BANK's port. Each test
 * saves submitted payments through kept(), and may have BANK hold a salary batch for them. It then
 * runs QueryPayMethod on the batch and checks each payment's status and bank status. Each test
 * builds its own clientId from System.nanoTime(), so the payments saved by one test do not match
 * another test's batch.
 */
package kd.ebg.aqap.banks.citic.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.banks.citic.dc.services.payment.salary.newimpl.SalaryQueryImpl;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.repository.PaymentInfoRepository;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.citic.CiticFrontStandIn;

/** CITIC_DC salary detail query DLUPRDET for a batch the bank received earlier. */
class CiticDcTest {

    static final String CUSTOM = "bank1-021";
    static final String LOGIN = "9021";
    static final String ACC = "7111000000002101";
    static final CiticFrontStandIn BANK = new CiticFrontStandIn();

    @BeforeAll
    static void setUp() throws Exception {
        // BANK must be running before saveBankLogin reads BANK.port(), which becomes the login's
        // HTTP endpoint.
        BANK.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CITIC_DC", BANK.port(), "HTTP");
        EBTestSupport.saveBankProperty(LOGIN, "charset", "GBK", null);
        EBTestSupport.saveBankProperty(LOGIN, "username", "bank1user", null);
        EBTestSupport.saveAccount(ACC, "中信测试企业", "CNY", CUSTOM, "CITIC_DC", LOGIN);
    }

    /** Submitted salary payments kept by the gateway: {payee, name, amount} each, package clientId. */
    static List<PaymentInfo> kept(String clientId, String[]... rows) {
        // Saves one submitted payment for each row. For clientId "C42", row 1 gets batch "BC42",
        // detail "DC421", bank detail "SC421", and package and bank batch "C42".
        List<PaymentInfo> infos = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            PaymentInfo info = new PaymentInfo();
            info.setCustomId(CUSTOM);
            info.setAccNo(ACC);
            info.setIncomeAccNo(rows[i][0]);
            info.setIncomeAccName(rows[i][1]);
            info.setAmount(new BigDecimal(rows[i][2]));
            info.setCurrency("CNY");
            info.setBatchSeqId("B" + clientId);
            info.setDetailSeqId("D" + clientId + i);
            info.setPackageId(clientId);
            info.setBankBatchSeqId(clientId);
            info.setBankDetailSeqId("S" + clientId + i);
            // Records SalaryQueryImpl as the query implementation of each saved payment, and marks
            // each one as SUBMITED.
            info.setQueryImplClassName(SalaryQueryImpl.class.getName());
            info.setStatus(PaymentState.SUBMITED.getId());
            info.setSubmitSuccessTime(LocalDateTime.now());
            infos.add(info);
        }
        PaymentInfoRepository.save(infos);
        return infos;
    }

    static List<PaymentInfo> query(String batchSeqId) {
        // The query targets the gateway batch ID ("B" + clientId), not the bank batch number.
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, "queryPay", "queryPay", ACC, "CNY"));
        request.getBody().setBatchSeqId(batchSeqId);
        return EBTestSupport.call(new QueryPayMethod(), request).getBody().getPaymentInfos();
    }

    @Test
    void rowsMapToSuccessAndFail() {
        String clientId = "C" + System.nanoTime();
        List<PaymentInfo> infos = kept(clientId, new String[]{"6217000001", "张三", "5000.00"}, new String[]{"6217000002", "李四", "99999999.00"});
        // Each row sent to BANK carries the payment's bank detail number, payee account, payee
        // name and amount string, in that order.
        List<String[]> rows = new ArrayList<>();
        for (PaymentInfo info : infos) {
            rows.add(new String[]{info.getBankDetailSeqId(), info.getIncomeAccNo(), info.getIncomeAccName(), info.getAmount().toPlainString()});
        }
        BANK.salary(clientId, ACC, rows);
        List<PaymentInfo> after = query("B" + clientId);
        // The checks depend on the returned list keeping the order in which kept() saved the rows.
        assertEquals(PaymentState.SUCCESS.getId(), after.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), after.get(1).getStatus());
        // The bank status of the failed row is BANK's row code ROW_FAILED.
        assertEquals(CiticFrontStandIn.ROW_FAILED, after.get(1).getBankStatus());
    }

    @Test
    void unknownBatchIsUnknownWithBankCode() {
        String clientId = "C" + System.nanoTime();
        // BANK.salary is never called here, so BANK holds no batch for this clientId.
        kept(clientId, new String[]{"6217000003", "王五", "10.00"});
        PaymentInfo after = query("B" + clientId).get(0);
        assertEquals(PaymentState.UNKNOWN.getId(), after.getStatus());
        // The payment ends UNKNOWN, and its bank status is BANK's NOT_FOUND code.
        assertEquals(CiticFrontStandIn.NOT_FOUND, after.getBankStatus());
    }
}
