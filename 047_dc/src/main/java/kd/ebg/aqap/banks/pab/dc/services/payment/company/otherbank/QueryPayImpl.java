/*
 * Queries the bank for the result of one payment sent by the company other-bank PayImpl. pack
 * sends the payer account and the order number under code KHKF04; the order number is the same
 * bank batch sequence id the payment used. parse first checks the reply's response code, then maps
 * the Status field of the body to SUCCESS, FAIL or SUBMITED on every payment in the request.
 */
package kd.ebg.aqap.banks.pab.dc.services.payment.company.otherbank;

import java.util.List;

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


    /**
     * One payment per query, matching pack's read of index 0.
     */
    public int getBatchSize() {
        return 1;
    }

    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        Element Result = new Element("Result");
        JDomUtils.addChild(Result, "AcctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(Result, "OrderNumber", paymentInfo.getBankBatchSeqId());
        // BussFlowNo and SubAcctNo are sent empty, so the account and order number alone identify
        // the payment.
        JDomUtils.addChild(Result, "BussFlowNo", "");
        JDomUtils.addChild(Result, "SubAcctNo", "");



        String packXml = JDomUtils.root2StringNoIndentLineNoSeparator(Result, RequestContextUtils.getCharset());
        return PackerHelper.createReqMsgWithHead(Sequence.genSequence(), "KHKF04", packXml);
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String bankResponseContent) {
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();

        BankResponse bankResponse = new BankResponse();
        PageUtil pageUtil = ParserHelper.parseResponse(bankResponseContent, bankResponse);

        // A response code other than 000000 means the query itself did not succeed. The payments
        // are set UNKNOWN and returned before the body is read, and pageUtil is only used past
        // this point.
        if (!"000000".equalsIgnoreCase(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.UNKNOWN, "", bankResponse.getResponseCode(),
                    bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfoList);
        }

        // ParserHelper hands back the body XML through pageUtil; it is parsed with the request
        // charset to reach Status and RetMsg.
        Element body = JDomUtils.string2Root(pageUtil.getXmlStr(), RequestContextUtils.getCharset());
        String Status = body.getChildTextTrim("Status");    //20-成功; 30-失败; 其他-处理中
        String RetMsg = body.getChildTextTrim("RetMsg");

        // On success the localized success text fills both the description and the message, so the
        // bank's RetMsg is not kept; Status is stored as the code.
        if ("20".equalsIgnoreCase(Status)) {
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-pab-dc", new Object[0]), Status
                    , ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-pab-dc", new Object[0]));
        } else if ("30".equalsIgnoreCase(Status)) {
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-pab-dc", new Object[0]), Status, RetMsg);
        } else {
            // Any Status other than 20 or 30 keeps the payment SUBMITED with the bank's RetMsg.
            // This includes a missing Status, because a null argument makes both equalsIgnoreCase
            // checks false.
            EBGBusinessUtils.setPaymentState(paymentInfoList, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayImpl_3", "ebg-aqap-banks-pab-dc", new Object[0]), Status, RetMsg);
        }
        return new EBBankPayResponse(paymentInfoList);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
