/*
 * Builds and reads the authorization apply request. pack fills the business parameters from the
 * framework request and hands them, together with that request, to CmbcPacker. parse checks the
 * bank response code and, unless it is "false", returns a response carrying the header's extData
 * as the request sequence. No open id is read here; QueryApplyImpl stores it once the status query
 * reports success.
 */
package kd.ebg.aqap.banks.cmbc.opa.services.apply;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.opa.Constants;
import kd.ebg.aqap.banks.cmbc.opa.utils.CMBCBankResponse;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcPacker;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcParser;
import kd.ebg.aqap.banks.cmbc.opa.utils.CmbcRequest;
import kd.ebg.aqap.business.apply.atomic.AbstractApplyImpl;
import kd.ebg.aqap.business.apply.atomic.IApply;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class ApplyImpl extends AbstractApplyImpl implements IApply {

    @Override
    public String pack(BankApplyRequest bankApplyRequest) {
        CmbcRequest request = new CmbcRequest(Constants.METHOD_APPLY);
        Map<String, Object> busiParamMap = new HashMap<>();
        // auth_type is fixed to "1" and the result notification URL is sent empty; ent_cifno
        // carries the request's ID number.
        busiParamMap.put("auth_type", "1");
        busiParamMap.put("ent_cifno", bankApplyRequest.getIDNo());
        busiParamMap.put("acct_no", bankApplyRequest.getAcnt().getAccNo());
        busiParamMap.put("result_inform_url", "");
        request.setBusiParamMap(busiParamMap);
        // Unlike the status query, this call also passes the framework request to the packer.
        return CmbcPacker.prepareParams(request, bankApplyRequest);
    }

    @Override
    public EBBankApplyResponse parse(BankApplyRequest bankApplyRequest, String response) {
        Map<String, Object> responseMap = JSON.parseObject(response, Map.class);
        CMBCBankResponse bankResponse = CmbcParser.getBankResponse(responseMap);
        // Only the exact string "false" counts as failure and is raised as a service exception
        // carrying the bank's message. Any other code, including null, falls through to success.
        if ("false".equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(bankResponse.getResponseMessage());
        }
        // The returned sequence comes from the request header's extData, not from the bank
        // response.
        String reqSeq = bankApplyRequest.getHeader().getExtData();
        EBBankApplyResponse bankApplyResponse = new EBBankApplyResponse(reqSeq);
        return bankApplyResponse;
    }

    @Override
    public String getDeveloper() {
        return "kylin";
    }

    @Override
    public String getBizCode() {
        return "apply";
    }

    @Override
    public String getBizDesc() {
       return ResManager.loadKDString("授权申请", "ApplyImpl_0", "ebg-aqap-banks-cmbc-opa");
    }


}
