/*
 * start launches an SmbcH2hStandIn server on port 0 and saves a login at its port with charset
 * GBK. It also saves two accounts and the corporate number, plus a branch code and GL sub-code for
 * ACC only. The balance tests read today's and history balances through BalanceMethod. The payment
 * test first posts raw h2h.002.001 messages to the server, then for each serial saves a SUBMITED
 * record and runs the status query on it. The last test relies on ACC_NO_BRANCH having no branch
 * code.
 */
package kd.ebg.aqap.banks.smbcn.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.banks.smbcn.dc.services.payment.pay.QueryPaymentImpl;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.payment.method.PayResponse;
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

import stubs.banks.smbc.SmbcH2hStandIn;

/** SMBCN_DC jobs behind the licence against the SMBC H2H stand-in, then the connector's rules. */
class SmbcnDcTest {

    static final String CUSTOM = "t-smbcn";
    static final String LOGIN = "t-smbcn-login";
    static final String ACC = "8201999900001";
    /**
     * Saved without a branch code, so requests for it are expected to be refused.
     */
    static final String ACC_NO_BRANCH = "8201999900002";
    static SmbcH2hStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new SmbcH2hStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "SMBCN_DC", bank.port(), "HTTP");
        // A second save under the same login id sets charset GBK, matching the GBK XML the server
        // exchanges.
        DynamicObject gbk = BusinessDataServiceHelper.newDynamicObject("ebg_bank_login");
        gbk.set("id", LOGIN);
        gbk.set("charset", "GBK");
        SaveServiceHelper.save(new DynamicObject[]{gbk});
        EBTestSupport.saveAccount(ACC, "SMBC Test Co.", "CNY", CUSTOM, "SMBCN_DC", LOGIN);
        EBTestSupport.saveAccount(ACC_NO_BRANCH, "SMBC Test Co.", "CNY", CUSTOM, "SMBCN_DC", LOGIN);
        EBTestSupport.saveBankProperty(LOGIN, "corpNo", "CORP9", null);
        // Branch code and GL sub-code are keyed to ACC only; ACC_NO_BRANCH gets neither.
        EBTestSupport.saveBankProperty(LOGIN, "SMBCN_DC_BRCHCODE", "SH01", ACC);
        EBTestSupport.saveBankProperty(LOGIN, "SMBCN_DC_GLSUBCD", "1001", ACC);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType, String accNo) {
        BankHeader h = new BankHeader();
        h.setCustomId(CUSTOM);
        h.setBizType(bizType);
        h.setAccNo(accNo);
        h.setCurrency("CNY");
        h.setRequestTime(System.currentTimeMillis());
        return h;
    }

    static List<BalanceInfo> balance(String accNo, LocalDate start, LocalDate end) {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(header("balance", accNo));
        // The body carries the single account; null dates, as in todayBalance, ask for today's
        // balance.
        BalanceRequest.Body body = new BalanceRequest.Body();
        body.setAccNos(Collections.singletonList(accNo));
        body.setStartDate(start);
        body.setEndDate(end);
        request.setBody(body);
        return EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances();
    }

    @Test
    void todayBalance() {
        List<BalanceInfo> balances = balance(ACC, null, null);
        assertEquals(1, balances.size());
        assertEquals(ACC, balances.get(0).getBankAcnt().getAccNo());
        // For ACC, current minus available is expected to be exactly 100.00.
        assertEquals(new BigDecimal("100.00"), balances.get(0).getCurrentBalance().subtract(balances.get(0).getAvailableBalance()));
    }

    @Test
    void historyBalanceOneRowADay() {
        // History ends yesterday, so today is excluded; end minus 2 through end inclusive is three
        // days, hence three rows in date order.
        LocalDate end = LocalDate.now().minusDays(1);
        List<BalanceInfo> balances = balance(ACC, end.minusDays(2), end);
        assertEquals(3, balances.size());
        assertEquals(end.minusDays(2), balances.get(0).getBalanceDateTime().toLocalDate());
        assertEquals(end, balances.get(2).getBalanceDateTime().toLocalDate());
    }

    @Test
    void paymentStatusQuery() throws Exception {
        // SP0001 pays an outside account 300.00 and should succeed; SP0002 names ACC itself as
        // payee and should fail.
        submitToBank("SP0001", "6222000011112222", "300.00");
        submitToBank("SP0002", ACC, "10.00");
        assertEquals(PaymentState.SUCCESS.getId(), query("SP0001").getStatus().intValue());
        assertEquals(PaymentState.FAIL.getId(), query("SP0002").getStatus().intValue());
        // SP0404 was never submitted, so its query comes back UNKNOWN with bank code H2H0019.
        PaymentInfo unknown = query("SP0404");
        assertEquals(PaymentState.UNKNOWN.getId(), unknown.getStatus().intValue());
        assertEquals("H2H0019", unknown.getBankStatus());
    }

    @Test
    void bankRefusesAccountWithoutBranchCode() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> balance(ACC_NO_BRANCH, null, null));
        // Passes if the message mentions the branch code or the exception wraps a cause.
        assertTrue(String.valueOf(e.getMessage()).contains("分行代码") || e.getCause() != null);
    }

    /** The bank's payment message h2h.002.001, sent as a channel would (this module only queries). */
    static void submitToBank(String serial, String payee, String amount) throws Exception {
        // The corporate number, branch code, account and GL sub-code match what start stored for
        // ACC.
        String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?><h2h><reqInfo><transCode>h2h.002.001</transCode><corpNo>CORP9</corpNo></reqInfo>"
                + "<req><corpSerial>" + serial + "</corpSerial><accPro><brchCode>SH01</brchCode><accNo>" + ACC + "</accNo>"
                + "<glSubCode>1001</glSubCode></accPro><opAccPro><accNo>" + payee + "</accNo></opAccPro><amount>" + amount + "</amount></req></h2h>";
        // Posts to the SC_I path and discards the reply; only the server's record of the serial
        // matters here.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + bank.port() + "/corpfe/H2HService/SC_I"))
                .POST(HttpRequest.BodyPublishers.ofString(xml, Charset.forName("GBK"))).build(), HttpResponse.BodyHandlers.discarding());
    }

    static PaymentInfo query(String serial) {
        // Saves a SUBMITED record whose bank batch id is the serial and whose query class is
        // QueryPaymentImpl, so the query method routes it there. The B and D prefixes give each
        // serial its own batch and detail ids.
        PaymentInfo info = new PaymentInfo();
        info.setCustomId(CUSTOM);
        info.setBankLoginId(LOGIN);
        info.setBatchSeqId("B" + serial);
        info.setDetailSeqId("D" + serial);
        info.setBankBatchSeqID(serial);
        info.setAccNo(ACC);
        info.setCurrency("CNY");
        info.setAmount(new BigDecimal("1.00"));
        info.setStatus(PaymentState.SUBMITED.getId());
        info.setQueryImplClassName(QueryPaymentImpl.class.getName());
        PaymentInfoRepository.save(Collections.singletonList(info));
        QueryPayRequest request = new QueryPayRequest();
        request.setHeader(header("queryPay", ACC));
        QueryPayRequest.Body body = new QueryPayRequest.Body();
        body.setBatchSeqId("B" + serial);
        request.setBody(body);
        // The query is by batch id, so B plus the serial finds the record saved just above.
        PayResponse response = EBTestSupport.call(new QueryPayMethod(), request);
        return response.getBody().getPaymentInfos().get(0);
    }
}
