package kd.ebg.aqap.banks.ccb.ccip.services.payment.authority;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.company.CompanyQueryPayImpl;

/**
 * Result of a reviewed transfer: the bank answers it through the transfer result query
 * P1CMSET36 by the same serial, so this is CompanyQueryPayImpl under its own description.
 */
public class AuthorityQueryPayImpl extends CompanyQueryPayImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("两级复核转账结果查询", "AuthorityQueryPayImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }
}
