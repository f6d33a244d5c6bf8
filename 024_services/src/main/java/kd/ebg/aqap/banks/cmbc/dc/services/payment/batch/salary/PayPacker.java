/*
 * Builds the XML request that submits a batch of payments under the batchCostReimb transaction.
 * The batch-level fields come from the first payment only: payer account, batch sequence and
 * whether the batch is a reimbursement. Each payment then adds one record to fileContent. Records
 * join fields with "|" and join each other with "^", so filter replaces those characters inside
 * values with "-" to keep the split aligned. totalRow and totalAmt are derived from the same
 * array, so they agree with the records.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salary;

import java.math.BigDecimal;

import kd.ebg.aqap.banks.cmbc.dc.services.Constants;
import kd.ebg.aqap.banks.cmbc.dc.services.ExplanationUtil;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker implements Constants {

    /**
     * paymentInfos must hold at least one element, or the first read throws
     * ArrayIndexOutOfBoundsException. trnId gets a fresh value from Sequence.genSequence on each
     * call.
     */
    public static String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        PaymentInfo info = paymentInfos[0];
        Element root = Packer.createMessageWithHead("batchCostReimb");
        Element xdataBody = JDomUtils.addChild(root, "xDataBody");
        JDomUtils.addChild(xdataBody, "trnId", Sequence.genSequence());
        JDomUtils.addChild(xdataBody, "insId", paymentInfos[0].getBankBatchSeqId());
        JDomUtils.addChild(xdataBody, "PayerAcNo", paymentInfos[0].getAccNo());

        String type = "1";
        String usage = "4111";
        // The batch counts as a reimbursement when the configured CLAIM_PAYMENT text appears in
        // the first payment's useCN or in its non-empty explanation. In that case payType becomes
        // "2" and Usage is converted from that explanation and amount. Otherwise the defaults "1"
        // and "4111" are sent.
        boolean isReimed = info.getUseCN().contains(PropertiesConstants.getValue("CLAIM_PAYMENT")) || (!StringUtils.isEmpty(info.getExplanation()) && info.getExplanation().contains(PropertiesConstants.getValue("CLAIM_PAYMENT")));
        if (isReimed) {
            type = "2";
            usage = ExplanationUtil.convertExplToBank(info.getExplanation(), info.getAmount());
        }

        JDomUtils.addChild(xdataBody, "payType", type);
        // totalRow is the array length, so it always equals the number of records written to
        // fileContent.
        JDomUtils.addChild(xdataBody, "totalRow", paymentInfos.length + "");

        BigDecimal total = getTotalAmt(paymentInfos);
        JDomUtils.addChild(xdataBody, "totalAmt", BigDecimalHelper.plain2(total));
        JDomUtils.addChild(xdataBody, "fileContent", getFileContent(paymentInfos));
        JDomUtils.addChild(xdataBody, "Usage", usage);
        String body = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        return body;
    }

    /*
     * 拼接fileContent：字段以"|"分隔，各笔以"^"分隔
     */
    private static String getFileContent(PaymentInfo[] infos) {
        // For example, two payments give "acc1|name1|memo1|amt1|seq1^acc2|name2|memo2|amt2|seq2",
        // with amounts formatted by BigDecimalHelper.plain2. The "^" goes only between records,
        // never after the last one.
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < infos.length; i++) {
            app(buffer, infos[i].getIncomeAccNo());//收款人账号
            app(buffer, infos[i].getIncomeAccName());//收款人户名
            String explanation = infos[i].getExplanation();
            app(buffer, formatString(explanation, 20));//摘要/备注,最大20个字符
            app(buffer, BigDecimalHelper.plain2(infos[i].getAmount()));//交易金额
            appEnd(buffer, infos[i].getBankDetailSeqId());//支付指令流水号
            if (i != infos.length - 1) {
                String LINE_SEP = "^";
                buffer.append(LINE_SEP);
            }
        }
        return buffer.toString();
    }

    private static void app(StringBuilder buffer, String field) {
        String FILED_SEP = "|";
        buffer.append(filter(field)).append(FILED_SEP);
    }

    private static void appEnd(StringBuilder buffer, String field) {
        buffer.append(filter(field));
    }

    /**
     * Null or empty values become "", and each "|" or "^" becomes "-", so "A|B^C" becomes "A-B-C".
     */
    private static String filter(String data) {
        if (StringUtils.isEmpty(data)) {
            return "";
        }
        data = StringUtils.replace(data, "|", "-");
        data = StringUtils.replace(data, "^", "-");
        return data;
    }

    private static BigDecimal getTotalAmt(PaymentInfo[] paymentInfos) {
        BigDecimal total = BigDecimalHelper.ZERO;
        for (int i = 0; i < paymentInfos.length; i++) {
            total = BigDecimalHelper.add(total, paymentInfos[i].getAmount());
        }
        return total;
    }

    /**
     * Keeps the first length characters, so a 25-character memo keeps its first 20. Null or empty
     * input gives "".
     */
    private static String formatString(String string, int length) {
        if (StringUtils.isEmpty(string)) {
            return "";
        }
        if (string.length() > length) {
            return string.substring(0, length);
        }
        return string;
    }
}
