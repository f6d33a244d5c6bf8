package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontQueryPayImpl;

/**
 * PP付款结果查询: the status of a PP payment by its paymentReference.
 */
public class PPQueryPayImpl extends HsblFrontQueryPayImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("PP付款结果查询", "PPQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
