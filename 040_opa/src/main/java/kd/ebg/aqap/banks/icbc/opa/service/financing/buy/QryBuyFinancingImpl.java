/*
 * Asks ICBC's open API for the status of one earlier wealth-management purchase and turns the
 * answer into the info's state. doBiz passes to queryBuyFinancing, which sends a QPSH query naming
 * the purchase instruction by the info's batch sequence id. It then checks that the returned
 * record is the expected detail and maps its result code through PackerUtils.staMap. Code 7 means
 * success, codes 0, 1, 2, 3, 4 and 9 stay submitted, and any other code in staMap is a failure. An
 * unknown code or a mismatched record raises a service exception.
 */
package kd.ebg.aqap.banks.icbc.opa.service.financing.buy;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.InvestmentEnterpriseFinancialQpshqryRequestV1;
import com.icbc.api.response.InvestmentEnterpriseFinancialQpshqryResponseV1;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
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
 * ICBC 理财产品购买指令查询
 */
public class QryBuyFinancingImpl extends AbstractFinancingImpl implements IQueryBuyFinancing {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QryBuyFinancingImpl.class);

    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
        return queryBuyFinancing(request);
    }

    /**
     * Accepts one info only, and an empty list fails at get(0) before any call. When the bank
     * reports no success, no branch sets a state, so the info keeps whatever state it had and is
     * returned unchanged.
     */
    public EBBankFinancingResponse queryBuyFinancing(BankFinancingRequest request) {
        List<FinancingInfo> fInfos = request.getInfos();
        if (fInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("只支持单笔理财赎回。", "QryBuyFinancingImpl_0", "ebg-aqap-banks-icbc-opa"));
        }

        FinancingInfo fInfo = fInfos.get(0);

        //基本服务地址
        String BASE_URL = GetStore.getBaseUrl();
        //接口路由
        String URI = "investment/enterprise/financial/qpshqry/V1";

        // This uses the same client and base URL source as the purchase, so both calls go to the
        // same service.
        DefaultIcbcClient client = GetStore.getClient();
        try {
            //1.创建具体接口的bizContent构造类
            InvestmentEnterpriseFinancialQpshqryRequestV1.InvestmentEnterpriseFinancialQpshqryRequestBizV1 bizContent = new InvestmentEnterpriseFinancialQpshqryRequestV1.InvestmentEnterpriseFinancialQpshqryRequestBizV1();
            //2.实例化具体API对应request类,类名称和接口名称对应
            InvestmentEnterpriseFinancialQpshqryRequestV1 bankRequest = new InvestmentEnterpriseFinancialQpshqryRequestV1();
            //3.将bizContent对象添加到request对象中
            bankRequest.setBizContent(bizContent);
            //4.需要调用的请求url
            bankRequest.setServiceUrl(BASE_URL + URI);
            Date date = new Date();
            bizContent.setTransCode("QPSH");
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            // Each query gets a new serial of its own. The instruction being looked up goes in
            // QryFSeqNo, which the purchase submission sent as its fSeqNo.
            bizContent.setfSeqNo(Sequence.genSequence());
            // The batch sequence id names the purchase instruction being queried.
            bizContent.setQryFSeqNo(fInfo.getBatchSeqId());

            // 调用银行接口
            logger.info("理财产品购买指令查询银行请求参数:\n" + JSONObject.fromObject(bankRequest).toString());
            // Unlike the purchase submission, no extra sequence is passed to execute.
            InvestmentEnterpriseFinancialQpshqryResponseV1  response = client.execute(bankRequest);
            logger.info("理财产品购买指令查询银行返回参数:\n" + JSONObject.fromObject(response).toString());

            if (response.isSuccess()) {
                // Only the first returned record is read. An empty record list throws
                // IndexOutOfBoundsException, which the catch below turns into a service exception.
                InvestmentEnterpriseFinancialQpshqryResponseV1.InvestmentEnterpriseFinancialQpshqryResponseRdV1 rd = response.getRd().get(0);
                // The record must carry the detail business number the purchase sent as iSeqNo,
                // compared without regard to case. A null sequence number raises
                // NullPointerException here, which is also rewrapped below.
                if (!rd.getiSequenceNo().equalsIgnoreCase(fInfo.getDetailBizNo())) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的信息与期望不符。", "QryBuyFinancingImpl_1", "ebg-aqap-banks-icbc-opa"));
                }
                String result = rd.getResult();
                // Codes missing from staMap are refused rather than guessed, so a result code the
                // map lacks surfaces as an error instead of an arbitrary state.
                if (!PackerUtils.staMap.containsKey(result)) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回了未知的结果码%s。", "QryBuyFinancingImpl_4", "ebg-aqap-banks-icbc-opa"), result));
                }
                // Example: result "7" sets SUCCESS with an empty message, and result "2" sets
                // SUBMITED with staMap's text for "2". A code such as "8", if staMap holds it,
                // falls through to FAIL.
                if ("7".equalsIgnoreCase(result)){
                    FinancingUtil.setState(fInfo, FinancingState.SUCCESS, "" , result, rd.getiReturnMsg());
                }else if ("0".equalsIgnoreCase(result) || "1".equalsIgnoreCase(result)
                        || "2".equalsIgnoreCase(result) || "3".equalsIgnoreCase(result)
                        || "4".equalsIgnoreCase(result) || "9".equalsIgnoreCase(result)) {
                    FinancingUtil.setState(fInfo, FinancingState.SUBMITED, PackerUtils.staMap.get(result), result, rd.getiReturnMsg());
                } else {
                    FinancingUtil.setState(fInfo, FinancingState.FAIL, PackerUtils.staMap.get(result), result, rd.getiReturnMsg());
                }
            }

        } catch (Exception e) {
            // Every exception inside the try is logged with its cause and rethrown wrapped,
            // including the mismatch and unknown-code errors thrown above. States are set only as
            // the last step, so the info's state is left untouched.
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
     * queryBuyFinancing builds and sends the query through the client itself, so there is no
     * packet text here and null is returned.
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
        return "QPSH";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("购买理财产品查询", "QryBuyFinancingImpl_3", "ebg-aqap-banks-icbc-opa");
    }

    /**
     * Returns false for every request.
     */
    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        return false;
    }
}
