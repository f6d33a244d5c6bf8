/*
 * Sends the bank's 4005 result query for a single earlier transfer and maps the answer onto that
 * payment's state. pack identifies the transfer only by OrigThirdVoucher, filled from the
 * bankBatchSeqId that the payment requests sent as ThirdVoucher. parse first checks the reply
 * header through ParserHelper.parseResponse. It then reads the bank processing result from the XML
 * body that call returns and records SUCCESS, SUBMITED, FAIL or UNKNOWN through
 * EBGBusinessUtils.setPaymentState.
 */
package kd.ebg.aqap.banks.pab.dc.services.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.dc.services.PackerHelper;
import kd.ebg.aqap.banks.pab.dc.services.PageUtil;
import kd.ebg.aqap.banks.pab.dc.services.ParserHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "li ming";
    }

    @Override
    public String getBizCode() {
        return "4005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("同步对公","QueryPayImpl_0","ebg-aqap-banks-pab-dc",new Object[0]);//同步对公
    }

    @Override
    public String pack(BankPayRequest request) {

        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        Element Result = new Element("Result");
        // The other two original identifiers are sent empty, so the lookup rests on the voucher
        // number alone.
        JDomUtils.addChild(Result, "OrigThirdLogNo", "");
        JDomUtils.addChild(Result,"OrigThirdVoucher", paymentInfos[0].getBankBatchSeqId());
        JDomUtils.addChild(Result,"OrigFrontLogNo", "");

        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(Result, RequestContextUtils.getCharset());
        return PackerHelper.createReqMsgWithHead(Sequence.genSequence(), "4005", xmlStr);

    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
// 状态码：000000 成功；MA9111 已提交；MA9112、MA0103 失败；其它 未知

        PageUtil pageUtil;
        // 初始化报文响应
        BankResponse bankRsp = new BankResponse();
        // 解析响应报文
        pageUtil = ParserHelper.parseResponse(responseStr, bankRsp);

        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // 响应码非成功
        if (!"000000".equalsIgnoreCase(bankRsp.getResponseCode())) {
            // A header code other than 000000 leaves the payment UNKNOWN with the bank's code and
            // message, not FAIL, because the query itself returned no transfer result.
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "", bankRsp.getResponseCode(), bankRsp.getResponseMessage());
            return new EBBankPayResponse(request.getPaymentInfos());
        }

        Element root = JDomUtils.string2Root(pageUtil.getXmlStr(), RequestContextUtils.getCharset());
        String Text = root.getChildTextTrim("OrigThirdVoucher");    //原凭证号
        String Stt = root.getChildTextTrim("Stt");    //状态
        String Yhcljg= root.getChildTextTrim("Yhcljg");    //银行处理结果


        // Yhcljg carries a six-character state code followed by its message. For a value starting
        // with MA9111, the code is MA9111 and the rest becomes rspMsg.
        String stateCode = Yhcljg.substring(0, 6);
        String rspMsg = Yhcljg.substring(6);

        // Codes compare case-insensitively. Success records a fixed success text instead of the
        // bank's message.
        if ("000000".equalsIgnoreCase(stateCode)) {
            // 交易成功
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUCCESS, ResManager.loadKDString("交易成功","QueryPayImpl_1","ebg-aqap-banks-pab-dc",new Object[0]), stateCode,ResManager.loadKDString("交易成功","QueryPayImpl_1","ebg-aqap-banks-pab-dc",new Object[0]));//交易成功
        } else if ("MA9111".equalsIgnoreCase(stateCode)) {
            // 已提交
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUBMITED, "", stateCode, rspMsg);
        }  else if ("MA9112".equalsIgnoreCase(stateCode) || "MA0103".equalsIgnoreCase(stateCode)) {
            // Only MA9112 and MA0103 count as failures. Any other code stays UNKNOWN, with the
            // code placed into the status text through the formatted message.
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, ResManager.loadKDString("交易失败","QueryPayImpl_2","ebg-aqap-banks-pab-dc",new Object[0]), stateCode, rspMsg);//交易失败
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, String.format(ResManager.loadKDString("未知状态码:%s。","QueryPayImpl_12","ebg-aqap-banks-pab-dc",new Object[0]), stateCode), stateCode, rspMsg);//未知状态码:%s。
        }
        return new EBBankPayResponse(request.getPaymentInfos());

    }


}
