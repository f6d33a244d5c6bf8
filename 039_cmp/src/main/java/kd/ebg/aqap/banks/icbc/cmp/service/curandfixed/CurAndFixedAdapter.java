/*
 * Maps each kind of deposit conversion to the class name of the ICBC CMP implementation that
 * handles it. Current-to-fixed, fixed-to-current, current-to-notice and notice withdrawal each
 * name a CurAndFixedImpl from its own package, and notice-to-current returns null. The remaining
 * overrides return null and hold no logic, so the adapter only routes by class name.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed;

import kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.cur2fixed.CurAndFixedImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCurAndFiexdPretreatImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixedPretreat;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;

public class CurAndFixedAdapter extends AbstractCurAndFiexdPretreatImpl implements ICurAndFixedPretreat {

    @Override
    public String getCurToFixedImplClassName() {
        return CurAndFixedImpl.class.getName();
    }

    @Override
    public String getFixedToCurImplClassName() {
        // These classes share the simple name CurAndFixedImpl with the imported cur2fixed class,
        // so they are written with their full package names to tell them apart.
        return kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.fixed2cur.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getCurToNoticeImplClassName() {
        return kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.cur2notice.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getNoticeToCurImplClassName() {
        return null;
    }

    @Override
    public String getWithDrawNoticeBalImplClassName() {
        // The withdrawal of a notice balance is routed to the class in the notice2cur package.
        return kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.notice2cur.CurAndFixedImpl.class.getName();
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
