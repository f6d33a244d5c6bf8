/*
 * Simulates a status query for current or fixed deposit operations. queryCurrentAndFixed copies
 * the batch sequence ID into a new response and tags the first request entry with a fixed price
 * number. It then marks every entry as successful and returns the request's own list as the
 * details.
 */
package kd.ebg.aqap.banks.simulator.curandfixed;

import java.util.List;

import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;

public class TestQuery extends AbstractQueryCAFImpl implements IQueryCurAndFixed {
    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        return null;
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String data) {
        return null;
    }

    @Override
    public EBBankCurAndFixedResponse queryCurrentAndFixed(BankCurAndFixedRequest request) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        String batchSeqId = request.getBatchSeqId();
        ebBankCurAndFixedResponse.setBatchSeqId(batchSeqId);
        List<CurAndFixedInfo> cafInfos = request.getCafInfos();
        // get(0) needs at least one entry, and an empty list throws here. Only this first entry
        // receives the price number.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        curAndFixedInfo.setPriceNo("here");//返回回来的值收进去
        // This call passes the whole list, so every entry is set to SUCCESS, not just the first
        // one tagged above.
        CAFUtil.setState(cafInfos, CurAndFixedState.SUCCESS, "", "", "");
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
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
