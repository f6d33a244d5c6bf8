/*
 * Reuses IndividualQueryPayImpl's packing, parsing, single-payment batch size and message type,
 * and overrides only match, so it claims payments recorded under SingleIndividualPayImpl's class
 * name.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 查询代发其他单笔结果: IndividualQueryPayImpl for the payments SingleIndividualPayImpl sent.
 */
public class SingleIndividualQueryPayImpl extends IndividualQueryPayImpl {

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return SingleIndividualPayImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询代发其他单笔结果", "SingleIndividualQueryPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }
}
