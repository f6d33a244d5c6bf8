/*
 * Turns the bank's XML replies to payment submissions into a state on each PaymentInfo. Each
 * public method parses the reply with the context charset and reads the header through
 * CMB_DC_Parser.parseINFO. It then branches on the header code: "0", one of the codes -2 to -8
 * (failure), or anything else (UNKNOWN). For ordinary and agent payments of at most 30 items,
 * parsePayRd matches each body record to a payment and stores the bank's REQNBR under "REQNUBR".
 * CMB_DC_QueryPayPacker later reads that key when it builds detail and batch queries.
 */
package kd.ebg.aqap.banks.cmb.dc.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.constants.CMBRequestState;
import kd.ebg.aqap.banks.cmb.dc.constants.CMBReturnFlgState;
import kd.ebg.aqap.banks.cmb.dc.service.payment.PaymentUtil;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CMB_DC_PayParser {

    /**
     * Drives the list of body records, not the list of payments. A payment that has no record
     * keeps whatever state it already had, and a record whose YURREF matches no payment is
     * skipped.
     */
    private static void parsePayRd(List<PaymentInfo> paymentInfos, List<Element> ntqpayrqzs) {

        for (int i = 0; i < ntqpayrqzs.size(); i++) {
            Element ntqpayrqz = ntqpayrqzs.get(i);
            String reqnbr = ntqpayrqz.getChildTextTrim("REQNBR");
            String yurref = ntqpayrqz.getChildTextTrim("YURREF");
            String reqsts = ntqpayrqz.getChildTextTrim("REQSTS");
            String rtnflg = ntqpayrqz.getChildTextTrim("RTNFLG");
            String errcod = ntqpayrqz.getChildTextTrim("ERRCOD");
            String errtxt = ntqpayrqz.getChildTextTrim("ERRTXT");

            // The payment is found by the sequence id that PaymentUtil takes out of YURREF; a null
            // result skips the record entirely.
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, PaymentUtil.getSeqIdFromYurref(yurref));
            if (null != paymentInfo) {
                // Storing REQNBR comes first, so it is saved whatever state the record leads to.
                PaymentInfoSysFiled.set(paymentInfo, "REQNUBR", reqnbr);
                /**
                 * REQSTS	申请状态(FIN表示交易终止，此时可以查RTNFLG)
                 * RTNFLG	交易返回标志 (F、R表示交易失败)
                 */
                if ("FIN".equalsIgnoreCase(reqsts)) {
                    // "F" matches in any case but "R" only in upper case. Any other flag,
                    // including an empty one, goes to the SUBMITED branch below.
                    if ("F".equalsIgnoreCase(rtnflg) || "R".equals(rtnflg)) {
                        // The failure text comes from the resource bundle, and the bank's ERRCOD
                        // and ERRTXT are kept as code and message.
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                                ResManager.loadKDString("交易失败","CMB_DC_PayParser_0","ebg-aqap-banks-cmb-dc",new Object[0]),
                                errcod, errtxt);
                    } else {
                        // A finished record that is not a failure is still only SUBMITED; the flag
                        // is kept as code and its text is looked up in CMBReturnFlgState.flagMaps.
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "",
                                rtnflg,
                                CMBReturnFlgState.flagMaps.get(rtnflg));
                    }
                } else { // 包含REQSTS为空的情况
                    // REQSTS
                    // 申请状态(FIN表示交易终止)
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "",
                            reqsts,
                            CMBRequestState.reqstsMap.get(reqsts));
                }
            }
        }
    }

    /**
     * Handles replies whose records sit under NTQPAYRQZ. A header code of "0" means the request
     * was accepted; the body records then give each payment's state.
     */
    public static void parsePay(List<PaymentInfo> paymentInfos, String retMessage) {
        EBContext context = EBContext.getContext();

        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMessage, encoding);
        // HEADER
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
        // BODY
        List<Element> ntqpayrqzs = root.getChildren("NTQPAYRQZ");
        if ("0".equalsIgnoreCase(headRsp.getResponseCode())) {

            // With 31 or more payments the body is not read: every payment becomes SUBMITED with
            // the header code "0" and its message.
            if (paymentInfos.size() <= 30) {
                parsePayRd(paymentInfos, ntqpayrqzs);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos,
                        PaymentState.SUBMITED, "", headRsp.getResponseCode(),
                        headRsp.getResponseMessage());
            }

        } else if (isRetCodeMeanFail(headRsp.getResponseCode())) {
            // 全局问题
            EBGBusinessUtils.setPaymentState(paymentInfos,
                    PaymentState.FAIL, "", headRsp.getResponseCode(),
                    headRsp.getResponseMessage());
        } else {
            // 全局中立问题
            EBGBusinessUtils.setPaymentState(paymentInfos,
                    PaymentState.UNKNOWN, "", headRsp.getResponseCode(),
                    headRsp.getResponseMessage());
        }
    }

    /**
     * Same flow as parsePay, but the body records are read from NTAGPRTNZ elements.
     */
    public static void parseAgentPay(List<PaymentInfo> paymentInfos, String retMessage) {
        EBContext context = EBContext.getContext();

        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(retMessage, encoding);
        // HEADER
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);
        // BODY
        List<Element> ntagprtnz = root.getChildren("NTAGPRTNZ");
        if ("0".equalsIgnoreCase(headRsp.getResponseCode())) {
            if (paymentInfos.size() <= 30) {
                parsePayRd(paymentInfos, ntagprtnz);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos,
                        PaymentState.SUBMITED, "", headRsp.getResponseCode(),
                        headRsp.getResponseMessage());
            }

        } else if (isRetCodeMeanFail(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos,
                    PaymentState.FAIL, "", headRsp.getResponseCode(),
                    headRsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos,
                    PaymentState.UNKNOWN, "", headRsp.getResponseCode(),
                    headRsp.getResponseMessage());
        }
    }


    /**
     * The body is never read here, so every payment gets the same state, taken from the header
     * code alone.
     */
    public static void parseIndividualPay(List<PaymentInfo> paymentInfos, String rspStr) {
        EBContext context = EBContext.getContext();

        String encoding = context.getCharsetName();
        Element root = JDomUtils.string2Root(rspStr, encoding);
        // HEADER
        BankResponse headRsp = CMB_DC_Parser.parseINFO(root);

        if ("0".equalsIgnoreCase(headRsp.getResponseCode())) {
            // 表示上送请求成功。并非交易状态
            EBGBusinessUtils.setPaymentState(paymentInfos,
                    PaymentState.SUBMITED, "", headRsp.getResponseCode(),
                    headRsp.getResponseMessage());
        } else if (isRetCodeMeanFail(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos,
                    PaymentState.FAIL, "", headRsp.getResponseCode(),
                    headRsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos,
                    PaymentState.UNKNOWN, "", headRsp.getResponseCode(),
                    headRsp.getResponseMessage());
        }
    }


    /**
     * Returns true only for the exact strings -2 through -8. For example, "-1", "-9", an empty
     * string or null give false, and the caller then marks the payments UNKNOWN.
     */
    private static boolean isRetCodeMeanFail(String retCode) {
        if ("-2".equalsIgnoreCase(retCode)
                || "-3".equalsIgnoreCase(retCode)
                || "-4".equalsIgnoreCase(retCode)
                || "-5".equalsIgnoreCase(retCode)
                || "-6".equalsIgnoreCase(retCode)
                || "-7".equalsIgnoreCase(retCode)
                || "-8".equalsIgnoreCase(retCode)) {
            return true;
        }
        return false;
    }
}
