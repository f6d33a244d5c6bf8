/*
 * Runs history detail queries through CcbDetailSupport's paging over the request's start and end
 * dates; getBizCode reports P1CMSER65 even when pack sends the treasury code.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;

/**
 * 历史明细查询: P1CMSER65 over the asked dates, page by page.
 */
public class HisDetailImpl extends CcbDetailSupport implements IHisDetail {

    @Override
    public String getBizCode() {
        return "P1CMSER65";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史明细查询", "HisDetailImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }
}
