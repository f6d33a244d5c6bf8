/*
 * Asks the bank for the outcome of a salary batch submitted by PaymentImpl and updates each
 * payment's state. queryPay builds the request with QueryPayPacker, which needs the serial_no
 * stored by PayParser, and posts it to the mesfinstrqry service URL. It then lets QueryPayParser
 * set the per-payment states before returning the same payments.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1;
import com.icbc.api.response.MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1;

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
        return "simon";
    }

    @Override
    public String getBizCode() {
        // Matches the TransCode that QueryPayPacker writes into the request body.
        return "QPAYPER";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public EBBankPayResponse queryPay(BankPayRequest req) {
        PaymentInfo[] paymentInfos = req.getPaymentInfoAsArray();
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/salary/financialoffice/mesfinstrqry/V1";
        DefaultIcbcClient client = GetStore.getClient();

        // Unlike pay, sending and parsing share this one try block. Any exception here is logged
        // and rethrown through serviceException, including the unknown-payment exception
        // QueryPayPacker raises for a missing serial_no, so no response is returned in that case.
        try {
            //构建参数内容
            MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1 bizContent = QueryPayPacker.packer(paymentInfos);
            MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1 request = new MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("同步付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1 response = client.execute(request);
            logger.info("同步付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());
            QueryPayParser.parse(paymentInfos, response);

        } catch (Exception e) {
            logger.error("pay error :", e);
            throw EBExceiptionUtil.serviceException(e);
        }

        return new EBBankPayResponse(req.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        // Fixed at 200, which is also the largest batch PayPacker sends without zipping.
        return 200;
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
