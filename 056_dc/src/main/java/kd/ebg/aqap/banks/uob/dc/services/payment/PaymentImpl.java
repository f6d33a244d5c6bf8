/*
 * Submits one payment to the bank's payment endpoint and records the bank's immediate
 * acknowledgement on its PaymentInfo. doBiz sets the process flag for each stage: packing, signing
 * the header, connecting, sending and receiving, then parsing. parse marks the payment SUBMITED on
 * code 000000 and UNKNOWN otherwise, and defaultQueryClass names QueryPayImpl as the class for
 * later status queries. Only the first PaymentInfo of a request is packed and updated, in line
 * with a batch size of 1, and match accepts only the sub-business type "pay".
 */
package kd.ebg.aqap.banks.uob.dc.services.payment;

import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.services.Api;
import kd.ebg.aqap.banks.uob.dc.utils.UOBUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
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

public class PaymentImpl extends AbstractPayImpl implements IPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);


    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        try {
            EBContext.getContext().setProcessFlag(PROCESS_PACK);
            String requestStr = pack(bankPayRequest);
            EBContext.getContext().setProcessFlag(PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            UOBUtil.setReqHeader(factory, "POST", UOBUtil.generateJWT(requestStr));
            factory.setUri(Api.PAYMENT.getName());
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
            } catch (Throwable e) {
                EBContext.getContext().setThrowableAfterSend(e);
                return null;
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = "";
            // Only the packing and connection stages reach this catch, because later failures are
            // taken by the inner catch. The message is chosen by the recorded stage, and for any
            // other stage it stays empty.
            if (EBContext.getContext().getProcessFlag() == PROCESS_CONNECTION) {
                errorMsg = ResManager.loadKDString("创建付款连接时出现异常。","PaymentImpl_0", "ebg-aqap-banks-uob-dc");
            } else if (PROCESS_PACK == EBContext.getContext().getProcessFlag()) {
                errorMsg = ResManager.loadKDString("打包银行付款请求报文出现异常。", "PaymentImpl_1", "ebg-aqap-banks-uob-dc");
            }
            throw EBExceiptionUtil.payFailException(errorMsg, e);
        }
    }

    public int getBatchSize() {//默认为1，代表可以单笔发送
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    public String getDeveloper() {
        return null;
    }

    /**
     * 生成付款请求报文
     * @param bankPayRequest 付款请求对象
     * @return 返回请求报文
     */
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo info = paymentInfos.get(0);
        JSONObject bodyObj = new JSONObject();
        // The 19-character reference is the tail of batchSeqID followed by bankBatchSeqID. For
        // example, a 25-character batchSeqID with a 4-character bankBatchSeqID is cut from index
        // 25-19+4=10, keeping 15 characters, and 15+4=19. If batchSeqID is too short, the index is
        // negative, substring throws, and the packing-stage message is reported. QueryPayImpl.pack
        // derives the same value.
        String transactionReferece = info.getBatchSeqID().substring(info.getBatchSeqID().length()-19+info.getBankBatchSeqID().length())+info.getBankBatchSeqID();
        bodyObj.put("transactionReference", transactionReferece);
        bodyObj.put("endToEndId", "IBFT 01");
        bodyObj.put("paymentType", "Y");
        bodyObj.put("remittanceInfo", info.getExplanation());

        JSONObject originator = new JSONObject();
        JSONObject receiver = new JSONObject();
        JSONObject amount = new JSONObject();

        JSONObject payObj = new JSONObject();
        payObj.put("accountNumber", info.getAccNo());
        payObj.put("accountCurrency", info.getCurrency());
        payObj.put("accountType", "D");
        originator.put("account", payObj);

        // The receiver's bank code comes from the payee CNAPS field of PaymentInfo, and both
        // accounts use the payment's single currency.
        JSONObject payeeObj = new JSONObject();
        payeeObj.put("accountNumber", info.getIncomeAccNo());
        payeeObj.put("accountCurrency", info.getCurrency());
        payeeObj.put("accountType", "D");
        receiver.put("account", payeeObj);
        receiver.put("accountName", info.getIncomeAccName());
        receiver.put("bankCode", info.getIncomeCnaps());

        amount.put("currency", info.getCurrency());
        amount.put("amount", info.getAmount());

        bodyObj.put("originatorDetails", originator);
        bodyObj.put("receiverDetails", receiver);
        bodyObj.put("paymentAmount", amount);

        String requestBody = bodyObj.toJSONString();
        logger.info("Payload为{}", requestBody);
        return requestBody;

    }

    /**
     * 解析付款响应报文
     * @param bankPayRequest 付款请求对象
     * @param responseString 银行返回的报文
     * @return 返回打包对象
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseString) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);

        JSONObject jsonObject = JSONObject.parseObject(responseString);
        JSONObject txStatus = jsonObject.getJSONObject("transactionStatus");
        // When the transactionStatus object is missing, the payment becomes UNKNOWN with a
        // localized no-result message instead of failing.
        if (txStatus == null) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", "",
                    ResManager.loadKDString("银行未返回交易结果信息。", "PaymentImpl_2", "ebg-aqap-banks-uob-dc"));
        } else {
            String statusCode = txStatus.getString("code");
            String statusDesc = txStatus.getString("description");

            // Code 000000 means only that the bank accepted the payment, so the state is SUBMITED.
            // Every other code, including rejections, is recorded as UNKNOWN with the bank's code
            // and description.
            if ("000000".equalsIgnoreCase(statusCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "",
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

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}
