/*
 * Asks the bank for the result of one group outbound payment and maps the reply to a payment
 * state. pack uses the first PaymentInfo to build a page-1 query keyed by the detail sequence id
 * and payer account, over the single submit-success day, with payee and amount filters left empty.
 * parse first checks the header return code, then requires exactly one DETAIL row. It maps that
 * row's TXSTUSCD, ignoring case, onto every payment in the request. Unlike the allocation query,
 * status "C" also counts as in progress.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment.group;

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

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Same connection setup as PayImpl: XML in the request charset, sent to the exchangeUri
        // bank parameter.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public int getBatchSize() {
        // One payment per request, which is what the get(0) in pack relies on.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);

        // The header carries only the transaction code, with no sequence id.
        Element root = CommonPacker.packHeader(getBizCode());
        Element body = JDomUtils.addChild(root, "BODY");
        // Page 1 with up to 50 rows is requested, yet parse treats any count other than one DETAIL
        // as UNKNOWN.
        JDomUtils.addChild(body, "PG_NO", "1");
        JDomUtils.addChild(body, "PG_SIZE", "50");
        // BIZFLOW holds the detail sequence id that PayImpl also sent, so it ties this query to
        // that payment.
        JDomUtils.addChild(body, "BIZFLOW", paymentInfo.getBankDetailSeqID());
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());
        // 收款方不作为查询条件
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", "");
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", "");
        // BGN_DT and END_DT are both the formatted submit-success date, giving a one-day window; a
        // payment submitted on one day is looked for on that day only.
        String dateStr = LocalDateUtil.formatDate(paymentInfo.getSubmitSuccessTime());
        JDomUtils.addChild(body, "BGN_DT", dateStr);
        JDomUtils.addChild(body, "END_DT", dateStr);
        JDomUtils.addChild(body, "TXSTUSCD", "A"); // 交易状态代码
        // Amount bounds are sent as empty elements, like the payee fields above.
        JDomUtils.addChild(body, "START_AMT", "");
        JDomUtils.addChild(body, "END_AMT", "");
        // The value comes from the bank parameter named by SCNXDCMetaDataImpl.custom_no.
        JDomUtils.addChild(body, "GRPPRNTCORPCUSTNO", RequestContextUtils.getBankParameterValue(SCNXDCMetaDataImpl.custom_no));

        return JDomUtils.root2String(root, RequestContextUtils.getCharset());

    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse response = CommonParser.parserHead(root);
        // A non-success header code makes the payments UNKNOWN and keeps the bank's return code
        // and message.
        if (!ScnxConstants.RETURN_CODE_SUCCESS.equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
        } else {
            Element body = root.getChild("BODY");
            Element loop = body.getChild("LOOP");
            List<Element> details = loop.getChildren("DETAIL");
            // Empty or multiple DETAIL rows also give UNKNOWN, with a localized message stored
            // under the key QueryPaymentImpl_0.
            if (details == null || details.size() != 1) {
                EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN, "", response.getResponseCode(), ResManager.loadKDString("交易结果查询返回为空或者不唯一。", "QueryPaymentImpl_0", "ebg-aqap-banks-scnx-dc", new Object[]{}));
            } else {

                Element detail = details.get(0);
                String txstuscd = detail.getChildText("TXSTUSCD");// 交易状态代码
                String msg = detail.getChildText("MSG");
                // Matching ignores case, so "s" and "S" both give SUCCESS, "P" or "C" gives
                // SUBMITED, and "F" gives FAIL. equalsIgnoreCase returns false for null, so a
                // missing TXSTUSCD falls to UNKNOWN, as does any other code.
                if ("S".equalsIgnoreCase(txstuscd)) {
                    EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.SUCCESS,
                            "", txstuscd, msg);
                } else if ("P".equalsIgnoreCase(txstuscd) || "C".equalsIgnoreCase(txstuscd)) {
                    EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.SUBMITED,
                            "", txstuscd, msg);
                } else if ("F".equalsIgnoreCase(txstuscd)) {
                    EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.FAIL,
                            "", txstuscd, msg);
                } else {
                    EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN,
                            "", txstuscd, msg);
                }
            }
        }

        // Returns the same PaymentInfo list whose states were set above.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The group payment query transaction code, written into the header by pack.
        return ScnxConstants.TRANS_CODE_GROUP_QUERY_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("集团对外付款查询", "QueryPayImpl_0", "ebg-aqap-banks-scnx-dc", new Object[]{});
    }
}
