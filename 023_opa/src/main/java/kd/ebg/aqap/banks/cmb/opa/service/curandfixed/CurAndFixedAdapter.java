package kd.ebg.aqap.banks.cmb.opa.service.curandfixed;

import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCurAndFiexdPretreatImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixedPretreat;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;

/**
 * Maps each current/fixed direction to its class: current to fixed (SDKNTCTFOPR) and fixed to
 * current (NTFTCOPR). Both classes share the simple name CurAndFixedImpl, so both are fully
 * qualified. Notice deposits are not offered by this bank version.
 */
public class CurAndFixedAdapter extends AbstractCurAndFiexdPretreatImpl implements ICurAndFixedPretreat {

    @Override
    public String getCurToFixedImplClassName() {
        return kd.ebg.aqap.banks.cmb.opa.service.curandfixed.cur2fixed.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getFixedToCurImplClassName() {
        return kd.ebg.aqap.banks.cmb.opa.service.curandfixed.fixed2cur.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getCurToNoticeImplClassName() {
        return null;
    }

    @Override
    public String getNoticeToCurImplClassName() {
        return null;
    }

    @Override
    public String getWithDrawNoticeBalImplClassName() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest bankCurAndFixedRequest) {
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
