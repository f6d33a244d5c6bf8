/*
 * Builds the bank query for the status of one payment and turns the reply into payment states.
 * configFactory sets the endpoint and a GBK body, and getBatchSize keeps each call to one payment.
 * pack wraps the shared reqInfo header from PackerCommon together with a req body that carries
 * only the bank batch sequence ID. parse reads the reply in three tiers: the header's acceptFlag,
 * then the body's statusFlag, then tranStatus. It writes the result onto the same PaymentInfo
 * objects the request holds.
 */
package kd.ebg.aqap.banks.smbcn.dc.services.payment.pay;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.smbcn.dc.util.PackerCommon;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 人民币支付状态查询
 * h2h.002.002
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Sets the request path and declares a GBK text/xml body on the factory before handing the
        // same factory to the superclass configuration.
        String uri = "/corpfe/H2HService/SC_I";
        factory.setUri(uri);
        factory.setHttpHeader("content-type", "text/xml; charset=GBK");

        super.configFactory(factory);
    }

    @Override
    public int getBatchSize() {
        // One payment per query; pack throws on any list longer than one, so a larger batch size
        // would make every multi-payment batch fail.
        return 1;
    }

    /*
     * 请求报文：h2h 根节点下为 reqInfo 报文头和 req，req 中只有 corpSerial（批次流水号）
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Two or more payments raise a service exception instead of quietly querying only the
        // first one.
        if (paymentInfos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("仅支持单笔付款。", "QueryPaymentImpl_0", "ebg-aqap-banks-smbcn-dc", new Object[0]));
        }
        PaymentInfo info = paymentInfos.get(0);
        Element root = new Element("h2h");
        Element reqInfo = PackerCommon.getHeaderElement("h2h.002.002");
        JDomUtils.addChild(root, reqInfo);

        Element req = new Element("req");
        JDomUtils.addChild(root, req);
        // The payment is looked up by its bank batch sequence ID alone; no account, amount or
        // other payment field goes into the body.
        JDomUtils.addChild(req, "corpSerial", info.getBankBatchSeqID());
        // Serialized with the request-context charset, which parse also uses to read the reply.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    /*
     * 响应报文：先看 respInfo 的 acceptFlag，再看 resp 的 statusFlag，最后按 tranStatus 确定付款状态
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element respInfo = JDomUtils.getChildElement(root, "respInfo");
        String acceptFlag = JDomUtils.getChildText(respInfo, "acceptFlag");
        String respCode = JDomUtils.getChildText(respInfo, "respCode");
        String respMsg = JDomUtils.getChildText(respInfo, "respMsg");
        // An acceptFlag of -1 stops parsing at the header. Every payment is set UNKNOWN with the
        // header's code and message, and resp is never read.
        if ("-1".equals(acceptFlag)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", respCode, respMsg);
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        Element resp = JDomUtils.getChildElement(root, "resp");
        // Code and message are read again from resp and overwrite the header values, so every
        // state set below carries the body's code and message.
        respCode = JDomUtils.getChildText(resp, "respCode");
        respMsg = JDomUtils.getChildText(resp, "respMsg");
        String statusFlag = JDomUtils.getChildText(resp, "statusFlag");
        // Any statusFlag other than "1", including a null value, leaves the payments UNKNOWN
        // rather than failed, and tranStatus is not read.
        if (!"1".equals(statusFlag)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", respCode, respMsg);
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }

        String tranStatus = JDomUtils.getChildText(resp, "tranStatus");
        // Codes 0, 3, 6 and 8 map to FAIL, codes 1, 2, 4 and 7 map to SUBMITED, and 5
        // ("processing complete") maps to SUCCESS.
        if ("0".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("受理失败", "QueryPaymentImpl_1", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else if ("1".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("待授权", "QueryPaymentImpl_2", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else if ("2".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("授权中", "QueryPaymentImpl_3", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else if ("3".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("已退回 付款申请被授权人退回。", "QueryPaymentImpl_4", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else if ("4".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行已发送 银行处理状态。", "QueryPaymentImpl_5", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else if ("5".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("银行处理完毕 银行处理状态。", "QueryPaymentImpl_6", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else if ("6".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("已取消 银行处理状态。", "QueryPaymentImpl_7", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else if ("7".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中 银行处理状态。", "QueryPaymentImpl_8", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else if ("8".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("错误 银行处理状态。", "QueryPaymentImpl_9", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else if ("19".equals(tranStatus)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("记录不存在 未查询到该笔付款指令记录。", "QueryPaymentImpl_10", "ebg-aqap-banks-smbcn-dc", new Object[0]), respCode, respMsg);
        } else {
            // Unlisted codes, for example "9" or a null tranStatus, fall through to UNKNOWN with
            // an empty message but keep the bank's code and message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", respCode, respMsg);
        }
        // Returns the request's own PaymentInfo list, whose states were changed in place above.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    /**
     * @return 返回开发者标识
     */
    @Override
    public String getDeveloper() {
        return "ht";
    }

    /**
     * @return BIZCODE
     */
    @Override
    public String getBizCode() {
        // The same transaction code that pack puts into the reqInfo header.
        return "h2h.002.002";
    }

    /**
     * @return BIZCODE对应描述
     */
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("人民币支付状态查询。", "QueryPaymentImpl_11", "ebg-aqap-banks-smbcn-dc", new Object[0]);
    }
}
