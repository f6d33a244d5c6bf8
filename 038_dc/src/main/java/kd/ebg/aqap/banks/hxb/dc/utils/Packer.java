/*
 * Builds the text of batch payment requests, and adds or strips the KD marker in payment remarks.
 * getKDExp appends the bank detail sequence id after the flag. parseKDDetailNo and parseKDExp
 * split a returned summary at the first flag to recover the two parts. packBatch sums and numbers
 * the payments into '|'-separated records and heads them with fields taken from the first payment.
 */
package kd.ebg.aqap.banks.hxb.dc.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import kd.ebg.aqap.banks.hxb.dc.BankBusinessConfig;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Remark handling with the KD flag ("remark_KD_bankDetailSeqId"), and the batch payment message
 * shared by the batch payment services (code#batch no#package id#payer account#total#count#remark#
 * seq|account|name|amount|purpose|bank no|bank name|#...@@@@).
 */
public class Packer implements HXB_DC_Constants {

    private Packer() {
    }

    public static String getKDExp(PaymentInfo paymentInfo) {
        return getKDExp(paymentInfo, paymentInfo.getExplanation());
    }

    public static String getKDExp(PaymentInfo paymentInfo, String explanation) {
        // A null explanation counts as empty. Remark 货款 with detail id D1 gives 货款_KD_D1, and a
        // null remark gives _KD_D1.
        return (explanation == null ? "" : explanation) + KD_FLAG + paymentInfo.getBankDetailSeqId();
    }

    /** The KD detail number after the flag, or "" when the summary has none. */
    public static String parseKDDetailNo(String summary) {
        int at = summary == null ? -1 : summary.indexOf(KD_FLAG);
        // For 货款_KD_D1 this returns D1. A null summary returns "" rather than null.
        return at < 0 ? "" : summary.substring(at + KD_FLAG.length()).trim();
    }

    /** The remark before the flag, or the whole summary when it has none. */
    public static String parseKDExp(String summary) {
        int at = summary == null ? -1 : summary.indexOf(KD_FLAG);
        // A null summary is returned as null here, unlike parseKDDetailNo.
        return at < 0 ? summary : summary.substring(0, at);
    }

    public static String packBatch(String bizCode, List<PaymentInfo> paymentInfos, boolean withBank, boolean useCode) {
        // The header fields (package id, payer account, remark) come only from the first payment,
        // so the payments in the list must share them. An empty list throws at this get.
        PaymentInfo first = paymentInfos.get(0);
        BigDecimal total = BigDecimal.ZERO;
        StringBuilder records = new StringBuilder();
        for (int i = 0; i < paymentInfos.size(); i++) {
            PaymentInfo info = paymentInfos.get(i);
            // The total adds unrounded amounts and is rounded HALF_UP once, in the header. For
            // example, 100.50 and 200.00 give 300.50 with count 2, while each record shows its own
            // amount rounded.
            total = total.add(info.getAmount());
            records.append(i + 1).append(CIRCLE_SEPARATOR)
                    .append(info.getIncomeAccNo()).append(CIRCLE_SEPARATOR)
                    .append(info.getIncomeAccName()).append(CIRCLE_SEPARATOR)
                    .append(info.getAmount().setScale(2, RoundingMode.HALF_UP)).append(CIRCLE_SEPARATOR)
                    .append(useCode ? HXBUseConvertor.convert2HXBUseCn(info) : " ").append(CIRCLE_SEPARATOR);
            // withBank appends the payee's CNAPS number and bank name to each record. Without
            // useCode, a single space holds the purpose field.
            if (withBank) {
                records.append(info.getIncomeCnaps()).append(CIRCLE_SEPARATOR)
                        .append(info.getIncomeBankName()).append(CIRCLE_SEPARATOR);
            }
            records.append(SEPARATOR);
        }
        String remark = first.getExplanation();
        // When the config asks for the flag, only the first payment's bank detail sequence id is
        // tagged onto the batch remark.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            remark = StringUtils.isEmpty(remark) ? getKDExp(first, "") : getKDExp(first);
        }
        // The second header field (batch no) is always sent empty. The null check keeps the text
        // "null" out of the remark field when no flag was added.
        return bizCode + SEPARATOR + "" + SEPARATOR + first.getPackageId() + SEPARATOR + first.getAccNo() + SEPARATOR
                + total.setScale(2, RoundingMode.HALF_UP) + SEPARATOR + paymentInfos.size() + SEPARATOR
                + (remark == null ? "" : remark) + SEPARATOR + records + END;
    }
}
