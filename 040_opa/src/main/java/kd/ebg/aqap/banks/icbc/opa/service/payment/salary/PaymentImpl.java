/*
 * Submits a salary payment batch to the bank through the bank's API client and records the outcome
 * on the payments. pay packs the batch with PayPacker, sends it to the mesfinstrsubmit service URL
 * and hands the reply to PayParser. PayParser sets the payment states that are returned in the
 * EBBankPayResponse. Status follow-up runs through QueryPayImpl, named as the default query class,
 * while the string-based pack, parse and match methods return fixed values.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1;
import com.icbc.api.response.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.BankBusinessConfig;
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
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);


    @Override
    public String getDeveloper() {
        return "simon";
    }

    @Override
    public String getBizCode() {
        // Matches the TransCode that PayPacker writes into the request body.
        return "PAYPER";
    }


    @Override
    public String getBizDesc() {
        return ResManager.loadKDString(
                "代发工资",
                "PaymentImpl_1",
                "ebg-aqap-banks-icbc-opa"
        );
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/salary/financialoffice/mesfinstrsubmit/V1";

        // The client and base URL are fetched from GetStore on each call; the service URL is that
        // base plus the submission path.
        DefaultIcbcClient client = GetStore.getClient();
        try {
            //构建参数内容
            MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1 bizContent = PayPacker.packer(paymentInfos);
            MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1 request = new MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);



            logger.info("付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            // Failures while sending or parsing are kept apart from packing failures. They are
            // stored on the EBContext through setThrowableAfterSend and not rethrown, so pay still
            // returns the payments with whatever state they hold.
            try {
                MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1 response = client.execute(request);
                logger.info("付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());
                PayParser.parse(paymentInfos, response);
            } catch (Throwable t) {
                EBContext.getContext().setThrowableAfterSend(t);
            }

        } catch (Exception e) {
            logger.error("pay error :", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        // Comes from configuration; a configured size above 200 lets a batch reach the size at
        // which PayPacker zips the content.
        return BankBusinessConfig.getBatchSize();
    }


    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
