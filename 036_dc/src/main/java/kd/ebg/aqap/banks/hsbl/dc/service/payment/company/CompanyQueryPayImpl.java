package kd.ebg.aqap.banks.hsbl.dc.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.HsblFrontQueryPayImpl;

/**
 * 境内对公付款结果查询: the status of a ACT/RTGS payment by its paymentReference.
 */
public class CompanyQueryPayImpl extends HsblFrontQueryPayImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("境内对公付款结果查询", "CompanyQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
