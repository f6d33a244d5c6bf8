/*
 * Simulates the bank side of cancelling a current or fixed deposit operation. currentAndFixed
 * echoes the caller's batch sequence ID and marks the first request entry as successful with a
 * fixed bank serial number. It then returns the caller's own list of entries as the response
 * details. pack and parse play no part, so no message is built or read.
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

public class TestCancel extends AbstractCAFImpl implements ICurAndFixed {
    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        return null;
    }

    @Override
    public EBBankCurAndFixedResponse currentAndFixed(BankCurAndFixedRequest request) {
        //业务系统发送过来的
        String batchSeqId = request.getBatchSeqId();
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setBatchSeqId(batchSeqId);
        //业务系统发送过来的
        List<CurAndFixedInfo> cafInfos = request.getCafInfos();
        // Only the first entry is changed, and any further entries are returned untouched. An
        // empty list makes get(0) throw before a response is returned.
        CurAndFixedInfo info = cafInfos.get(0);
        info.setReqNbr("GIDELE");//bank流水号
        // Empty strings fill the three text arguments of CAFUtil.setState that go with the SUCCESS
        // state.
        CAFUtil.setState(info, CurAndFixedState.SUCCESS, "", "", "");

        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }


    @Override
    public int getBatchSize() {
        return 0;
    }

    /**
     * Names this class itself as the cancel-notice handler; TestRoute returns the same name.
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
