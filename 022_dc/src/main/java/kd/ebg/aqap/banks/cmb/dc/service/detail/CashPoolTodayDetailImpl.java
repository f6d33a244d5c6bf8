package kd.ebg.aqap.banks.cmb.dc.service.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 子公司现金池当日交易查询: today's transactions of a cash pool account, the same query
 * (SDKNTCASTRS) as its history, for the request's dates.
 */
public class CashPoolTodayDetailImpl extends CashPoolHisDetailImpl implements IDetail {

    @Override
    public boolean match(BankDetailRequest request) {
        return !StringUtils.isEmpty(BankBusinessConfig.getCRSCOD(request.getAcnt().getAccNo()));
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("子公司现金池当日交易查询", "CashPoolTodayDetailImpl_0", "ebg-aqap-banks-cmb-dc");
    }
}
