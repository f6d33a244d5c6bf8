/*
 * Reads the bank's reply to a transfer status query and sets a payment state on each PaymentInfo.
 * parseQueryPay rejects any reply whose head retCode is not 000000. getResultFromBank then turns
 * each row under body/list into a map from orderFlowNo to orderState. Each payment is looked up by
 * its own orderFlowNo system field, the value the query packer sends. Its state, together with the
 * raw bank status, is written through EBGBusinessUtils.
 */
package kd.ebg.aqap.banks.glb.dc.services.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class GLBTransforQueryParser {
    private static EBGLogger logger=EBGLogger.getInstance().getLogger(GLBTransforQueryParser.class);

    public static void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) {
        Element ebenk = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element head = ebenk.getChild("head");
        // On any other retCode the bank's retMessage is put into the localized error text, and no
        // payment is updated.
        if (!"000000".equals(head.getChildTextTrim("retCode"))){
            String errorMsg= String.format(ResManager.loadKDString("同步付款状态异常，银行返回:%s",
                    "GLBTransforQueryParser_4",
                    "ebg-aqap-banks-glb-dc", new Object[0]),
                    head.getChildText("retMessage"));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element body=ebenk.getChild("body");
        Element list=JDomUtils.getChildElement(body,"list");
        List<Element> Elements=list.getChildren("row");
        // Payments and reply rows are matched only by flow number, not by position, so rows for
        // orders not in the array are ignored.
        Map<String,String> result=getResultFromBank(Elements);
        for (PaymentInfo paymentInfo : paymentInfos) {
            String key=PaymentInfoSysFiled.get(paymentInfo, "orderFlowNo");
            if(!StringUtils.isEmpty(key)){//流水号不为空，才进行状态比较
                // When the reply has no row for this flow number, status is null. Each
                // equalsIgnoreCase below is called on a constant, so all of them return false and
                // the payment falls through to UNKNOWN with a null status.
                String status=result.get(key);
                // Only 90 means success, while 99, 91, 71 and 92 mean failure. For example, a row
                // with orderState 71 sets FAIL with status 71, and any other value such as 80 sets
                // UNKNOWN.
                if ("90".equalsIgnoreCase(status)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS
                            , ResManager.loadKDString("交易成功",
                                    "GLBTransforQueryParser_1",
                                    "ebg-aqap-banks-glb-dc", new Object[0]),
                            status,
                            ResManager.loadKDString("交易成功",
                                    "GLBTransforQueryParser_1",
                                    "ebg-aqap-banks-glb-dc", new Object[0]));
                } else if ("99".equalsIgnoreCase(status)||
                        "91".equalsIgnoreCase(status)||
                        "71".equalsIgnoreCase(status)||
                        "92".equalsIgnoreCase(status)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL
                            , ResManager.loadKDString("交易失败",
                                    "GLBTransforQueryParser_2",
                                    "ebg-aqap-banks-glb-dc", new Object[0]),
                            status,
                            ResManager.loadKDString("交易失败",
                                    "GLBTransforQueryParser_2",
                                    "ebg-aqap-banks-glb-dc", new Object[0]));
                } else {//非成功或失败状态，视为未确认
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN
                            , ResManager.loadKDString("交易未确认",
                                    "GLBTransforQueryParser_3",
                                    "ebg-aqap-banks-glb-dc", new Object[0]),
                            status,
                            ResManager.loadKDString("交易未确认",
                                    "GLBTransforQueryParser_3",
                                    "ebg-aqap-banks-glb-dc", new Object[0]));
                }
            }else{//流水号为空，状态未确认
                // A payment without a flow number cannot be matched to a row, so it is set to
                // UNKNOWN with an empty bank status rather than left unchanged.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN
                        , ResManager.loadKDString("交易未确认",
                                "GLBTransforQueryParser_3",
                                "ebg-aqap-banks-glb-dc", new Object[0]),
                        "",
                        ResManager.loadKDString("交易未确认",
                                "GLBTransforQueryParser_3",
                                "ebg-aqap-banks-glb-dc", new Object[0]));
            }
        }
    }

    /**
     * If two rows carry the same orderFlowNo, the later row overwrites the earlier one, so the
     * last occurrence wins. An empty list yields an empty map, and every payment that has a flow
     * number then becomes UNKNOWN.
     */
    public static Map<String,String> getResultFromBank(List<Element> elements) {
        Map<String,String> map=new HashMap<String, String>(1);
        for (Element element : elements) {
            String orderFlowNo= JDomUtils.getChildTextTrim(element,"orderFlowNo");
            String orderState= JDomUtils.getChildTextTrim(element,"orderState");
            map.put(orderFlowNo,orderState);
        }
        return map;
    }

}
