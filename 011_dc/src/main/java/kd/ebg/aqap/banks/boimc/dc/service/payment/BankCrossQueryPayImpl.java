package kd.ebg.aqap.banks.boimc.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;

/**
 * Result query of a cross-bank transfer: the bank answers both kinds of transfer through the same
 * trade B2ETrsResultQry, so this is the same-bank query under its own description.
 */
public class BankCrossQueryPayImpl extends BankInnerQueryPayImpl {

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行付款结果查询", "BankCrossQueryPayImpl_0", "ebg-aqap-banks-boimc-dc", new Object[0]);
    }
}
