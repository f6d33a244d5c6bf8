/*
 * Builds payment identifiers and query fields for bank requests. It derives detail and batch
 * sequence ids that may carry a "KD_" marker, and stores the chosen id as the payment's bank
 * reference. It reads that reference back, or derives it again, when a query needs one, and it can
 * strip the marker off. It also writes the begin and end date elements of a query, and a bank
 * parameter can override the payment's submit date.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment;

import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PaymentUtil {

    /**
     * BGNDAT and ENDDAT get the same value, so the query covers a single day. A non-empty TESTDATE
     * bank parameter replaces the date from getSubmitSuccessTime, which is then not read at all.
     */
    public static void addDate(Element sdkpayqyx, PaymentInfo paymentInfo) {
        String testDate = EBContext.getContext().getParameter().getBankParameter("TESTDATE");
        if (StringUtils.isEmpty(testDate)) {
            JDomUtils.addChild(sdkpayqyx, "BGNDAT", paymentInfo.getSubmitSuccessTime()
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd")));
            JDomUtils.addChild(sdkpayqyx, "ENDDAT", paymentInfo.getSubmitSuccessTime()
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        } else {
            JDomUtils.addChild(sdkpayqyx, "BGNDAT", testDate);
            JDomUtils.addChild(sdkpayqyx, "ENDDAT", testDate);
        }
    }

    /**
     * Writes the derived detail id into the payment's bank reference, so later getYurRef calls
     * return it instead of deriving it again.
     */
    public static String setBankDetailRefID(PaymentInfo paymentInfo) {
        String bankRefID = getBankDetailSeqId(paymentInfo);
        paymentInfo.setBankRefID(bankRefID);
        return bankRefID;
    }

    public static String setBankBatchRefID(PaymentInfo paymentInfo) {
        String bankRefID = getBankBatchSeqId(paymentInfo);
        paymentInfo.setBankRefID(bankRefID);
        return bankRefID;
    }


    /**
     * 给银行单据编号 添加"KD_"标识
     */
    public static String getBankDetailSeqId(PaymentInfo info) {
        // The id must be non-null. An id that already holds "KD_" is returned as is, so repeated
        // calls never add the marker twice.
        final String bankDetailSeqID = info.getBankDetailSeqID();
        if (bankDetailSeqID.contains("KD_")) {
            return bankDetailSeqID;
        } else if (BankBusinessConfig.isAddKDFlagToPay()) {
            return BizNoUtil.prefix_cont(bankDetailSeqID);
        } else {
            return bankDetailSeqID;
        }
    }

    public static String getBankDetailSeqId(String id) {
        final String bankDetailSeqID = id;
        if (bankDetailSeqID.contains("KD_")) {
            return bankDetailSeqID;
        } else if (BankBusinessConfig.isAddKDFlagToPay()) {
            return BizNoUtil.prefix_cont(bankDetailSeqID);
        } else {
            return bankDetailSeqID;
        }
    }

    public static String getBankBatchSeqId(PaymentInfo info) {
        final String bankBatchSeqID = info.getBankBatchSeqID();
        if (bankBatchSeqID.contains("KD_")) {
            return bankBatchSeqID;
        } else if (BankBusinessConfig.isAddKDFlagToPay()) {
            return BizNoUtil.prefix_cont(bankBatchSeqID);
        } else {
            return bankBatchSeqID;
        }
    }

    /**
     * Drops the first three characters whenever "KD_" occurs, so "KD_1001" becomes "1001". Ids
     * without the marker come back unchanged.
     */
    public static String getSeqIdFromYurref(String yurref){
        if(yurref.contains("KD_")) {
            return yurref.substring("KD_".length());
        }else {
            return yurref;
        }
    }

    // 使用子笔号来查询
    public static String getYurRef(PaymentInfo info) {
        // A bank reference set earlier wins, and only an empty one falls back to the detail id.
        String yurRef = info.getBankRefID();
        if (StringUtils.isEmpty(yurRef)) {
            yurRef = getBankDetailSeqId(info);
        }
        return yurRef;
    }

    // 使用主单号来查询
    public static String getYurRefDefaultBankBatchSeqID(PaymentInfo info) {
        String yurRef = info.getBankRefID();
        if (StringUtils.isEmpty(yurRef)) {
            yurRef = getBankBatchSeqId(info);
        }
        return yurRef;
    }
}
