/*
 * Asks the bank for the status of one payment sent earlier by PaymentImpl and writes the answer
 * onto its PaymentInfo. doBiz follows the same pack, sign, connect, send and parse sequence as the
 * payment, but it sets GET in the header and targets the query endpoint. pack rebuilds the same
 * 19-character transactionReference along with the insert date, the payee account and the amount.
 * parse sets SUCCESS on code 000000 and UNKNOWN otherwise. Any exception at any stage is thrown as
 * a service exception with a localized query-failure message.
 */
package kd.ebg.aqap.banks.uob.dc.services.payment;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.services.Api;
import kd.ebg.aqap.banks.uob.dc.utils.UOBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);


    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(bankPayRequest);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            // The header method is GET, yet send still writes the JSON body to the connection.
            UOBUtil.setReqHeader(factory, "GET", UOBUtil.generateJWT(requestStr));
            factory.setUri(Api.QUERY_PAYMENT.getName());
            IConnection connection = getConnection(factory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTED);
            try (OutputStream outputStream = getOutputStream(connection)) {
                send(outputStream, requestStr);
                try (InputStream inputStream = getInputStream(connection)) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(PROCESS_PARSE);
                    return parse(bankPayRequest, responseStr);
                }
            }
        } catch (Exception e) {
            // Unlike PaymentImpl, there is no separate handling after sending: every failure,
            // including a parse failure, is thrown.
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("查询付款出现异常。", "QueryPayImpl_0", "ebg-aqap-banks-uob-dc");
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }
    }

    public int getBatchSize() {
        return 0;
    }

    public String getDeveloper() {
        return null;
    }

    /**
     * 生成查询请求报文
     *
     * @param bankPayRequest 付款请求对象
     * @return 返回请求报文
     */
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo info = paymentInfos.get(0);
        JSONObject bodyObj = new JSONObject();
        JSONObject transactionObj = new JSONObject();
        // This must stay identical to the derivation in PaymentImpl.pack, or the query names a
        // different reference; an index that is too short throws here in the same way.
        String transactionReferece = info.getBatchSeqID().substring(info.getBatchSeqID().length()-19+info.getBankBatchSeqID().length())+info.getBankBatchSeqID();
        transactionObj.put("transactionReference", transactionReferece);
        LocalDateTime insertTime = info.getInsertTime();
        // The date comes from the PaymentInfo's insert time in ddMMyyyy form; a null insert time
        // throws a NullPointerException, which doBiz wraps.
        String transactionDate = insertTime.format(DateTimeFormatter.ofPattern("ddMMyyyy"));
        transactionObj.put("transactionDate", transactionDate);
        JSONObject payeeObj = new JSONObject();
        // The account sent here is the payee's (income) account, whereas the payment body sent the
        // payer's account as originator.
        payeeObj.put("accountNumber", info.getIncomeAccNo());
        payeeObj.put("accountCurrency", info.getCurrency());
        payeeObj.put("accountType", "D");
        transactionObj.put("account", payeeObj);

        JSONObject paymentAmount = new JSONObject();
        paymentAmount.put("currency", info.getCurrency());
        paymentAmount.put("amount", info.getAmount());
        transactionObj.put("paymentAmount", paymentAmount);

        bodyObj.put("transaction", transactionObj);

        String requestBody = bodyObj.toJSONString();
        logger.info("Payload为{}", requestBody);
        return requestBody;
    }

    /**
     * 解析响应报文
     *
     * @param bankPayRequest 付款请求对象
     * @param responseString 银行返回的报文
     * @return 返回打包对象
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseString) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);

        JSONObject jsonObject = JSONObject.parseObject(responseString);
        JSONObject txStatus = jsonObject.getJSONObject("transactionStatus");
        if (txStatus == null) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", "",
                    ResManager.loadKDString("银行未返回交易结果信息。", "QueryPayImpl_1", "ebg-aqap-banks-uob-dc"));
        } else {
            String statusCode = txStatus.getString("code");
            String statusDesc = txStatus.getString("description");

            // The same 000000 code that gave SUBMITED at submission means SUCCESS here. Any other
            // code, or a missing status, leaves the payment UNKNOWN with the bank's code and
            // description.
            if ("000000".equalsIgnoreCase(statusCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "",
                        statusCode, statusDesc);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "",
                        statusCode, statusDesc);
            }
        }
        return new EBBankPayResponse(paymentInfos);

    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }


}
