package kd.ebg.aqap.banks.bxw.opa.services.pay;

import com.alibaba.fastjson.JSONObject;
import com.xwbank.sdk.entity.transfer.TransferInfo;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bxw.opa.BxwOpaMetaDataImpl;
import kd.ebg.aqap.banks.bxw.opa.services.utils.XWBResponse;
import kd.ebg.aqap.banks.bxw.opa.services.utils.XWUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 新网银行转账: the open platform's transfer, one payment per request, under the payment's bank
 * detail serial as merchant order number (QryPaymentImpl asks by the same number).
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo info = paymentInfos.get(0);
        TransferInfo transfer = new TransferInfo();
        transfer.setVersion("1.0");
        transfer.setAppId(RequestContextUtils.getBankParameterValue(BxwOpaMetaDataImpl.APP_ID));
        transfer.setMcht_no(RequestContextUtils.getBankParameterValue(BxwOpaMetaDataImpl.CANAL));
        transfer.setMcht_order_no(info.getBankDetailSeqID());
        transfer.setOut_acct_no(info.getAccNo());
        transfer.setOut_acct_name(info.getAccName());
        transfer.setIn_acct_no(info.getIncomeAccNo());
        transfer.setIn_acct_name(info.getIncomeAccName());
        transfer.setIn_bank_no(StringUtils.isEmpty(info.getIncomeCnaps()) ? "" : info.getIncomeCnaps());
        transfer.setIn_bank_name(StringUtils.isEmpty(info.getIncomeBankName()) ? "" : info.getIncomeBankName());
        transfer.setAmount(info.getAmount().toPlainString());
        transfer.setCurrency(info.getCurrency());
        transfer.setRemark(StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation());
        XWBResponse response;
        try {
            response = XWUtil.send(transfer, EBContext.getContext().getCustomID());
        } catch (Exception e) {
            // Sent or not is not known: the query decides.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", e.getMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        if (!response.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        QryPaymentImpl.setState(paymentInfos, response.getData());
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryPaymentImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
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
        return "transfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账支付", "PaymentImpl_0", "ebg-aqap-banks-bxw-opa", new Object[0]);
    }
}
