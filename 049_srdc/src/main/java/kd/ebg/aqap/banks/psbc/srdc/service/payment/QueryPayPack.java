/*
 * Builds the 1007 status-query message for the first payment of the request only. The message
 * carries the paying account, the bank detail sequence id as EnterpriseID, the submit date and two
 * empty reserved fields. It is serialised in the context charset and framed only when the login's
 * exchangeProtocol is not HTTP.
 */
package kd.ebg.aqap.banks.psbc.srdc.service.payment;

import kd.ebg.aqap.banks.psbc.srdc.Packer;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 转账支付状态查询（1007）：按付款时上送的企业流水号（EnterpriseID）和付款账号查询一笔付款。
 */
public class QueryPayPack {

    public String pack(BankPayRequest request) {
        // Any payment after the first in the request is not queried.
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        Element root = Packer.createReqRootElement("1007");
        Element param = JDomUtils.addChild(root, "Param");
        JDomUtils.addChild(param, "Pay_Account", paymentInfo.getAccNo());
        // EnterpriseID is the bank detail sequence id stored for the payment. PsbcSrdcTest saves
        // "NO-SUCH-SERIAL" there to get the bank's not-found answer.
        JDomUtils.addChild(param, "EnterpriseID", paymentInfo.getBankDetailSeqId());
        // 原交易日期：提交成功的日期，未知时为空（银行按流水号查询）
        JDomUtils.addChild(param, "Trans_Date", paymentInfo.getSubmitSuccessTime() == null ? "" : LocalDateUtil.formatDate(paymentInfo.getSubmitSuccessTime()));
        JDomUtils.addChild(param, "Reserved1", "");
        JDomUtils.addChild(param, "Reserved2", "");

        String xmlStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
        // 与付款接口相同：HTTP直连发送XML，其余方式加报文长度头
        if ("http".equals(protocol) || "HTTP".equals(protocol)) {
            return xmlStr;
        }
        return Packer.createCommonMsg(xmlStr);
    }
}
