package kd.ebg.aqap.common.model.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.entity.settleBankAccNo.SettleBankAccNoEntity;

import org.springframework.stereotype.Component;

/**
 * The settlement accounts of payee banks, found by a key word of the bank's name (platform entity
 * ebg_settle_bank_keyword: bankkey, settleaccno).
 */
@Component
public class SettBankKeyWordsRepository {

    public static final String ENTITY = "ebg_settle_bank_keyword";

    /**
     * The entry whose key word the bank name contains (the longest such key word), or null.
     */
    public SettleBankAccNoEntity matchByKey(String bankName) {
        if (bankName == null) {
            return null;
        }
        SettleBankAccNoEntity best = null;
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "bankkey,settleaccno", null)) {
            String key = row.getString("bankkey");
            if (key != null && !key.isEmpty() && bankName.contains(key)
                    && (best == null || key.length() > best.getBankKey().length())) {
                best = new SettleBankAccNoEntity();
                best.setBankKey(key);
                best.setSettleAccno(row.getString("settleaccno"));
            }
        }
        return best;
    }
}
