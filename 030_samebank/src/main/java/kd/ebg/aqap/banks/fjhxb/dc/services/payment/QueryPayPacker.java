/*
 * Builds a B2EOneTrsStateQry request from the first payment of the list alone. Its package id
 * becomes HistoryERPJnlNo and its submit success day becomes TransDate. The request is returned as
 * text in the request charset.
 */
package kd.ebg.aqap.banks.fjhxb.dc.services.payment;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * B2EOneTrsStateQry request: Message/Head (TrsCode, ERPTrsTimestamp) and Body with the original
 * ERP journal number (the payment's package id) and the day it was submitted.
 */
public class QueryPayPacker {

    public static final String TRS_CODE = "B2EOneTrsStateQry";

    public static String packQueryPay(List<PaymentInfo> paymentInfos) {
        // Only the first payment is read; an empty list fails here in get(0).
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String jnlNo = paymentInfo.getPackageId();
        // A null or empty package id is refused before any XML is built.
        if (StringUtils.isEmpty(jnlNo)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询信息缺少流水号。", "QueryPayPacker_0", "ebg-aqap-banks-fjhxb-dc", new Object[0]));
        }
        Element message = new Element("Message");
        Element head = JDomUtils.addChild(message, "Head");
        JDomUtils.addChild(head, "TrsCode", TRS_CODE);
        // yyyyMMddHHmmss gives 14 digits: 8 for the date, then 6 for the time.
        JDomUtils.addChild(head, "ERPTrsTimestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Element body = JDomUtils.addChild(message, "Body");
        JDomUtils.addChild(body, "HistoryERPJnlNo", jnlNo);
        // BASIC_ISO_DATE gives yyyyMMdd, 8 digits; the payment needs a non-null submit success
        // time here.
        JDomUtils.addChild(body, "TransDate", paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE));
        return JDomUtils.root2String(message, RequestContextUtils.getCharset());
    }
}
