/*
 * Queries the status of an earlier authorization apply and, on success, stores the open id the
 * bank returns. pack sends the framework's thirdVoucher as src_req_seq. parse maps a failed call
 * to a FAIL result; otherwise it reads open_id and status from the business part of the response.
 * OpenIDUtil.updateOpenID is called with the customer id, open id and account number only when
 * status equals the SUCCESS code, and that write happens before the result is built. The status
 * string is then mapped through ApplyStatus to the returned status and description.
 */
package kd.ebg.aqap.banks.cmbc.opa.services.apply;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.opa.Constants;
import kd.ebg.aqap.banks.cmbc.opa.utils.ApplyStatus;
import kd.ebg.aqap.banks.cmbc.opa.utils.CMBCBankResponse;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcPacker;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcParser;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcRequest;
import kd.ebg.aqap.banks.cmbc.opa.utils.OpenIDUtil;
import kd.ebg.aqap.business.apply.atomic.AbstractQueryApplyImpl;
import kd.ebg.aqap.business.apply.atomic.IQueryApply;
import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;

public class QueryApplyImpl extends AbstractQueryApplyImpl implements IQueryApply
{

    @Override
    public String pack(BankQueryApplyRequest bankQueryApplyRequest)
    {
        CmbcRequest request=new CmbcRequest(Constants.METHOD_STATUS);
        Map<String,Object> busiParamMap=new HashMap<>();
        busiParamMap.put("src_req_seq",bankQueryApplyRequest.getThirdVoucher());
        request.setBusiParamMap(busiParamMap);
        // Calls the single-argument packer overload, unlike ApplyImpl, so only the method name and
        // src_req_seq go into the request.
        return CmbcPacker.prepareParams(request);
    }

    @Override
    public EBBankQueryApplyResponse parse(BankQueryApplyRequest bankQueryApplyRequest, String response)
    {
        Map<String,Object> responseMap= JSON.parseObject(response,Map.class);
        CMBCBankResponse bankResponse=CmbcParser.getBankResponse(responseMap);
        // Unlike ApplyImpl, a "false" response code is not thrown here. It returns a FAIL status
        // with the bank's message and an empty thirdVoucher.
        if("false".equals(bankResponse.getResponseCode()))
        {
            EBBankQueryApplyResponse result=new EBBankQueryApplyResponse();
            result.setStatus(ApplyStatus.FAIL.getReturnType());
            result.setDesc(bankResponse.getResponseMessage());
            result.setThirdVoucher("");
            return result;
        }
        JSONObject busiJson=JSON.parseObject(bankResponse.getResponseBusi());
        String openId=busiJson.getString("open_id");
        String status=busiJson.getString("status");
        // The SUCCESS status is turned into a string before comparing, so the bank's status text
        // must match its decimal form exactly.
        if(String.valueOf(ApplyStatus.SUCCESS.getStatus()).equals(status))
        {
            OpenIDUtil.updateOpenID(bankQueryApplyRequest.getHeader().getCustomerID(),openId,bankQueryApplyRequest.getAccountNo());
        }
        EBBankQueryApplyResponse result = new EBBankQueryApplyResponse();
        // Every status, successful or not, goes through ApplyStatus.getEnumDesc; the result for an
        // unrecognised status is decided there.
        ApplyStatus applyStatus = ApplyStatus.getEnumDesc(status);
        result.setStatus(applyStatus.getReturnType());
        result.setDesc(applyStatus.getDesc());
        // This path echoes back the request's own thirdVoucher, whereas the failure path above
        // returns an empty one.
        result.setThirdVoucher(bankQueryApplyRequest.getThirdVoucher());
        return result;
    }


    @Override
    public String getBizCode()
    {
        return "status";
    }


    @Override
    public String getBizDesc()
    {
        return ResManager.loadKDString("授权状态查询", "QueryApplyImpl_0", "ebg-aqap-banks-cmbc-opa");
    }

    @Override
    public String getDeveloper()
    {
        return "kylin";
    }



}
