/*
 * Queries the outcome of one same-bank or inter-bank transfer and maps the bank's status to a
 * payment state. pack finds the transfer by the flow number that was sent as BIZFLOW at
 * submission, the paying account, and the submission day used as both start and end date, asking
 * for all statuses. parse gives all payment infos in the request a single state: unknown when the
 * query fails or does not return exactly one row, and otherwise success, submitted, fail or
 * unknown according to TXSTUSCD. SameBankPaymentImpl and InterBankPaymentImpl name this class as
 * their default query.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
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
 * @Description 转账查询（TC004）：按付款流水号 BIZFLOW、付款账号和提交日期查询同行/跨行转账结果
 */
public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public int getBatchSize() {
        // One payment per query, so pack reads only the first payment info and the single state
        // from parse applies to it.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element root = CommonPacker.packHeader(getBizCode());
        Element body = JDomUtils.addChild(root, "BODY");
        // Only the first page is asked for; since more than one returned row is treated as
        // unresolved below, later pages are not needed.
        JDomUtils.addChild(body, "PG_NO", "1");
        JDomUtils.addChild(body, "PG_SIZE", "50");
        JDomUtils.addChild(body, "BIZFLOW", paymentInfo.getBankDetailSeqId());
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());
        // The date of the submit-success time forms a one-day range for BGN_DT and END_DT.
        String dateStr = LocalDateUtil.formatDate(paymentInfo.getSubmitSuccessTime());
        JDomUtils.addChild(body, "BGN_DT", dateStr);
        JDomUtils.addChild(body, "END_DT", dateStr);
        JDomUtils.addChild(body, "TXSTUSCD", "A"); // 全部状态
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        BankResponse response = CommonParser.parserHead(root);
        // 查询失败不代表付款失败，状态置为未知
        if (!ScnxConstants.RETURN_CODE_SUCCESS.equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        Element loop = root.getChild("BODY").getChild("LOOP");
        List<Element> details = loop == null ? null : loop.getChildren("DETAIL");
        // Both zero rows and several rows give unknown with a local message, because neither
        // identifies a single transfer. The bank's response code is kept.
        if (details == null || details.size() != 1) {
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN, "", response.getResponseCode(),
                    ResManager.loadKDString("交易结果查询返回为空或者不唯一。", "QueryPaymentImpl_0", "ebg-aqap-banks-scnx-dc", new Object[]{}));
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        // S-成功，P-处理中，F-失败
        Element detail = details.get(0);
        // The status letter and MSG are stored as the bank code and message on the payment state.
        String stats = detail.getChildText("TXSTUSCD");
        String msg = detail.getChildText("MSG");
        if ("S".equals(stats)) {
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.SUCCESS, "", stats, msg);
        } else if ("P".equals(stats)) {
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.SUBMITED, "", stats, msg);
        } else if ("F".equals(stats)) {
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.FAIL, "", stats, msg);
        } else {
            // Any other status, including a missing TXSTUSCD, stays unknown rather than being read
            // as success or failure.
            EBGBusinessUtils.setPaymentState(bankPayRequest.getPaymentInfos(), PaymentState.UNKNOWN, "", stats, msg);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return ScnxConstants.TRANS_CODE_QUERY_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账查询", "QueryPaymentImpl_1", "ebg-aqap-banks-scnx-dc", new Object[]{});
    }
}
