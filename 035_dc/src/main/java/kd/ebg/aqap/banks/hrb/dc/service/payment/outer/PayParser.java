/*
 * Parses the bank's payment reply and records one resulting state on every payment in the list.
 * The reply is split on "|" into a result code and a message. A code other than the success code
 * is logged and thrown as a service exception. Otherwise the XML after "#" is read down through
 * opRep and opResult, and its orderState selects a submitted, failed or unknown state for all
 * payments at once.
 */
package kd.ebg.aqap.banks.hrb.dc.service.payment.outer;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    /**
     * Compared case-insensitively against the first "|"-separated field of the reply.
     */
    private static final String SUCCESS_CODE = "0000000";

    public void parsePay(List<PaymentInfo> paymentInfos, String resp) throws EBServiceException {
        logger.info("哈尔滨银行返回结果：" + resp);

        // 返回格式：结果码 + "|" + 信息，成功时 "#" 之后为 xml 报文
        String[] result = resp.split("\\|");
        String reCode = result[0];

        if (!reCode.equalsIgnoreCase(SUCCESS_CODE)) {
            logger.error("付款失败：" + result[1]);
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("付款失败：%s。", "PayParser_2",
                            "ebg-aqap-banks-hrb-dc", new Object[0]), resp));
        } else {
            // Keeps only the text between the first and second "#". For example,
            // "0000000|ok#<xml/>" yields "<xml/>".
            String xml = resp.split("#")[1];
            Element root = JDomUtils.string2Root(xml, RequestContextUtils.getCharset());
            Element opRep = JDomUtils.getChildElementNotNull(root, "opRep");
            Element opResult = JDomUtils.getChildElementNotNull(opRep, "opResult");
            String orderState = JDomUtils.getChildText(opResult, "orderState");
            String responseResult = JDomUtils.getChildText(opResult, "responseResult");
            logger.info("交易返回结果：" + orderState);
            // "90" maps to SUBMITED with a localized "processing" message, and "99" maps to FAIL
            // with the bank's responseResult text. Any other value goes to UNKNOWN, and so does a
            // null orderState, because equalsIgnoreCase(null) returns false.
            if ("90".equalsIgnoreCase(orderState)) {
                logger.info("设置付款状态：SUBMITED");
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "PayParser_1",
                                "ebg-aqap-banks-hrb-dc", new Object[0]),
                        orderState, PaymentState.SUBMITED.getCnName());
            } else if ("99".equalsIgnoreCase(orderState)) {
                logger.info("设置付款状态：FAIL");
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        responseResult, orderState, responseResult);
            } else {
                logger.info("设置付款状态：UNKNOWN");
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        responseResult, orderState, responseResult);
            }
        }
    }
}
