/*
 * Sends ICBC company payments through the bank's open API. pay packs the batch with PayPacker and
 * posts it to the PAYENT V2 service using the shared client from GetStore. PayParser then sets
 * each payment's state from the response. Each batch holds one payment, and status follow-up goes
 * to QueryPayImpl. The string-based pack and parse hooks return null and are not used by pay,
 * which works on SDK request objects.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayPayentRequestV2;
import com.icbc.api.response.MybankEnterprisePayPayentResponseV2;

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

public class PaymentImpl extends AbstractPayImpl implements IPay {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public String getDeveloper() {
        return "jdoe";
    }

    @Override
    public String getBizCode() {
        return "PAYENT";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付指令", "PaymentImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        return null;
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/pay/payent/V2";
        DefaultIcbcClient client = GetStore.getClient();
        try {
            MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestBizV2 bizContent = PayPacker.packer(paymentInfos);
            MybankEnterprisePayPayentRequestV2 req = new MybankEnterprisePayPayentRequestV2();
            // Base URL and path are joined with no separator, so a base URL without a trailing
            // slash would run straight into the path.
            req.setServiceUrl(BASE_URL + URI);
            req.setBizContent(bizContent);
            logger.info("付款提交银行请求参数:\n" + JSONObject.fromObject(req).toString());
            // Once sending starts, any failure is stored on the EBContext through
            // setThrowableAfterSend and is not rethrown. pay still returns the payments, whose
            // state the parser may not have set. Catching Throwable here means the outer handler
            // only sees errors raised before sending, such as packing or building the request.
            try {
                MybankEnterprisePayPayentResponseV2 rsp = client.execute(req);
                logger.info("付款提交银行返回参数:\n" + JSONObject.fromObject(rsp).toString());
                PayParser.parse(paymentInfos, rsp);
            } catch (Throwable e) {
                EBContext.getContext().setThrowableAfterSend(e);
            }
        } catch (Exception ex) {
            logger.error("pay error :", ex);
            throw EBExceiptionUtil.serviceException(ex);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        // The packer can build multi-record requests, but this limits each call to a single
        // payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
