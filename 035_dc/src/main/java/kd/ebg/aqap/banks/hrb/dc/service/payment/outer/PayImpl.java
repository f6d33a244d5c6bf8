/*
 * Packs one other-bank transfer into the bank's opReq XML, then compresses and encodes it. The
 * answer goes to PayParser, which writes the state into the same payment infos that parse returns.
 * match limits this class to sub type pay between different banks. Each message carries a single
 * payment, identified by its bank batch sequence id as serialNo.
 */
package kd.ebg.aqap.banks.hrb.dc.service.payment.outer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hrb.dc.util.Base64Util;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 跨行转账 (outerTransfer), one payment per message. The request XML (opReq: opName, serialNo,
 * reqTime, ReqParam) is zlib-compressed and Base64-encoded (Base64Util) and sent as
 * "opName|data"; PayParser reads the answer "code|message#xml" into the payment's state.
 */
public class PayImpl extends AbstractPayImpl implements IPay {

    public static final String OP_NAME = "outerTransfer";

    @Override
    public int getBatchSize() {
        // One payment per message, since pack reads only the first element.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // No query class is named for payments submitted here.
        return null;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element root = new Element("hrbb2e");
        Element opReq = JDomUtils.addChild(root, "opReq");
        JDomUtils.addChild(opReq, "opName", OP_NAME);
        JDomUtils.addChild(opReq, "serialNo", paymentInfo.getBankBatchSeqId());
        // Fourteen digits, yyyyMMddHHmmss, taken from the local clock when the message is packed.
        JDomUtils.addChild(opReq, "reqTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Element param = JDomUtils.addChild(opReq, "ReqParam");
        // custNo comes from the login field that HrbDcMetaDataImpl declares under the same key.
        JDomUtils.addChild(param, "custNo", RequestContextUtils.getBankParameterValue("custNo"));
        JDomUtils.addChild(param, "payAccNo", paymentInfo.getAccNo());
        JDomUtils.addChild(param, "payAccName", paymentInfo.getAccName());
        JDomUtils.addChild(param, "rcvAccNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(param, "rcvAccName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(param, "rcvBankNo", paymentInfo.getIncomeCnaps());
        JDomUtils.addChild(param, "rcvBankName", paymentInfo.getIncomeBankName());
        JDomUtils.addChild(param, "amount", paymentInfo.getAmount().toPlainString());
        JDomUtils.addChild(param, "currency", paymentInfo.getCurrency());
        JDomUtils.addChild(param, "urgent", paymentInfo.is2Urgent() ? "1" : "0");
        JDomUtils.addChild(param, "purpose", paymentInfo.getExplanation());
        String xml = JDomUtils.root2String(root, RequestContextUtils.getCharset());
        // The operation name travels uncompressed in front of the bar, followed by the encoded
        // XML.
        return OP_NAME + "|" + Base64Util.compressDataAndEncode(xml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // PayParser sets the state on the list in place; parse only wraps that same list.
        new PayParser().parsePay(paymentInfos, response);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return OP_NAME;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账", "PayImpl_0", "ebg-aqap-banks-hrb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The sub type is compared without case, so "PAY" also matches; same-bank payments of type
        // pay are not matched here.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && !paymentInfo.is2SameBank();
    }
}
