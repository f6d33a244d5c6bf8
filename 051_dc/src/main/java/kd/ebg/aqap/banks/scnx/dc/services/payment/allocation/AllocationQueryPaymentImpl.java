/*
 * Asks the bank for the result of one allocation transfer and turns the reply into a payment
 * state. pack reads only the first PaymentInfo, which matches the batch size of 1. From it, pack
 * builds an XML query filtered by payer and payee accounts, the submit date, an allocation type
 * code and the detail sequence id. parse checks the header return code, then requires exactly one
 * DETAIL row and maps its TXSTUSCD to a PaymentState on every payment in the request.
 * configFactory sets the XML content type and the exchangeUri target used to send that query.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment.allocation;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.SCNXDCMetaDataImpl;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonParser;
import kd.ebg.aqap.banks.scnx.dc.services.utils.ScnxConstants;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description 划拨交易结果查询
 */
public class AllocationQueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * Keeps the base setup, then marks the body as XML in the request charset and points it at the
     * URI held in the exchangeUri bank parameter.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public int getBatchSize() {
        // pack reads only paymentInfos.get(0), so one payment per request is what lets that single
        // element cover the whole request.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // The header gets only the transaction code from getBizCode; the one-argument packHeader
        // is used here, while PayImpl also passes a sequence id.
        Element root = CommonPacker.packHeader(getBizCode());
        Element body = JDomUtils.addChild(root, "BODY");
        // Asks for page 1 with up to 50 rows, but parse accepts only a reply with exactly one
        // DETAIL, so further pages are never read.
        JDomUtils.addChild(body, "PG_NO", "1");
        JDomUtils.addChild(body, "PG_SIZE", "50");
        JDomUtils.addChild(body, "GRPPRNTCORPCUSTNO", RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.custom_no));
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", paymentInfo.getIncomeAccName());
        // The amount range bounds are sent as empty elements rather than left out.
        JDomUtils.addChild(body, "APRPTAMTBGN", "");
        JDomUtils.addChild(body, "APRPTAMTEND", "");
        // Start and end of the time range are the same formatted submit-success date, so a payment
        // submitted on one day gives identical TXTMBGN and TXTMEND and the query covers only that
        // day.
        String dateStr= LocalDateUtil.formatDate(paymentInfo.getSubmitSuccessTime());
        JDomUtils.addChild(body, "TXTMBGN", dateStr);
        JDomUtils.addChild(body, "TXTMEND", dateStr);
        JDomUtils.addChild(body, "TXSTUSCD", "A");
        // The allocation type code is looked up in ALLOCATION_CODE_MAP by the payment's use text
        // from getUseCn; a use text with no entry yields null from the map.
        JDomUtils.addChild(body, "APRPTTYPCD", ScnxConstants.ALLOCATION_CODE_MAP.get(paymentInfo.getUseCn()));
        // BIZFLOW carries the payment's bank detail sequence id, read here through
        // getBankDetailSeqId.
        JDomUtils.addChild(body, "BIZFLOW", paymentInfo.getBankDetailSeqId());
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        // The reply is parsed with the same request charset used to encode the query.
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse response = CommonParser.parserHead(root);
        // Any header code other than RETURN_CODE_SUCCESS leaves the payments UNKNOWN, not FAIL,
        // and stores the bank's own code and message with them.
        if (!ScnxConstants.RETURN_CODE_SUCCESS.equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
        } else {
            Element body = root.getChild("BODY");
            Element loop = body.getChild("LOOP");
            List<Element> details = loop.getChildren("DETAIL");
            // Zero DETAIL rows and several DETAIL rows are treated alike: the payments become
            // UNKNOWN with a localized message, and only a single row is read for a status.
            if (details == null || details.size() != 1) {
                EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN, "", response.getResponseCode(), ResManager.loadKDString("交易结果查询返回为空或者不唯一。", "AllocationQueryPaymentImpl_0", "ebg-aqap-banks-scnx-dc", new Object[]{}));
            } else {
                // S - 成功，P - 处理中，F - 失败
                Element detail = details.get(0);
                // Case-sensitive mapping: "S" gives SUCCESS, "P" gives SUBMITED, "F" gives FAIL,
                // and anything else gives UNKNOWN, including lower case or a missing TXSTUSCD.
                // Each state keeps the status code and MSG text.
                String stats = detail.getChildText("TXSTUSCD");
                String msg = detail.getChildText("MSG");
                if ("S".equals(stats)) {
                    EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.SUCCESS, "", stats, msg);
                } else if ("P".equals(stats)) {
                    EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.SUBMITED, "", stats, msg);
                } else if ("F".equals(stats)) {
                    EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.FAIL, "", stats, msg);
                } else {
                    EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN, "", stats, msg);
                }
            }
        }

        // The response wraps the same PaymentInfo list whose states were just set above.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        // This code goes into the request header through pack, and it selects the allocation
        // result query at the bank.
        return ScnxConstants.TRANS_CODE_QUERY_ALLOCATION_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询划拨结果", "AllocationQueryPaymentImpl_1", "ebg-aqap-banks-scnx-dc", new Object[]{});
    }

}
