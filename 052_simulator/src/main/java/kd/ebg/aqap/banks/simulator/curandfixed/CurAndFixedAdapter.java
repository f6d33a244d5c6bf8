/*
 * Routes current and fixed deposit conversions for the simulated bank. Five getters each return an
 * implementation class name: current to fixed, fixed to current, current to notice, notice to
 * current, and notice balance withdrawal. All five return TestRoute, so the same canned handler
 * serves every conversion kind.
 */
package kd.ebg.aqap.banks.simulator.curandfixed;

import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCurAndFiexdPretreatImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixedPretreat;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;

public class CurAndFixedAdapter extends AbstractCurAndFiexdPretreatImpl implements ICurAndFixedPretreat {
    @Override
    public String getCurToFixedImplClassName() {
        // Each getter returns a class name rather than an instance. Changing a single getter
        // reroutes only that one conversion kind.
        return TestRoute.class.getName();
    }

    @Override
    public String getFixedToCurImplClassName() {
        return TestRoute.class.getName();
    }

    @Override
    public String getCurToNoticeImplClassName() {
        return TestRoute.class.getName();
    }

    @Override
    public String getNoticeToCurImplClassName() {
        return TestRoute.class.getName();
    }

    @Override
    public String getWithDrawNoticeBalImplClassName() {
        return TestRoute.class.getName();
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest bankCurAndFixedRequest) {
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
