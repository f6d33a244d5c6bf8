package kd.ebg.egf.common.framework.service.properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.repository.bank.property.BankPropertyRepository;

import org.springframework.stereotype.Component;

/**
 * Keeps the property values of an account (ebg_bank_property rows naming the account), e.g. a
 * value a connector learned from the bank.
 */
@Component
public class ObjectPropertyService {

    /**
     * Sets the account's value of the key under the current bank login, replacing an older one.
     */
    public void saveAcntProperties(String key, String value, String accNo) {
        EBContext context = EBContext.getContext();
        String bankLoginId = context == null ? null : context.getBankLoginID();
        DynamicObject row = BusinessDataServiceHelper.loadSingle(BankPropertyRepository.ENTITY, "*", new QFilter[]{
            new QFilter("key", "=", key), new QFilter("accno", "=", accNo),
            new QFilter("bankloginid", "=", bankLoginId)});
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(BankPropertyRepository.ENTITY);
            row.set("key", key);
            row.set("accno", accNo);
        }
        row.set("bankloginid", bankLoginId);
        row.set("value", value);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
