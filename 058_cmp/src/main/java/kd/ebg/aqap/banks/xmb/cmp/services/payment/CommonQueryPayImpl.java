/*
 * Queries the bank for the result of one earlier payment. pack sends the payment's submission date
 * and bank batch sequence id in a body that PackHelper wraps under transaction code
 * 01603020104A0239. parse checks the response head and, if it succeeded, maps the body's jnlStat
 * and busiStat pair onto the payment's state. The batch size of one is what lets both sides read
 * only the first array element, and configFactory sends requests with a form-urlencoded
 * Content-Type.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.PackHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.ParserHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 *支付结果查询接口
 */
public class CommonQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        // Each query carries a single payment, which packRequest and parseQueryPay rely on by
        // reading index 0.
        return 1;
    }

    //开发商
    @Override
    public String getDeveloper() {
        return null;
    }

    //接口编码
    @Override
    public String getBizCode() {
        return "01603020104A0239";
    }

    //接口描述
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易查证", "CommonQueryPayImpl_7", "ebg-aqap-banks-xmb-cmp", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // The parent setup runs first, so this header is added on top of whatever it configures.
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return packRequest(bankPayRequest.getPaymentInfoAsArray());
    }

    private String packRequest(PaymentInfo[] paymentInfos) {
        PaymentInfo paymentInfo = paymentInfos[0];
        Element body = JDomUtils.createRoot("body");
        String testTime = RequestContextUtils.getParameter().getBankParameter("testEnvTime");
        // A non-empty testEnvTime bank parameter overrides the date; otherwise the payment's
        // submit-success time, as formatted by LocalDateUtil, is sent.
        JDomUtils.addChild(body, "reqDate", !StringUtils.isEmpty(testTime) ? testTime : LocalDateUtil.formatDate(paymentInfo.getSubmitSuccessTime()));
        JDomUtils.addChild(body, "reqSerialNo", paymentInfo.getBankBatchSeqId());
        // Uses the same code that getBizCode returns, and req_no is taken from
        // Sequence.genSequence on every call.
        return PackHelper.getPackMessage("01603020104A0239", Sequence.genSequence(), body);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String res) {
        parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), res);
        // The response wraps the request's payment list, whose first entry parseQueryPay has just
        // updated in place.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        PaymentInfo paymentInfo = paymentInfos[0];
        BankResponse rsp = ParserHelper.buildHeadMessage(rspStr);
        // A failed head (anything but "0_0000") marks the payment UNKNOWN, never FAIL, and the
        // body is not read.
        if (!"0_0000".equals(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("同步支付结果失败。", "CommonQueryPayImpl_0",
                            "ebg-aqap-banks-xmb-cmp", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            Element body = ParserHelper.getBodyMessage(rspStr);
            String jnlStat = body.getChildText("jnlStat");
            String busiStat = body.getChildText("busiStat");
            String jnlMsg = body.getChildText("jnlMsg");
            // Both statuses must agree for S, F, P, A and U. A mismatched pair such as jnlStat "S"
            // with busiStat "P" falls through to the final UNKNOWN branch, as does a missing
            // element, since getChildText then returns null.
            if ("S".equals(jnlStat) && "S".equals(busiStat)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "CommonQueryPayImpl_1", "ebg-aqap-banks-xmb-cmp",
                                new Object[0]), jnlStat, jnlMsg);
            } else if ("F".equals(jnlStat) && "F".equals(busiStat)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "CommonQueryPayImpl_2", "ebg-aqap-banks-xmb-cmp",
                                new Object[0]), jnlStat, jnlMsg);
            } else if ("P".equals(jnlStat) && "P".equals(busiStat)) {
                // "P" and "A" both keep the payment SUBMITED, differing only in the description.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                        ResManager.loadKDString("交易处理中", "CommonQueryPayImpl_3", "ebg-aqap-banks-xmb-cmp",
                                new Object[0]), jnlStat, jnlMsg);
            } else if ("A".equals(jnlStat) && "A".equals(busiStat)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                        ResManager.loadKDString("已接收", "CommonQueryPayImpl_4", "ebg-aqap-banks-xmb-cmp",
                                new Object[0]), jnlStat, jnlMsg);
            } else if ("U".equals(jnlStat) && "U".equals(busiStat)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易状态未知", "CommonQueryPayImpl_5", "ebg-aqap-banks-xmb-cmp",
                                new Object[0]), jnlStat, jnlMsg);
            } else if ("N".equals(jnlStat)) {
                // "N" is judged on jnlStat alone, whatever busiStat says, and marks the payment
                // FAIL.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                        ResManager.loadKDString("查不到该笔流水。", "CommonQueryPayImpl_6",
                                "ebg-aqap-banks-xmb-cmp", new Object[0]), jnlStat, jnlMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易状态未知", "CommonQueryPayImpl_5", "ebg-aqap-banks-xmb-cmp",
                                new Object[0]), jnlStat, jnlMsg);
            }
        }
    }
}
