/*
 * Runs the CMBC_OPA open-platform connector against a bank server the test starts, covering
 * detail, balance and account authorization. start binds an open id to ACC only and leaves
 * UNAUTHORIZED without one, so the bank refuses that account. It also saves the app id, the
 * customer's key store with its password, and the bank's public key as certificate records. The
 * apply test shows the other way an account gets an open id: an apply call followed by a
 * successful status query.
 */
package kd.ebg.aqap.banks.cmbc.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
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
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.common.BankServices;
import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.cmbc.CmbcOpenApiStandIn;

class CmbcOpaTest {

    static final String ACC = "633001234567";
    /**
     * Saved as an account but given no open id, so detail and balance calls for it are refused.
     */
    static final String UNAUTHORIZED = "633009999999";
    static CmbcOpenApiStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CmbcOpenApiStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin("b4cmbcopa", "bank4", "CMBC_OPA", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "民生测试公司", "CNY", "bank4", "CMBC_OPA", "b4cmbcopa");
        EBTestSupport.saveAccount(UNAUTHORIZED, "民生测试公司", "CNY", "bank4", "CMBC_OPA", "b4cmbcopa");
        // The last argument scopes this property to ACC, so no other account inherits the open id.
        EBTestSupport.saveBankProperty("b4cmbcopa", Constants.ACCNO_OPEN_ID, CmbcOpenApiStandIn.openId(ACC), ACC);
        EBTestSupport.saveBankProperty("b4cmbcopa", "cmbc_app_id", "KDTESTAPP001", null);
        // The customer certificate record is keyed by bank login id and holds the key store
        // content together with its password.
        DynamicObject own = BusinessDataServiceHelper.newDynamicObject("ebg_user_cert");
        own.set("bankloginid", "b4cmbcopa");
        own.set("configid", "private_cert");
        own.set("customid", "bank4");
        own.set("certid", "cmbc-customer-test");
        own.set("filecontent", CmbcOpenApiStandIn.CUSTOMER_KEY_STORE);
        own.set("certpassword", CmbcOpenApiStandIn.CUSTOMER_KEY_STORE_PASSWORD);
        // The bank's public key is keyed by bank version instead of login, and is stored as the
        // Base64 of its US-ASCII bytes.
        DynamicObject bankKey = BusinessDataServiceHelper.newDynamicObject("ebg_platform_cert");
        bankKey.set("bankversionid", "CMBC_OPA");
        bankKey.set("configid", "plateForm_public_certInfo");
        bankKey.set("customid", "bank4");
        bankKey.set("certid", "cmbc-public-test");
        bankKey.set("filecontent", Base64.getEncoder().encodeToString(CmbcOpenApiStandIn.CMBC_PUBLIC_KEY.getBytes(StandardCharsets.US_ASCII)));
        // Both certificate records are saved in one call before any test runs.
        SaveServiceHelper.save(new DynamicObject[]{own, bankKey});
    }

    static <T extends BankRequest> T req(T req, String biz, String acc) {
        req.setHeader(BankServices.bankHeader(EBTestSupport.header("bank4", biz, null, acc, "CNY"), null, null));
        return req;
    }

    static List<DetailInfo> detail(String acc, LocalDate from, LocalDate to) {
        DetailRequest r = req(new DetailRequest(), "detail", acc);
        r.getBody().setStartDate(from);
        r.getBody().setEndDate(to);
        return EBTestSupport.call(new DetailMethod(), r).getBody().getDetails();
    }

    @Test
    void detailOfHistoryAndToday() {
        // two rows a day over 121 days: pages of 200 rows from start index 1 and 201
        LocalDate from = LocalDate.now().minusDays(120);
        List<DetailInfo> details = detail(ACC, from, LocalDate.now());
        // 121 days of two rows each is 242 rows, read as a page of 200 from index 1 and then 42
        // from index 201.
        assertEquals(242, details.size());
        // The first row's debit is day-of-month × 10 + 100; for a start on the 5th that is 150.00.
        // setScale(2) is needed because BigDecimal.equals also compares scale.
        assertEquals(new BigDecimal(from.getDayOfMonth() * 10 + 100).setScale(2), details.get(0).getDebitAmount());
        // Index 241 is the last row, today's credit: day-of-month × 10 + 200.
        assertEquals(new BigDecimal(LocalDate.now().getDayOfMonth() * 10 + 200).setScale(2), details.get(241).getCreditAmount());
        assertEquals("CNY", details.get(0).getCurrency());
    }

    @Test
    void todayBalance() {
        BalanceRequest r = req(new BalanceRequest(), "balance", ACC);
        // The expected balance is 834567 plus the day of the year, so on day 32 it is 834599.00.
        assertEquals(new BigDecimal(800000 + 34567 + LocalDate.now().getDayOfYear()).setScale(2),
                EBTestSupport.call(new BalanceMethod(), r).getBody().getBalances().get(0).getCurrentBalance());
    }

    @Test
    void rangeAfterTodayHasNoDetailOrBalance() {
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // A range after today gives empty results rather than an error.
        assertEquals(0, detail(ACC, tomorrow, tomorrow).size());
        BalanceRequest r = req(new BalanceRequest(), "balance", ACC);
        r.getBody().setStartDate(tomorrow);
        r.getBody().setEndDate(tomorrow);
        // A balance request for a future range likewise gives an empty list.
        assertEquals(0, EBTestSupport.call(new BalanceMethod(), r).getBody().getBalances().size());
    }

    @Test
    void accountWithoutAuthorizationIsRefused() {
        LocalDate day = LocalDate.now().minusDays(1);
        RuntimeException e = assertThrows(RuntimeException.class, () -> detail(UNAUTHORIZED, day, day));
        // The third argument is the message JUnit shows if the assertion fails, so a mismatch
        // prints the actual exception text.
        assertEquals(true, String.valueOf(e.getMessage()).contains(CmbcOpenApiStandIn.NOT_AUTHORIZED), String.valueOf(e.getMessage()));
        // the balance message names the bank's error
        e = assertThrows(RuntimeException.class, () -> EBTestSupport.call(new BalanceMethod(), req(new BalanceRequest(), "balance", UNAUTHORIZED)));
        assertEquals(true, String.valueOf(e.getMessage()).contains(CmbcOpenApiStandIn.NOT_AUTHORIZED), String.valueOf(e.getMessage()));
    }

    @Test
    void applyThenStatusQueryAuthorizesTheAccount() {
        // A new account with no open id, so that only the apply flow can authorize it.
        String acc = "633005555555";
        EBTestSupport.saveAccount(acc, "民生测试公司", "CNY", "bank4", "CMBC_OPA", "b4cmbcopa");
        ApplyRequest apply = req(new ApplyRequest(), "apply", acc);
        apply.getBody().setIDNo("CIF0001");
        // The voucher the apply call returns is the key used by the status query.
        String voucher = EBTestSupport.call(new ApplyMethod(), apply).getBody().getThirdVoucher();
        QueryApplyRequest query = req(new QueryApplyRequest(), "queryApply", acc);
        query.getBody().setThirdVoucher(voucher);
        // Status "0" means the application succeeded, and the query also stored the account's open
        // id.
        assertEquals("0", EBTestSupport.call(new QueryApplyMethod(), query).getBody().getStatus());
        // the open id the status query stored lets the account's detail through
        LocalDate day = LocalDate.now().minusDays(1);
        // One day's detail gives 2 rows, matching two rows a day.
        assertEquals(2, detail(acc, day, day).size());
        // an unknown application is the bank's error, reported as a failed status
        query.getBody().setThirdVoucher("NO-SUCH-SEQ");
        // An unknown voucher comes back as status "3" rather than an exception.
        assertEquals("3", EBTestSupport.call(new QueryApplyMethod(), query).getBody().getStatus());
    }
}
