/*
 * Queries the bank for the result of one earlier payment and turns the reply into payment states.
 * pack builds a GBK-encoded XML Message. Its Head carries the query code and the current
 * timestamp, and its Body carries the first payment's package id and submit date. parse decodes
 * the GBK reply and lets ResponseChecker validate it. It then reads the single Map entry under
 * Body/List and sets every payment in the request to success, failure or unknown.
 */
package kd.ebg.aqap.banks.boimc.dc.service.payment;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boimc.dc.service.ResponseChecker;
import kd.ebg.aqap.banks.boimc.dc.service.utils.DateFormatter;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class BankInnerQueryPayImpl extends AbstractQueryPayImpl implements
        IQueryPay {
    EBGLogger logger = EBGLogger.getInstance().getLogger(
            BankInnerQueryPayImpl.class);

    /**
     * Batch size is one because pack reads only paymentInfos[0] and parse reads a single Map, so
     * each query covers exactly one payment.
     */
    public int getBatchSize() {
        return 1;
    }

    public String getDeveloper() {
        return "li hua";
    }

    public String getBizCode() {
        // The same code is written into the Head's TrsCode element in pack.
        return "B2ETrsResultQry";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("同步付款", "BankInnerQueryPayImpl_0", "ebg-aqap-banks-boimc-dc", new Object[0]);
    }

    public String pack(BankPayRequest request) {
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // The request must hold at least one payment. The package id is the original transaction
        // serial number the bank looks up, so a null or empty id is rejected before any XML is
        // built.
        String packageId = paymentInfos[0].getPackageId();
        if (packageId== null || "".equals(packageId)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("查询信息缺少流水号。", "BankInnerQueryPayImpl_1", "ebg-aqap-banks-boimc-dc", new Object[0]));
        }
        Element message = new Element("Message");
        Element header = new Element("Head");
        JDomUtils.addChild(message, header);
        JDomUtils.addChild(header, "TrsCode", "B2ETrsResultQry");
        JDomUtils.addChild(header, "ERPTrsTimestamp", DateFormatter.format2DateTime(new Date()));//ERP交易时间
        Element body = new Element("Body");
        JDomUtils.addChild(message, body);
        logger.info("付款交易流水号："+packageId);
        JDomUtils.addChild(body, "HistoryERPJnlNo", packageId);//原交易流水号ERPJnl
        // The original transaction is identified by its serial number together with the date of
        // its successful submission, formatted by DateFormatter.format2Date.
        JDomUtils.addChild(body, "TransDate", DateFormatter.format2Date(paymentInfos[0].getSubmitSuccessTime()));//交易日期
        logger.info("交易日期：" + paymentInfos[0].getSubmitSuccessTime());
        // Serialised as GBK, the same charset parse uses to read the bank's reply.
        return JDomUtils.root2String(message, "GBK");
    }


    public EBBankPayResponse parse(BankPayRequest request, String resp) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element message = JDomUtils.string2Root(resp,"GBK");
        // Header-level checking is handed to ResponseChecker, with this description, before any
        // Body field is read.
        ResponseChecker.checkResponse(paymentInfos, message, ResManager.loadKDString("交易结果查询业务", "BankInnerQueryPayImpl_2", "ebg-aqap-banks-boimc-dc", new Object[0]));
        Element body = JDomUtils.getChildElement(message, "Body");
        Element list = JDomUtils.getChildElement(body, "List");
        //一次只查一笔交易，只有一个Map元素。
        Element map = JDomUtils.getChildElement(list, "Map");
        // The two codes are read with the NotNull getter; ReturnMsg uses the plain getter, so it
        // may be absent and is logged or stored as whatever that getter returns.
        String returnCode = JDomUtils.getChildTextNotNull(map, "ReturnCode");//返回码
        String returnMsg = JDomUtils.getChildText(map, "ReturnMsg");//返回信息
        String trsStateCode = JDomUtils.getChildTextNotNull(map, "TrsStateCode");//交易状态码
        // Only "000000" means the query itself succeeded, and then TrsStateCode decides the
        // result. "0" gives SUCCESS, "1" gives FAIL, and any other value, for example "2", gives
        // UNKNOWN with the bank's message.
        if("000000".equals(returnCode)) {
            if("0".equals(trsStateCode)) {
                // setPaymentState applies the state to every entry in the list and records the
                // transaction state code as the bank's code.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", trsStateCode, ResManager.loadKDString("交易成功", "BankInnerQueryPayImpl_3", "ebg-aqap-banks-boimc-dc", new Object[0]));
                logger.info("银行返回交易成功信息，交易状态码："+trsStateCode+", 返回信息："+returnMsg);
            } else if("1".equals(trsStateCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", trsStateCode, ResManager.loadKDString("交易失败", "BankInnerQueryPayImpl_4", "ebg-aqap-banks-boimc-dc", new Object[0]));
                logger.info("银行返回交易失败信息，交易状态码："+trsStateCode+", 返回信息：交易失败");
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", trsStateCode, returnMsg);
                logger.info("银行返回未知交易状态码："+trsStateCode+", 返回信息："+returnMsg);
            }
        } else {
            // When the query itself fails, the payments stay UNKNOWN with the return code and
            // message rather than FAIL, so a failed query never marks a payment as failed.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", returnCode, returnMsg);
            return new EBBankPayResponse(paymentInfos);
        }
        return new EBBankPayResponse(paymentInfos);
    }

}
