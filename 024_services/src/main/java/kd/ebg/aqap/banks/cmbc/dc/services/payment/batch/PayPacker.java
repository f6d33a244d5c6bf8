/*
 * Builds the request XML for a batch transfer whose transaction code the caller passes in. packPay
 * writes the head through Packer, then a fresh trnId from Sequence. The batch serial and payer
 * account come from the first payment. One fileContent row follows per payment, with the row count
 * and the summed amount.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.batch;

import java.math.BigDecimal;

import kd.ebg.aqap.banks.cmbc.dc.services.Constants;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * A batch file of transfers (trnCode given: batchXfer, batchCostReimbNew): insId is the batch
 * serial, the rows of fileContent are detailSeqId|account|name|bank code|bank name|amount|remark|
 * same-bank flag (0 same bank, 1 other bank), joined by '^'.
 */
public class PayPacker implements Constants {

    /**
     * Static helpers only; never instantiated.
     */
    private PayPacker() {
    }

    /**
     * infos must hold at least one payment, since infos[0] supplies insId and payerAcNo; the other
     * payments' batch serial and account are not read.
     */
    public static String packPay(String trnCode, PaymentInfo[] infos) {
        Element root = Packer.createMessageWithHead(trnCode);
        Element body = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(body, "trnId", Sequence.genSequence());
        JDomUtils.addChild(body, "insId", infos[0].getBankBatchSeqId());
        JDomUtils.addChild(body, "payerAcNo", infos[0].getAccNo());
        // The total is summed in the same loop that writes the rows, so totalAmt covers exactly
        // the rows in fileContent.
        BigDecimal total = BigDecimalHelper.ZERO;
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < infos.length; i++) {
            PaymentInfo info = infos[i];
            total = BigDecimalHelper.add(total, info.getAmount());
            content.append(clean(info.getBankDetailSeqId())).append(FIELD_SEP)
                    .append(clean(info.getIncomeAccNo())).append(FIELD_SEP)
                    .append(clean(info.getIncomeAccName())).append(FIELD_SEP)
                    .append(clean(info.getIncomeCnaps())).append(FIELD_SEP)
                    .append(clean(info.getIncomeBankName())).append(FIELD_SEP)
                    .append(BigDecimalHelper.plain2(info.getAmount())).append(FIELD_SEP)
                    .append(clean(info.getExplanation())).append(FIELD_SEP)
                    .append(info.is2SameBank() ? "0" : "1");
            // The line separator goes only between rows: three payments give row1, separator,
            // row2, separator, row3, with none after the last.
            if (i < infos.length - 1) {
                content.append(LINE_SEP);
            }
        }
        JDomUtils.addChild(body, "totalRow", String.valueOf(infos.length));
        JDomUtils.addChild(body, "totalAmt", BigDecimalHelper.plain2(total));
        JDomUtils.addChild(body, "fileContent", content.toString());
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    /** The separators may not appear inside a field. */
    private static String clean(String field) {
        // A null or empty field becomes an empty string; any field or line separator inside it is
        // replaced by "-".
        return StringUtils.isEmpty(field) ? "" : field.replace(FIELD_SEP, "-").replace(LINE_SEP, "-");
    }
}
