package kd.ebg.aqap.banks.hsbl.dc.service.payment.border;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontQueryPayImpl;

/**
 * 跨境付款结果查询: the status of a TT payment by its paymentReference.
 */
public class BorderQueryPayImpl extends HsblFrontQueryPayImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨境付款结果查询", "BorderQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
