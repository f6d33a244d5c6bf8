/*
 * Builds a status query for one payment, sends it as an XML message, and maps the bank's reply
 * back onto that payment. pack() builds the head with DLB_DC_Packer under business code 416B3011
 * and a new sequence number. It puts the payment's bank batch sequence id and its submit date in
 * the body. parse() first checks the head's result flag and code. Only when the query itself
 * succeeded does it read the body's stat field to pick SUCCESS, FAIL, SUBMITED or UNKNOWN.
 * getBatchSize() returns 1, and pack() rejects any request with more than one payment.
 */
package kd.ebg.aqap.banks.dlb.dc.service.payment.individual;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.utils.DLBUtils;
import kd.ebg.aqap.banks.dlb.dc.utils.DLB_DC_Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class IndividualQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize(){
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The first payment is the one queried; the size check below throws a service exception
        // for more than one.
        PaymentInfo paymentInfo = paymentInfos.get(0);

        if (paymentInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业交易流水状态查询接口不支持批量查询。", "IndividualQueryPayImpl_0", "ebg-aqap-banks-dlb-dc", new Object[0]));
        }

        Element ap = DLB_DC_Packer.builedHead("416B3011", Sequence.genSequence());
        Element body = JDomUtils.addChild(ap, "body");
        // The bank batch sequence id of the payment is sent as serial_no; it is the query key,
        // together with tr_acdt.
        JDomUtils.addChild(body, "serial_no", paymentInfo.getBankBatchSeqId());
        // tr_acdt is the submit-success time cut to an eight-digit year, month and day string,
        // with the time of day dropped.
        String tr_acdt = paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        JDomUtils.addChild(body, "tr_acdt", tr_acdt);
        String xmlInfo = JDomUtils.root2StringWithoutXMLDeclaration(ap, "UTF-8");
        // The XML is written in UTF-8 without a declaration and passed through
        // DLBUtils.forStringLengthByte; its result is the message returned.
        xmlInfo = DLBUtils.forStringLengthByte(xmlInfo);

        return xmlInfo;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        // The first 12 characters of the reply are dropped, and the XML is parsed from what
        // follows.
        rspStr = rspStr.substring(12);
        Element root = JDomUtils.string2Root(rspStr, encoding);

        BankResponse rsp = new BankResponse();
        Element head = root.getChild("head");
        String succ_flag = head.getChildTextTrim("succ_flag");
        String ret_code = head.getChildTextTrim("ret_code");
        String ret_info = head.getChildTextTrim("ret_info");
        String ext_info = head.getChildTextTrim("ext_info");
        // The code joins succ_flag and ret_code with an underscore: flag "0" and code "0000" give
        // "0_0000", the only value, compared case-insensitively, that counts as a successful
        // query. A missing element joins as "null", e.g. no ext_info gives "text;null".
        rsp.setResponseCode(succ_flag + "_" + ret_code);
        rsp.setResponseMessage(ret_info + ";" + ext_info);
        if (!"0_0000".equalsIgnoreCase(rsp.getResponseCode())) {
            // Any other head result leaves the outcome open, so every payment in the request is
            // set to UNKNOWN with the joined code and message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "IndividualQueryPayImpl_1", "ebg-aqap-banks-dlb-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element body = root.getChild("body");
            String stat = body.getChildTextTrim("stat");
            String error_info = body.getChildTextTrim("ret_info");
            // stat "6" maps to FAIL, "9" to SUCCESS and "3" to SUBMITED; any other value,
            // including a missing one, falls to UNKNOWN. The body's ret_info goes along as the
            // bank's detail text.
            if ("6".equalsIgnoreCase(stat)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "IndividualQueryPayImpl_2", "ebg-aqap-banks-dlb-dc", new Object[0]), stat, error_info);
            } else if ("9".equalsIgnoreCase(stat)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "IndividualQueryPayImpl_3", "ebg-aqap-banks-dlb-dc", new Object[0]), stat, error_info);
            } else if ("3".equalsIgnoreCase(stat)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "IndividualQueryPayImpl_4", "ebg-aqap-banks-dlb-dc", new Object[0]), stat, error_info);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "IndividualQueryPayImpl_1", "ebg-aqap-banks-dlb-dc", new Object[0]), stat, error_info);
            }
        }

        // The states were set on the request's own PaymentInfo objects, so the response wraps that
        // same list.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        // Same code as the one put into the request head in pack().
        return "416B3011";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对私付款查询", "IndividualQueryPayImpl_5", "ebg-aqap-banks-dlb-dc", new Object[0]);
    }
}
