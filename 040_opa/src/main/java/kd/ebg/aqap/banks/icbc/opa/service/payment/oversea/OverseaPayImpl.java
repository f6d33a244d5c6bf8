/*
 * Sends one batch of payments to the bank's global cash management submit API in a single call.
 * pay has PayPacker build the request body, sends it through the shared GetStore client and passes
 * the reply to PayParser, which sets each payment's state in place. Errors raised before the send
 * become a service exception. Errors raised during or after the send are stored on the EBContext
 * instead of being thrown.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.oversea;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1;
import com.icbc.api.response.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitResponseV1;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import net.sf.json.JSONObject;

/**
 * 工行全球集中付款
 * <p>
 * 全球集中付款提交:
 * 批量提交,每次限制200条数据
 *
 */
public class OverseaPayImpl extends AbstractPayImpl implements IPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaPayImpl.class);

    /**
     * Batch limit: PayPacker puts the whole batch into one request, so this also bounds the rd
     * list and totalNum.
     */
    @Override
    public int getBatchSize() {
        return 200;
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        final String BASE_URL = GetStore.getBaseUrl();
        final String URI = "mybank/ospay/enterprise/globalcashmanagement/moegglobalpaysubmit/V1";

        DefaultIcbcClient client = GetStore.getClient();
        // The outer try covers only the work before the send: packing, building the request and
        // logging it. Anything thrown here is logged and rethrown as a service exception, and no
        // payment has been sent.
        try {
            MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestBizV1 bizContent = PayPacker.pack(paymentInfos);

            MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1 request = new MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);

            logger.info("工行全球集中付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            // Catches Throwable rather than Exception, so nothing from execute or PayParser.parse
            // escapes. The method then returns normally, and the payments keep whatever states
            // were set so far (none if execute itself failed).
            try {
                MybankOspayEnterpriseGlobalcashmanagementMoegglobalpaysubmitResponseV1 response = client.execute(request);
                logger.info("工行全球集中付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());

                PayParser.parse(paymentInfos, response);
            } catch (Throwable t) {  // 发送后的异常交由上下文记录，状态待查询确认
                EBContext.getContext().setThrowableAfterSend(t);
            }
        } catch (Exception e) {//发送前的异常
            logger.error("pay error :", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        // Wraps the request's own payment infos, whose states PayParser has just set in place.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return null;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String value) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * Same value as the transCode PayPacker puts in the body.
     */
    @Override
    public String getBizCode() {
        return "GLOBALPAY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("全球集中付款", "OverseaPayImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]);
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
