/*
 * Asks the bank for the outcome of submitted payments and writes a success, failure or unconfirmed
 * state onto each PaymentInfo in the request. pack queries one account's transfer orders over the
 * single day of the first payment's submit time, in one page of up to 5000 rows. parse checks the
 * return code, indexes the returned rows by orderFlowNo through getResultFromBank and matches each
 * payment by its bankDetailSeqId. A payment with no matching row keeps whatever state it had
 * before.
 */
package kd.ebg.aqap.banks.glb.dc.services.payment.batch;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBPacker;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBStringUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QryTransferBatchImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QryTransferBatchImpl.class);


    @Override
    public int getBatchSize() {
        return 0;
    }


    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // The first payment alone sets the account and date for the whole query, so every payment
        // in the request is expected to share that account and submit day. An empty list makes
        // get(0) throw.
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);

        Element ebank_root = new Element("ebank");
        JDomUtils.addChild(ebank_root, GLBPacker.getHeadPackerData(getBizCode()));
        // The same day is sent as both beginDate and endDate, so only orders from that day come
        // back.
        String submitTime = paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        logger.info("submitTime2:" + submitTime);
        Element body = new Element("body");
        JDomUtils.addChild(body, "searchPayAccount", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "beginDate", submitTime);
        JDomUtils.addChild(body, "endDate", submitTime);
        // Empty batchNo, orderFlowNo and orderState leave those filters blank, and matching to
        // payments happens later in parse. The query starts at position 0 with up to 5000 rows,
        // and no further page is ever requested.
        JDomUtils.addChild(body, "batchNo", "");
        JDomUtils.addChild(body, "orderFlowNo", "");
        JDomUtils.addChild(body, "turnPageBeginPos", "0");
        JDomUtils.addChild(body, "turnPageShowNum", "5000");
        JDomUtils.addChild(body, "orderState", "");

        JDomUtils.addChild(body, "businessCode", "020104");
        JDomUtils.addChild(ebank_root, body);

        /**
         * head签名+body签名
         */
        String headtosign = JDomUtils.element2StringPlain(ebank_root.getChild("head"), RequestContextUtils.getCharset());
        String bodytosign = JDomUtils.element2StringPlain(ebank_root.getChild("body"), RequestContextUtils.getCharset());
        String reqstMsg = headtosign + bodytosign;
        String sign = GLBPacker.sign(reqstMsg);
        JDomUtils.addChild(ebank_root, "sign", sign);

        sign = JDomUtils.element2StringPlain(ebank_root.getChild("sign"), RequestContextUtils.getCharset());
        // As in the signed form, blanks are stripped from the head-and-body text and the sign
        // element, and both are wrapped in a fixed UTF-8 declaration and an ebank tag.
        String requestXml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><ebank>"
                + GLBStringUtils.replaceBlank(reqstMsg)
                + GLBStringUtils.replaceBlank(sign)
                + "</ebank>";
        logger.info("requestMessage:" + requestXml);
        return requestXml;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseXml) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element ebenk = JDomUtils.string2Root(responseXml, RequestContextUtils.getCharset());
        logger.info("同步返回报文rspStr：" + responseXml);

        Element head = ebenk.getChild("head");
        // Any code other than "000000" throws with retMessage before any payment is touched, so no
        // payment state is updated.
        if (!"000000".equals(head.getChildTextTrim("retCode"))) {
            String errorMsg = String.format(
                    ResManager.loadKDString("历史明细查询失败 :%s。", "QryTransferBatchImpl_4", "ebg-aqap-banks-glb-dc", new Object[0]),
                    head.getChildText("retMessage"));
            logger.info("返回信息：" + responseXml);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }

        Element body = ebenk.getChild("body");
        Element list = JDomUtils.getChildElement(body, "list");
        List<Element> Elements = list.getChildren("row");

        // Maps each orderFlowNo to its state, error code and error message joined by "@_".
        Map<String, String> result = getResultFromBank(Elements);

        for (PaymentInfo paymentInfo : paymentInfos) {
            logger.info("bankDetailSeqId:" + paymentInfo.getBankDetailSeqId());
            String orderFlowNo = paymentInfo.getBankDetailSeqId();

            String resultInfo = result.get(orderFlowNo);
            logger.info("resultInfo:" + resultInfo);
            // A payment with no matching row, or with empty result text, is skipped and keeps its
            // earlier state.
            if (StringUtils.isEmpty(resultInfo)) {
                continue;
            }
            // keep trailing empty parts so an empty errorMessage does not drop errorCode
            String[] resultInfos = resultInfo.split("@_", -1);
            String status = resultInfos[0];

            String errCode = "";
            String errMessage = "";
            // For example, "99@_E01@_" splits into "99", "E01" and "", giving length 3, so the
            // code and message are taken. If the code or message itself contains "@_", more parts
            // result and both stay empty.
            if (resultInfos.length == 3) {
                errCode = resultInfos[1];
                errMessage = resultInfos[2];
            }
            logger.info("status:" + status);
            logger.info("is equals:" + "90".equalsIgnoreCase(status));
            // "90" marks success and is recorded with the status itself as the code. "99" marks
            // failure and carries the bank's error code and message. Any other state, including an
            // empty one, leaves the payment unknown.
            if ("90".equalsIgnoreCase(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "QryTransferBatchImpl_1", "ebg-aqap-banks-glb-dc", new Object[0]), status,
                        ResManager.loadKDString("交易成功", "QryTransferBatchImpl_1", "ebg-aqap-banks-glb-dc", new Object[0]));
            } else if ("99".equalsIgnoreCase(status)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "QryTransferBatchImpl_2", "ebg-aqap-banks-glb-dc", new Object[0]), errCode, errMessage);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易未确认", "QryTransferBatchImpl_3", "ebg-aqap-banks-glb-dc", new Object[0]), errCode, errMessage);
            }

        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * If two rows share an orderFlowNo, the later row replaces the earlier one in the map.
     */
    public static Map<String, String> getResultFromBank(List<Element> elements) {
        Map<String, String> map = new HashMap<>(1);
        for (Element element : elements) {
            String orderFlowNo = JDomUtils.getChildTextTrim(element, "orderFlowNo");
            String orderState = JDomUtils.getChildTextTrim(element, "orderState");
            //90表示交易已完成
            String errorCode = JDomUtils.getChildTextTrim(element, "errorCode");
            String errorMessage = JDomUtils.getChildTextTrim(element, "errorMessage");
            String resultInfo = orderState + "@_" + errorCode + "@_" + errorMessage;
            map.put(orderFlowNo, resultInfo);
        }
        return map;
    }


    public String getDeveloper() {
        return null;
    }

    /**
     * Business code that pack sends in the request head through GLBPacker.getHeadPackerData.
     */
    public String getBizCode() {
        return "CBE020112";
    }

    public String getBizDesc() {
        return null;
    }


}
