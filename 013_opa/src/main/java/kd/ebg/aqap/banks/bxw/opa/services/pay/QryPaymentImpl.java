package kd.ebg.aqap.banks.bxw.opa.services.pay;

import com.alibaba.fastjson.JSONObject;
import com.xwbank.sdk.entity.querytransfer.QueryTransferInfo;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bxw.opa.BxwOpaMetaDataImpl;
import kd.ebg.aqap.banks.bxw.opa.services.utils.XWBResponse;
import kd.ebg.aqap.banks.bxw.opa.services.utils.XWUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;

/**
 * 新网银行转账结果查询: the open platform's queryTransfer by merchant order number. order_status
 * S is paid, F failed, P in process.
 */
public class QryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        QueryTransferInfo query = new QueryTransferInfo();
        query.setVersion("1.0");
        query.setAppId(RequestContextUtils.getBankParameterValue(BxwOpaMetaDataImpl.APP_ID));
        query.setMcht_no(RequestContextUtils.getBankParameterValue(BxwOpaMetaDataImpl.CANAL));
        query.setMcht_order_no(paymentInfos.get(0).getBankDetailSeqID());
        XWBResponse response = XWUtil.send(query, EBContext.getContext().getCustomID());
        if (!response.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        setState(paymentInfos, response.getData());
        return new EBBankPayResponse(paymentInfos);
    }

    /** deal_result 0 with order_status S/F/P; any other deal_result leaves the state unknown. */
    static void setState(List<PaymentInfo> paymentInfos, JSONObject data) {
        String dealResult = data == null ? null : data.getString("deal_result");
        String message = data == null ? "" : data.getString("return_message");
        String status = data == null ? null : data.getString("order_status");
        if (!"0".equals(dealResult)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", dealResult, message);
        } else if ("S".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "QryPaymentImpl_0", "ebg-aqap-banks-bxw-opa", new Object[0]), status, message);
        } else if ("F".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "QryPaymentImpl_1", "ebg-aqap-banks-bxw-opa", new Object[0]), status, message);
        } else if ("P".equals(status)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "QryPaymentImpl_2", "ebg-aqap-banks-bxw-opa", new Object[0]), status, message);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", status, message);
        }
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "queryTransfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账结果查询", "QryPaymentImpl_3", "ebg-aqap-banks-bxw-opa", new Object[0]);
    }
}
