/*
 * Asks ICBC for the outcome of a payment sent earlier, through the QPAYENT V1 service. queryPay
 * has QueryPayPacker build a query keyed by the serial number saved when the payment was sent. It
 * runs the query with the shared GetStore client and passes the response to QueryPayParser to set
 * the payment states.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayQpayentRequestV1;
import com.icbc.api.response.MybankEnterprisePayQpayentResponseV1;

import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import net.sf.json.JSONObject;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public String getDeveloper() {
        return "jdoe";
    }

    @Override
    public String getBizCode() {
        return "QPAYENT";
    }

    @Override
    public String getBizDesc() {
        return null;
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
    public EBBankPayResponse queryPay(BankPayRequest req) {
        PaymentInfo[] paymentInfos = req.getPaymentInfoAsArray();
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/pay/qpayent/V1";
        DefaultIcbcClient client = GetStore.getClient();
        // Unlike PaymentImpl.pay, every failure here is caught and rethrown as a service exception
        // after logging. That includes a missing serial number reported by the packer, a failed
        // execute call and a parser error.
        try {
            MybankEnterprisePayQpayentRequestV1.MybankEnterprisePayQpayentRequestBizV1 bizContent = QueryPayPacker.packer(paymentInfos);
            MybankEnterprisePayQpayentRequestV1 request = new MybankEnterprisePayQpayentRequestV1();
            // As in PaymentImpl, the path is appended straight to the base URL, which therefore
            // needs its trailing slash.
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("同步付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            MybankEnterprisePayQpayentResponseV1 rsp = client.execute(request);
            logger.info("同步付款提交银行返回参数:\n" + JSONObject.fromObject(rsp).toString());
            QueryPayParser.parse(paymentInfos, rsp);
        } catch (Exception e) {
            logger.error("pay error :", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(req.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        // One payment per query, the same as PaymentImpl's batch size of one.
        return 1;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
