package kd.ebg.aqap.banks.ccb.ccip.services.curandfixed;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCurAndFiexdPretreatImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixedPretreat;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;

/**
 * Routes each current/fixed business to its message: current to fixed P1CMSDP13, fixed to
 * current P1CMSDP18, current to notice P1CMSDP17, notice to current P1CMSDP20, notice
 * withdrawal P1CMSDP19.
 */
public class CurAndFixedAdapter extends AbstractCurAndFiexdPretreatImpl implements ICurAndFixedPretreat {

    @Override
    public String getCurToFixedImplClassName() {
        return kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.cur2fixed.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getFixedToCurImplClassName() {
        return kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.fixed2cur.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getCurToNoticeImplClassName() {
        return kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.cur2notice.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getNoticeToCurImplClassName() {
        return kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.notice2cur.CurAndFixedImpl.class.getName();
    }

    @Override
    public String getWithDrawNoticeBalImplClassName() {
        return kd.ebg.aqap.banks.ccb.ccip.services.curandfixed.notice2cur.WithDrawNotiiImpl.class.getName();
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest request) {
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
        return ResManager.loadKDString("建行定活互转路由", "CurAndFixedAdapter_0", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }
}
