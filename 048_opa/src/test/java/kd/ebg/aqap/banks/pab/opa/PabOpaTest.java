/*
 * Runs the PAB_OPA balance, detail and statement-apply jobs end to end against a PabOpaStandIn
 * server started once for the class. The start-up step makes the JVM trust the server's keystore
 * for HTTPS. It then saves a login, bank properties, one account and a platform signing
 * certificate built from that same keystore. Every test shares the static bank instance, the login
 * "pabopa-test" and account ACC. The jobs run through EBTestSupport.call with headers built by
 * header().
 */
package kd.ebg.aqap.banks.pab.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.apply.method.ApplyMethod;
import kd.ebg.aqap.business.apply.method.ApplyRequest;
import kd.ebg.aqap.business.apply.method.QueryApplyMethod;
import kd.ebg.aqap.business.apply.method.QueryApplyRequest;
import kd.ebg.aqap.business.apply.method.QueryApplyResponse;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.pab.PabOpaStandIn;

class PabOpaTest {

    static final String CUSTOM = "bank5-pabopa";
    static final String ACC = "11014567890101";
    static PabOpaStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        // The server must be started before the login is saved, because the login records the port
        // the server reports.
        bank = (PabOpaStandIn) new PabOpaStandIn().start(0);
        // the stand-in's self-signed certificate is the one the connection trusts
        System.setProperty("javax.net.ssl.trustStore", PabOpaStandIn.keyStore().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PabOpaStandIn.STORE_PASSWORD);
        // The login uses HTTPS, so the trust-store properties set just above must already be in
        // place when a job opens a connection.
        EBTestSupport.saveBankLogin("pabopa-test", CUSTOM, "PAB_OPA", bank.port(), "HTTPS");
        // the registration's default port is the bank's own
        EBTestSupport.saveBankProperty("pabopa-test", "exchangePort", String.valueOf(bank.port()), null);
        // Requests and responses are encoded in GBK for this login.
        EBTestSupport.saveBankProperty("pabopa-test", "charset", "GBK", null);
        EBTestSupport.saveBankProperty("pabopa-test", "EnterpriseCode", "00101079900009998888", null);
        EBTestSupport.saveAccount(ACC, "平安开放测试", "CNY", CUSTOM, "PAB_OPA", "pabopa-test");
        // the platform's signing certificate (a PKCS#12 made with keytool)
        DynamicObject cert = BusinessDataServiceHelper.newDynamicObject("ebg_platform_cert");
        // The configid "plateForm_private_certInfo" puts this record in the platform
        // private-certificate slot for this bank version and custom id.
        cert.set("bankversionid", "PAB_OPA");
        cert.set("configid", "plateForm_private_certInfo");
        cert.set("customid", CUSTOM);
        cert.set("certid", "pab-opa-test");
        // The keystore file is stored Base64-encoded, with STORE_PASSWORD as its password. The one
        // file therefore serves as both the trusted server certificate and the signing
        // certificate.
        cert.set("filecontent", Base64.getEncoder().encodeToString(Files.readAllBytes(PabOpaStandIn.keyStore())));
        cert.set("certpassword", PabOpaStandIn.STORE_PASSWORD);
        SaveServiceHelper.save(new DynamicObject[]{cert});
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static BankHeader header(String bizType) {
        return EBTestSupport.header(CUSTOM, bizType, null, ACC, "CNY");
    }

    /**
     * Uses ZuID "ZU01", the same group statementApplyThenQuery applies with, so the voucher is
     * looked up under the group it was issued for.
     */
    static QueryApplyResponse.Body queryApply(String voucher) {
        QueryApplyRequest query = new QueryApplyRequest();
        query.setHeader(header("queryApply"));
        query.getBody().setThirdVoucher(voucher);
        query.getBody().setZuID("ZU01");
        return EBTestSupport.call(new QueryApplyMethod(), query).getBody();
    }

    @Test
    void balanceAndPagedDetail() {
        BalanceRequest balance = new BalanceRequest();
        balance.setHeader(header("balance"));
        // The balance the job returns must equal the server's own figure for ACC. Only the first
        // balance entry is checked.
        assertEquals(PabOpaStandIn.balanceOf(ACC), EBTestSupport.call(new BalanceMethod(), balance).getBody().getBalances().get(0).getCurrentBalance());
        // The range starts 21 days ago and ends 19 days later, 2 days ago: 20 days inclusive. The
        // job must return all 40 lines, and both the first and the last line are checked.
        LocalDate begin = LocalDate.now().minusDays(21);
        DetailRequest detail = new DetailRequest();
        detail.setHeader(header("detail"));
        detail.getBody().setStartDate(begin);
        detail.getBody().setEndDate(begin.plusDays(19));
        List<DetailInfo> details = EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails();
        assertEquals(40, details.size());
        assertEquals("转账收入", details.get(0).getExplanation());
        assertEquals("广州供应商", details.get(39).getOppAccName());
    }

    @Test
    void statementApplyThenQuery() {
        ApplyRequest apply = new ApplyRequest();
        apply.setHeader(header("apply"));
        apply.getBody().setApplyType("A");
        apply.getBody().setZuID("ZU01");
        apply.getBody().setBsnStr("400410");
        String voucher = EBTestSupport.call(new ApplyMethod(), apply).getBody().getThirdVoucher();
        // The voucher the apply returns must be 18 characters long, and it is then used for both
        // queries.
        assertEquals(18, voucher.length());
        // The two queries must run in this order: the first sees status "1" and the account, and
        // the repeat sees "0". The server's answer for a voucher changes between calls.
        QueryApplyResponse.Body first = queryApply(voucher);
        assertEquals("1", first.getStatus());
        assertEquals(ACC, first.getAccNo());
        assertEquals("0", queryApply(voucher).getStatus());
    }

    @Test
    void unknownVoucherIsRefused() {
        // An unknown voucher makes the job throw rather than return a status. The exception
        // message must carry the server's NOT_FOUND text.
        RuntimeException e = assertThrows(RuntimeException.class, () -> queryApply("NO-SUCH-VOUCHER"));
        assertTrue(String.valueOf(e.getMessage()).contains(PabOpaStandIn.NOT_FOUND), e.getMessage());
    }
}
