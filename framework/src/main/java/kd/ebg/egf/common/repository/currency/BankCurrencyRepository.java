package kd.ebg.egf.common.repository.currency;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The currency codes a bank uses where they are not ISO 4217 codes (platform entity
 * ebg_bank_currency: bankversionid, currency (ISO), bankcurrency). Without a row a bank uses the
 * ISO code.
 */
public class BankCurrencyRepository {

    public static final String ENTITY = "ebg_bank_currency";

    private static final String FIELDS = "bankversionid,currency,bankcurrency";

    private BankCurrencyRepository() {
    }

    /**
     * The bank's code of an ISO currency.
     */
    public static String toBank(String bankVersionId, String isoCurrency) {
        if (isoCurrency == null || bankVersionId == null) {
            return isoCurrency;
        }
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, FIELDS, new QFilter[]{
            new QFilter("bankversionid", "=", bankVersionId), new QFilter("currency", "=", isoCurrency)});
        return row == null ? isoCurrency : row.getString("bankcurrency");
    }

    /**
     * The ISO code of a bank's currency code.
     */
    public static String toIso(String bankVersionId, String bankCurrency) {
        if (bankCurrency == null) {
            return null;
        }
        if (bankVersionId != null) {
            DynamicObject row = QueryServiceHelper.queryOne(ENTITY, FIELDS, new QFilter[]{
                new QFilter("bankversionid", "=", bankVersionId), new QFilter("bankcurrency", "=", bankCurrency)});
            if (row != null) {
                return row.getString("currency");
            }
        }
        return MappingCurrencyRepository.getInstance().getISOMappingCurrency(bankCurrency);
    }
}
