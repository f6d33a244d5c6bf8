/*
 * Submits one wealth-management product purchase to ICBC's open API and records whether the bank
 * accepted it. doBiz passes straight to buyFinancing. That method fills a PSHSUB request from the
 * single FinancingInfo, sends it through the shared client from GetStore and sets the info's state
 * from the reply. The state it sets is only SUBMITED or UNKNOWN. QryBuyFinancingImpl later finds
 * the instruction by its batch sequence id and the detail number sent here.
 */
package kd.ebg.aqap.banks.icbc.opa.service.financing.buy;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.InvestmentEnterpriseFinancialPshsubmitRequestV1;
import com.icbc.api.response.InvestmentEnterpriseFinancialPshsubmitResponseV1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IBuyFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

import net.sf.json.JSONObject;

/**
 * ICBC 理财产品购买（申购）：金额以分送银行，状态由QryBuyFinancingImpl查询。
 */
public class BuyFinancingImpl extends AbstractFinancingImpl implements IBuyFinancing {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BuyFinancingImpl.class);

    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
        return buyFinancing(request);
    }

    /**
     * Takes exactly one info. A longer list is refused at once, and an empty list fails at get(0)
     * with an IndexOutOfBoundsException, both before anything is sent. The returned response wraps
     * the same request list, with the one info's state changed in place.
     */
    public EBBankFinancingResponse buyFinancing(BankFinancingRequest request) {
        List<FinancingInfo> fInfos = request.getInfos();
        if (fInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("只支持单笔理财购买。", "BuyFinancingImpl_0", "ebg-aqap-banks-icbc-opa"));
        }

        FinancingInfo fInfo = fInfos.get(0);

        //基本服务地址
        String BASE_URL = GetStore.getBaseUrl();
        //接口路由
        String URI = "investment/enterprise/financial/pshsubmit/V1";

        // The base URL comes from GetStore and the route is appended to it as is, so the base URL
        // must end with the slash the route lacks.
        DefaultIcbcClient client = GetStore.getClient();
        try {
            //1.创建具体接口的bizContent构造类
            InvestmentEnterpriseFinancialPshsubmitRequestV1.InvestmentEnterpriseFinancialPshsubmitRequestBizV1 bizContent = new InvestmentEnterpriseFinancialPshsubmitRequestV1.InvestmentEnterpriseFinancialPshsubmitRequestBizV1();
            //2.实例化具体API对应request类,类名称和接口名称对应
            InvestmentEnterpriseFinancialPshsubmitRequestV1 bankRequest = new InvestmentEnterpriseFinancialPshsubmitRequestV1();
            //3.将bizContent对象添加到request对象中
            bankRequest.setBizContent(bizContent);
            //4.需要调用的请求url
            bankRequest.setServiceUrl(BASE_URL + URI);
            Date date = new Date();
            bizContent.setTransCode("PSHSUB");
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            // The request's batch sequence id becomes the packet serial fSeqNo. The status query
            // finds the instruction by sending the info's batch sequence id as QryFSeqNo, so it
            // relies on the two being the same value.
            bizContent.setfSeqNo(request.getBatchSeqId());
            bizContent.setTotalNumber(1);
            bizContent.setAccountNo(fInfo.getAccNo());
            bizContent.setCurrency(fInfo.getCurrency());
            bizContent.setAccountName(fInfo.getAccName());

            List<InvestmentEnterpriseFinancialPshsubmitRequestV1.InvestmentEnterpriseFinancialPshsubmitRequestRdV1> rds = new ArrayList<>(1);
            bizContent.setRd(rds);
            InvestmentEnterpriseFinancialPshsubmitRequestV1.InvestmentEnterpriseFinancialPshsubmitRequestRdV1 rd = new InvestmentEnterpriseFinancialPshsubmitRequestV1.InvestmentEnterpriseFinancialPshsubmitRequestRdV1();
            // The detail business number goes in both iSeqNo and ErpSeq. The status query checks
            // the returned record's sequence number against this number, so changing it on either
            // side breaks the match.
            rd.setiSeqNo(fInfo.getDetailBizNo());
            rd.setProductCode(fInfo.getProductCode());
            rd.setErpSeq(fInfo.getDetailBizNo());
            // The bank takes the amount in fen as a whole number. longValue drops any fractional
            // part of what PackerUtils.getAmount returns.
            rd.setPurchaseAmount(PackerUtils.getAmount(fInfo).longValue());
            rds.add(rd);

            // 调用银行接口
            logger.info("理财产品购买指令提交银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // Each call passes a newly generated sequence alongside the request.
            InvestmentEnterpriseFinancialPshsubmitResponseV1 response = client.execute(bankRequest, Sequence.gen18Sequence());
            logger.info("理财产品购买指令提交银行返回参数:\n" + JSONObject.fromObject(response).toString());

            // A rejected submission is marked UNKNOWN rather than FAIL, with the bank's return
            // code and message in the text. This leaves the final outcome to the status query.
            if (response.isSuccess()) {
                FinancingUtil.setState(fInfo, FinancingState.SUBMITED, ResManager.loadKDString("银行处理中", "BuyFinancingImpl_1", "ebg-aqap-banks-icbc-opa"), response.getReturnMsg(), "");
            } else {
                String retMsg = String.format(ResManager.loadKDString("购买理财出现异常，银行返回码为%1$s,返回信息为%2$s", "BuyFinancingImpl_4", "ebg-aqap-banks-icbc-opa"), response.getReturnCode(), response.getReturnMsg());
                FinancingUtil.setState(fInfo, FinancingState.UNKNOWN, retMsg, "", "");
            }
        } catch (Exception e) {
            // Any exception thrown in the try is logged with its cause and rethrown as a service
            // exception. The info's state is then left as it was, and no response is returned.
            logger.error(e.getMessage());
            if (e.getCause() != null) {
                logger.error(e.getCause().toString());
            }
            throw EBExceiptionUtil.serviceException(e);
        }

        EBBankFinancingResponse ebBankFinancingResponse = new EBBankFinancingResponse();

        ebBankFinancingResponse.setInfos(fInfos);

        return ebBankFinancingResponse;
    }

    /**
     * buyFinancing builds and sends the request through the client itself, so there is no packet
     * text here and null is returned.
     */
    @Override
    public String pack(BankFinancingRequest bankFinancingRequest) {
        return null;
    }

    @Override
    public EBBankFinancingResponse parse(BankFinancingRequest bankFinancingRequest, String data) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "PSHSUB";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("购买理财产品接口。", "BuyFinancingImpl_3", "ebg-aqap-banks-icbc-opa");
    }

    /**
     * Returns false for every request.
     */
    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        return false;
    }


}
