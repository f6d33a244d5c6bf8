/*
 * Runs the HUIFU_DC version against an HuifuApiStandIn server. start saves login b4huifu, two
 * accounts built from HF, the HFID property and the two platform key files. The tests cover paged
 * details, one balance for each day of a range, and a detail query on the second account that must
 * fail with HuifuApiStandIn.NO_ACCOUNT.
 */
package kd.ebg.aqap.banks.huifu.dc;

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
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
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

import stubs.banks.huifu.HuifuApiStandIn;

class HuifuDcTest {

    static final String HF = "6666000100000001";
    /**
     * Each account is HF plus a two-digit suffix: "01" is the working account and "99" the one
     * expected to fail.
     */
    static final String ACC = HF + "01";
    static HuifuApiStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new HuifuApiStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin("b4huifu", "bank4", "HUIFU_DC", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "汇付测试商户", "CNY", "bank4", "HUIFU_DC", "b4huifu");
        EBTestSupport.saveAccount(HF + "99", "汇付测试商户", "CNY", "bank4", "HUIFU_DC", "b4huifu");
        EBTestSupport.saveBankProperty("b4huifu", HuifuMetaDataImpl.HFID, HF, null);
        // the platform's keys of this version, stored as uploaded files (the key text, Base64 again)
        cert("plateForm_private_certInfo", HuifuApiStandIn.CLIENT_PRIVATE_KEY);
        cert("plateForm_public_certInfo", HuifuApiStandIn.HUIFU_PUBLIC_KEY);
    }

    static void cert(String configId, String keyText) {
        // Each key becomes one ebg_platform_cert row for HUIFU_DC and "bank4", with configId used
        // as both configid and certid.
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ebg_platform_cert");
        row.set("bankversionid", "HUIFU_DC");
        row.set("configid", configId);
        row.set("customid", "bank4");
        row.set("certid", configId);
        // The key text is encoded to UTF-8 bytes and then to Base64 before it goes into
        // filecontent.
        row.set("filecontent", Base64.getEncoder().encodeToString(keyText.getBytes(StandardCharsets.UTF_8)));
        SaveServiceHelper.save(new DynamicObject[]{row});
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
    void detailOfABusyDayTakesSeveralPages() {
        // 3 + 7 * day-of-month entries, 100 a page: the 28th has 199 (two pages)
        LocalDate day = LocalDate.now().minusMonths(1).withDayOfMonth(28);
        // Day 28 exists in every month, so the date built above is always valid; the range starts
        // and ends on that one day.
        List<DetailInfo> details = detail(ACC, day, day);
        assertEquals(199, details.size());
        // The first entry credits 3 + 28 = 31.00 and the second debits 6 + 28 = 34.00; setScale(2)
        // is needed because BigDecimal equals compares scale.
        assertEquals(new BigDecimal(3 + day.getDayOfMonth()).setScale(2), details.get(0).getCreditAmount());
        assertEquals(new BigDecimal(6 + day.getDayOfMonth()).setScale(2), details.get(1).getDebitAmount());
        LocalDate today = LocalDate.now();
        // Today's count follows the same formula, for example 108 on the 15th, which also takes
        // two pages.
        assertEquals(3 + 7 * today.getDayOfMonth(), detail(ACC, today, today).size());
    }

    @Test
    void todayAndHistoryBalanceOneRequestADay() {
        BalanceRequest r = req(new BalanceRequest(), "balance", ACC);
        LocalDate from = LocalDate.now().minusDays(2);
        r.getBody().setStartDate(from);
        r.getBody().setEndDate(LocalDate.now());
        List<BalanceInfo> balances = EBTestSupport.call(new BalanceMethod(), r).getBody().getBalances();
        // Two days ago through today, both ends included, gives three dates and one balance for
        // each.
        assertEquals(3, balances.size());
        // The first balance's expected value uses the day after from: 50000 + 1010 + that day's
        // day of year, for example 51050.00 for day 40.
        assertEquals(new BigDecimal(50000 + 101 * 10 + from.plusDays(1).getDayOfYear()).setScale(2), balances.get(0).getCurrentBalance());
    }

    @Test
    void unknownAccountIsTheApiError() {
        LocalDate day = LocalDate.now().minusDays(1);
        // Any RuntimeException qualifies. The check below accepts NO_ACCOUNT in either the message
        // or the cause, and String.valueOf turns a null message or cause into "null" instead of
        // throwing.
        RuntimeException e = assertThrows(RuntimeException.class, () -> detail(HF + "99", day, day));
        assertEquals(true, String.valueOf(e.getMessage()).contains(HuifuApiStandIn.NO_ACCOUNT)
                || String.valueOf(e.getCause()).contains(HuifuApiStandIn.NO_ACCOUNT), String.valueOf(e.getMessage()));
    }
}
