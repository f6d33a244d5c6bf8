package kd.ebg.aqap.banks.abc.dc.service.curandfixed.query;

import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.model.CurAndFixedInfo;

/**
 * Routes a current/fixed query to the bank's query of its kind: a call (notice) deposit is found by
 * its notify id with CQRA28, a fixed deposit with CQRA26.
 */
public class CafQueryRoute extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    @Override
    public EBBankCurAndFixedResponse queryCurrentAndFixed(BankCurAndFixedRequest request) {
        CurAndFixedInfo detail = request.getCafInfos().get(0);
        if (detail.isCTA() || detail.isWNB() || "ATC".equalsIgnoreCase(detail.getSubBizType())) {
            return new CQRA28Impl().queryCurrentAndFixed(request);
        }
        return new CQRA26Impl().queryCurrentAndFixed(request);
    }

    @Override
    public String pack(BankCurAndFixedRequest request) {
        return null;
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest request, String response) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
