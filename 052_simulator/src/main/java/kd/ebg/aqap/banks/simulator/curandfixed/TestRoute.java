/*
 * Simulates submitting a current or fixed deposit conversion, and CurAndFixedAdapter routes all
 * five conversion kinds here. currentAndFixed fills the first request entry with a fixed set of
 * rate, interest, term and fixed-account values and echoes the batch sequence ID. It returns the
 * caller's list with that entry in SUBMITED state. getCancelNoticeClassName points to TestCancel.
 */
package kd.ebg.aqap.banks.simulator.curandfixed;

import java.util.List;

import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;

public class TestRoute extends AbstractCAFImpl implements ICurAndFixed {
    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        return null;
    }

    @Override
    public EBBankCurAndFixedResponse currentAndFixed(BankCurAndFixedRequest request) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        //业务系统发送过来的
        String batchSeqId = request.getBatchSeqId();
        ebBankCurAndFixedResponse.setBatchSeqId(batchSeqId);
        //业务系统发送过来的
        List<CurAndFixedInfo> cafInfos = request.getCafInfos();
        // The list must hold at least one entry, or get(0) throws. Only that entry receives the
        // canned values; the rest pass through unchanged.
        CurAndFixedInfo info = cafInfos.get(0);
        info.setReqNbr("GIDELE");
        info.setRate("0.6");
        info.setFixInt("8500");
        info.setRateDate("20220615");
        info.setEndDate("20220715");
        info.setFixTaxInt("2");
        info.setFixedAcntBankNo("9999");
        info.setFixedAccName("Rukawa");
        info.setFixedAccNo("754162382");

        // Unlike TestCancel, which sets SUCCESS with empty strings, this leaves the entry in
        // SUBMITED state and passes three fixed code strings through to CAFUtil.setState.
        CAFUtil.setState(info, CurAndFixedState.SUBMITED, "2", "3", "1");

        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }


    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * This is not an override, and it returns the same TestCancel name as TestCancel's own method.
     */
    public String getCancelNoticeClassName() {
        return TestCancel.class.getName();
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String data) {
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
