/*
 * Upserts a login-level value in the property entity. It loads every row with the key and login
 * id, reuses the first row whose account number is blank, or else creates a new row. It then
 * writes the customer id and value and saves the row.
 */
package kd.ebg.egf.common.framework.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.repository.bank.property.BankPropertyRepository;

import org.springframework.stereotype.Component;

/**
 * Keeps a bank login's configured values (ebg_bank_property rows without account).
 */
@Component
public class BankLoginConfigService {

    /**
     * Sets the login's value of the key, replacing an older one.
     */
    public void saveBankLoginConfig(String key, String value, String bankLoginId, String customId) {
        DynamicObject found = null;
        for (DynamicObject row : BusinessDataServiceHelper.load(BankPropertyRepository.ENTITY, "*", new QFilter[]{
            new QFilter("key", "=", key), new QFilter("bankloginid", "=", bankLoginId)})) {
            String accNo = row.getString("accno");
            // Rows that name an account hold account values for the same key and are skipped, so
            // those values are left alone; a null or whitespace-only accno counts as login-level.
            if (accNo == null || accNo.trim().isEmpty()) {
                found = row;
                break;
            }
        }
        if (found == null) {
            found = BusinessDataServiceHelper.newDynamicObject(BankPropertyRepository.ENTITY);
            found.set("key", key);
            found.set("bankloginid", bankLoginId);
        }
        found.set("customid", customId);
        found.set("value", value);
        SaveServiceHelper.save(new DynamicObject[]{found});
    }
}
