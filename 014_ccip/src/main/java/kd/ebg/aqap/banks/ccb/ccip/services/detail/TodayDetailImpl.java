/*
 * Runs today's detail query with the same paging as the history service; only its code and
 * description differ, and getBizCode stays P1CMSER65 whatever code pack sends.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.IDetail;

/**
 * 当日明细查询: P1CMSER65 for today, page by page.
 */
public class TodayDetailImpl extends CcbDetailSupport implements IDetail {

    @Override
    public String getBizCode() {
        return "P1CMSER65";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("当日明细查询", "TodayDetailImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }
}
