package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontQueryPayImpl;

/**
 * 支票付款结果查询: the status of a CHQ payment by its paymentReference.
 */
public class CheckQueryPayImpl extends HsblFrontQueryPayImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支票付款结果查询", "CheckQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
