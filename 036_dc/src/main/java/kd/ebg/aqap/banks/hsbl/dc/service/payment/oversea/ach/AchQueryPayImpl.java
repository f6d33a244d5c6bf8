package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontQueryPayImpl;

/**
 * ACH付款结果查询: the status of a ACH payment by its paymentReference.
 */
public class AchQueryPayImpl extends HsblFrontQueryPayImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("ACH付款结果查询", "AchQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
