/*
 * Asks the bank for the status of a previously submitted global payment batch. queryPay builds a
 * query body that points at the batch by the first payment's batch sequence id, the same value
 * PayPacker sent as fSeqNo. It sends the query through the shared GetStore client, and
 * QueryPayParser sets each payment's state from the returned rows. Unlike the submit, any
 * exception here, including one from the send, is logged and rethrown as a service exception.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.oversea;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestV1;
import com.icbc.api.response.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

import net.sf.json.JSONObject;

/**
 * 工行全球集中付款
 * <p>
 * 全球集中结果状态查询
 */
public class QueryOverseaPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryOverseaPayImpl.class);

    @Override
    public EBBankPayResponse queryPay(BankPayRequest bankPayRequest) {
        // Only the first payment's batch id is queried, so the request is expected to hold a
        // single batch. An empty list fails at get(0) inside the try and surfaces as a service
        // exception.
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        final String BASE_URL = GetStore.getBaseUrl();
        final String URI = "mybank/ospay/enterprise/globalcashmanagement/moegglobalpayqry/V1";

        DefaultIcbcClient client = GetStore.getClient();
        try {
            MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestBizV1 bizContent = new MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestV1.MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestBizV1();

            MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestV1 request = new MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryRequestV1();

            bizContent.setTransCode("QGLBPAY");   //交易码

            Date date = new Date();
            bizContent.setTranDate(TestDateUtil.getDate()); //交易日期
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));    //交易时间
            bizContent.setLanguage("zh_CN");    //语言类型

            // Each query gets a fresh request id from Sequence, while qryfSeqno below carries the
            // id of the submit being looked up.
            bizContent.setfSeqNo(Sequence.gen18Sequence());  //请求唯一标识

            bizContent.setQryfSeqno(paymentInfos.get(0).getBankBatchSeqID());  //待查询的支付结果流水编号

            request.setServiceUrl(BASE_URL + "/" + URI);
            request.setBizContent(bizContent);

            logger.info("工行全球集中付款指令查询请求参数:\n" + JSONObject.fromObject(request).toString());
            MybankOspayEnterpriseGlobalcashmanagementMoegglobalpayqryResponseV1 response = client.execute(request);
            logger.info("工行全球集中付款指令查询返回参数:\n" + JSONObject.fromObject(response).toString());

            // QueryPayParser updates these PaymentInfo objects in place, and the response returned
            // below wraps the request's payment infos.
            QueryPayParser.parse(paymentInfos, response);
        } catch (Exception e) {
            logger.error("pay error :", e);
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());

    }

    /**
     * Matches OverseaPayImpl's limit of 200 payments.
     */
    @Override
    public int getBatchSize() {
        return 200;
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
     * Same value as the transCode set on the query body.
     */
    @Override
    public String getBizCode() {
        return "QGLBPAY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("全球集中付款指令查询", "QueryOverseaPayImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]);
    }

}
