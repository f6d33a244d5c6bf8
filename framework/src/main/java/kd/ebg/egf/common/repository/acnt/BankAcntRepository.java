/*
 * Looks up bank account rows in the platform entity and turns each into a BankAcnt. Both public
 * lookups go through find, which always filters on the account number and adds a customer filter
 * and an enabled filter only when asked. It runs one query over FIELDS and maps every row with
 * toBankAcnt. The caller then keeps the first row or returns null. findEnableByAccNo takes the
 * customer from the current EBContext, so without a context it matches the number across all
 * customers.
 */
package kd.ebg.egf.common.repository.acnt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;

import org.springframework.stereotype.Component;

/**
 * Bank accounts from the platform entity ebg_bank_acnt.
 */
@Component
public class BankAcntRepository {

    public static final String ENTITY = "ebg_bank_acnt";

    /**
     * Keep this list in step with the columns toBankAcnt reads, since only these columns are
     * selected.
     */
    private static final String FIELDS = "accno,accname,currency,customid,bankversionid,bankloginid,enable,province,city,"
            + "bankname,areacode,cnaps,country";

    /**
     * The customer's account with this number, enabled or not; null when there is none.
     */
    public BankAcnt findByAccNoAndCustomID(String accNo, String customId) {
        List<BankAcnt> accounts = find(accNo, customId, false);
        // With several matches, the first row the query returns wins; this code sets no ordering.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * The enabled account with this number, of the current request's customer when a context is
     * set; null when there is none.
     */
    public BankAcnt findEnableByAccNo(String accNo) {
        EBContext context = EBContext.getContext();
        // A missing context gives a null customId, which drops the customer filter in find.
        List<BankAcnt> accounts = find(accNo, context == null ? null : context.getCustomID(), true);
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    private List<BankAcnt> find(String accNo, String customId, boolean enabledOnly) {
        List<BankAcnt> result = new ArrayList<>(1);
        // A null number returns an empty list without querying, so both public methods give null.
        if (accNo == null) {
            return result;
        }
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("accno", "=", accNo));
        if (customId != null) {
            filters.add(new QFilter("customid", "=", customId));
        }
        if (enabledOnly) {
            // The enabled flag is stored as the text "1", not as a boolean.
            filters.add(new QFilter("enable", "=", "1"));
        }
        // All collected filters apply together, so for example number "622" with customer "C1"
        // must match both.
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, FIELDS, filters.toArray(new QFilter[0]))) {
            result.add(toBankAcnt(row));
        }
        return result;
    }

    /**
     * Package-private mapper that copies each selected column as a string, unconverted.
     */
    static BankAcnt toBankAcnt(DynamicObject row) {
        BankAcnt acnt = new BankAcnt();
        acnt.setAccNo(row.getString("accno"));
        acnt.setAccName(row.getString("accname"));
        acnt.setCurrency(row.getString("currency"));
        acnt.setCustomId(row.getString("customid"));
        acnt.setBankVersionId(row.getString("bankversionid"));
        acnt.setBankLoginId(row.getString("bankloginid"));
        acnt.setEnable(row.getString("enable"));
        acnt.setProvince(row.getString("province"));
        acnt.setCity(row.getString("city"));
        acnt.setBankName(row.getString("bankname"));
        acnt.setAreaCode(row.getString("areacode"));
        acnt.setCnaps(row.getString("cnaps"));
        acnt.setCountry(row.getString("country"));
        return acnt;
    }
}
