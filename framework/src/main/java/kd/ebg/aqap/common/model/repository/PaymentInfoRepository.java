package kd.ebg.aqap.common.model.repository;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.transform.PaymentTransFormer;

/**
 * The payments the gateway keeps between their submission and their state queries (platform
 * entity aqap_bd_paymentinfo).
 */
public class PaymentInfoRepository {

    private PaymentInfoRepository() {
    }

    /**
     * Inserts the payments that have no id yet and updates the others; a new payment gets the id
     * the store gave it.
     */
    public static void save(List<PaymentInfo> paymentInfos) {
        PaymentTransFormer transFormer = PaymentTransFormer.getInstance();
        for (PaymentInfo info : paymentInfos) {
            DynamicObject row = null;
            if (info.getId() != null) {
                row = BusinessDataServiceHelper.loadSingle(PaymentTransFormer.ENTITY, "*",
                        new QFilter[]{new QFilter("id", "=", info.getId())});
            }
            if (row == null) {
                row = BusinessDataServiceHelper.newDynamicObject(PaymentTransFormer.ENTITY);
            }
            transFormer.packDynamicObject(info, row);
            SaveServiceHelper.save(new DynamicObject[]{row});
            info.setId(row.getString("id"));
        }
    }

    /**
     * The customer's payments of the batch, all of them or those with the detail serial numbers
     * given.
     */
    public static List<PaymentInfo> find(String customId, String batchSeqId, List<String> detailSeqIds) {
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("custom_id", "=", customId));
        if (batchSeqId != null && !batchSeqId.trim().isEmpty()) {
            filters.add(new QFilter("batch_seq_id", "=", batchSeqId));
        }
        List<PaymentInfo> result = new ArrayList<>(8);
        for (DynamicObject row : BusinessDataServiceHelper.load(PaymentTransFormer.ENTITY, "*", filters.toArray(new QFilter[0]))) {
            PaymentInfo info = PaymentTransFormer.getInstance().packPaymentInfo(row);
            if (detailSeqIds == null || detailSeqIds.isEmpty() || detailSeqIds.contains(info.getDetailSeqId())) {
                result.add(info);
            }
        }
        return result;
    }
}
