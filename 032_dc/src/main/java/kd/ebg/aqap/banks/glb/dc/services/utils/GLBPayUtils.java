/*
 * Builds the signed transfer messages and turns the bank's answers into payment states. packSingle
 * and packBatch lay out head and body and pass them to GLBPacker.signedMessage. parseSingle reads
 * a single transfer's answer, and setBatchState marks a whole file from the web batch number
 * alone. Payer fields are written once per message from one payment, and payee fields once per
 * row.
 */
package kd.ebg.aqap.banks.glb.dc.services.utils;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Messages of the transfer services: single transfers (same bank 020100, other bank 020102) and
 * batch/salary files (020104, 020106), all posted to /corporbank/httpAccess.
 */
public class GLBPayUtils {

    private GLBPayUtils() {
    }

    /** A single transfer: the bank answers with its web flow number (orderFlowNo) and a state. */
    public static String packSingle(PaymentInfo info, String transCode, String businessCode) {
        Element root = new Element("ebank");
        JDomUtils.addChild(root, GLBPacker.getHeadPackerData(transCode));
        Element body = new Element("body");
        JDomUtils.addChild(body, "businessCode", businessCode);
        JDomUtils.addChild(body, "clientFlowNo", info.getBankDetailSeqId());
        addPayer(body, info);
        addPayee(body, info);
        JDomUtils.addChild(root, body);
        return GLBPacker.signedMessage(root);
    }

    /** A batch file: one row per payment, keyed by its bank detail serial (orderFlowNo). */
    public static String packBatch(List<PaymentInfo> infos, String transCode, String businessCode) {
        Element root = new Element("ebank");
        JDomUtils.addChild(root, GLBPacker.getHeadPackerData(transCode));
        Element body = new Element("body");
        JDomUtils.addChild(body, "businessCode", businessCode);
        // Batch number and payer come from the first payment only, so the list must be non-empty
        // (get(0) throws otherwise), and every row goes under that one payer account.
        JDomUtils.addChild(body, "clientBatchNo", infos.get(0).getBankBatchSeqID());
        addPayer(body, infos.get(0));
        BigDecimal total = BigDecimal.ZERO;
        Element list = new Element("list");
        for (PaymentInfo info : infos) {
            Element row = new Element("row");
            JDomUtils.addChild(row, "orderFlowNo", info.getBankDetailSeqId());
            addPayee(row, info);
            list.addContent(row);
            // The total adds the unrounded amounts and is rounded once at the end: 30.00 and 40.00
            // give totalAmount 70.00 and totalNum 2.
            total = total.add(info.getAmount());
        }
        JDomUtils.addChild(body, "totalNum", String.valueOf(infos.size()));
        JDomUtils.addChild(body, "totalAmount", total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        // The list is added after totalNum and totalAmount, so those two come before the rows
        // inside body.
        body.addContent(list);
        JDomUtils.addChild(root, body);
        return GLBPacker.signedMessage(root);
    }

    private static void addPayer(Element body, PaymentInfo info) {
        JDomUtils.addChild(body, "payAccount", info.getAccNo());
        JDomUtils.addChild(body, "payAccountName", info.getAccName());
        JDomUtils.addChild(body, "currencyType", info.getCurrency());
    }

    private static void addPayee(Element parent, PaymentInfo info) {
        JDomUtils.addChild(parent, "recAccount", info.getIncomeAccNo());
        JDomUtils.addChild(parent, "recAccountName", info.getIncomeAccName());
        JDomUtils.addChild(parent, "recBankNo", info.getIncomeCnaps());
        JDomUtils.addChild(parent, "recBankName", info.getIncomeBankName());
        // HALF_UP to two places: 12.345 becomes 12.35 and 7 becomes 7.00. toPlainString keeps
        // large values out of exponent form.
        JDomUtils.addChild(parent, "amount", info.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        String remark = info.getExplanation();
        // A null explanation is sent as an empty remark element rather than left out.
        JDomUtils.addChild(parent, "remark", remark == null ? "" : remark);
    }

    /**
     * A single transfer's answer: retCode 000000 means the bank took the order (SUBMITED, the
     * query settles it, or FAIL for state 99); any other code is a refusal (FAIL).
     */
    public static void parseSingle(PaymentInfo info, String rsp) {
        Element root = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element head = root.getChild("head");
        String retCode = head.getChildTextTrim("retCode");
        String retMessage = head.getChildTextTrim("retMessage");
        // Any code but 000000 is a refusal: the payment becomes FAIL with the bank's code and
        // message, and body is never read.
        if (!"000000".equals(retCode)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "GLBPayUtils_0", "ebg-aqap-banks-glb-dc", new Object[0]), retCode, retMessage);
            return;
        }
        Element body = root.getChild("body");
        String orderFlowNo = body.getChildTextTrim("orderFlowNo");
        String orderState = body.getChildTextTrim("orderState");
        // Only a non-empty flow number is stored, both as the orderFlowNo system field and as bank
        // reference; an empty one leaves the earlier values as they were.
        if (StringUtils.isNotEmpty(orderFlowNo)) {
            PaymentInfoSysFiled.set(info, "orderFlowNo", orderFlowNo);
            info.setBankRefID(orderFlowNo);
        }
        // With retCode 000000, only orderState 99 fails at once; any other or missing state is
        // SUBMITED and waits for the query.
        if ("99".equals(orderState)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "GLBPayUtils_0", "ebg-aqap-banks-glb-dc", new Object[0]), orderState, body.getChildTextTrim("errorMessage"));
        } else {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理", "GLBPayUtils_1", "ebg-aqap-banks-glb-dc", new Object[0]), orderState, retMessage);
        }
    }

    /**
     * A batch file's answer is only its web batch number: a number means the bank took the file
     * (SUBMITED, settled by the batch query); none leaves the result unknown.
     */
    public static void setBatchState(List<PaymentInfo> infos, String batchNo) {
        for (PaymentInfo info : infos) {
            // The same check runs per payment: a non-empty number marks each payment SUBMITED with
            // that number as bank reference, while null or empty leaves all of them UNKNOWN.
            if (StringUtils.isNotEmpty(batchNo)) {
                info.setBankRefID(batchNo);
                EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行已受理", "GLBPayUtils_1", "ebg-aqap-banks-glb-dc", new Object[0]), "", batchNo);
            } else {
                EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "GLBPayUtils_2", "ebg-aqap-banks-glb-dc", new Object[0]), "", "");
            }
        }
    }
}
