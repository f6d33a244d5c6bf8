/*
 * Queries the bank for the state of one transfer and writes the answer onto the payments of the
 * request. recv unwraps the raw reply through Parser.parseRecvMsg. pack builds an 00003020104A0239
 * request whose body holds the first payment's submit time as reqDate and its bank batch sequence
 * id as reqSerialNo. parse checks the reply's response code and, on success, reads jnlStat from
 * the body. The single state it derives is applied to every payment in the list, so all payments
 * of one request end up with the same state.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.payment.query;

import java.io.InputStream;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.cmp.utils.Constant;
import kd.ebg.aqap.banks.bcs.cmp.utils.Packer;
import kd.ebg.aqap.banks.bcs.cmp.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 *  交易状态查询接口
 */
public class OtherAndSameBankPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(OtherAndSameBankPaymentQueryImpl.class);
    @Override
    public String recv(InputStream inputStream) {
        return Parser.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // Only the first payment is read, so the list must hold at least one entry; get(0) on an
        // empty list throws IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // Uses the same business code that getBizCode returns, and a fresh sequence from
        // Sequence.genSequence for the header.
        Element root = Packer.buildHead("00003020104A0239", Sequence.genSequence());
        Element body = JDomUtils.getChildElement(root, "body");
        // The query is keyed by the payment's submit time, formatted with Constant.dateFormat,
        // together with the bank serial stored for it at submission.
        JDomUtils.addChild(body, "reqDate", paymentInfo.getSubmitSuccessTime().format(Constant.dateFormat));
        JDomUtils.addChild(body, "reqSerialNo", paymentInfo.getBankBatchSeqId());
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        return Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseXml) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        Element root = JDomUtils.string2Root(responseXml, RequestContextUtils.getCharset());
        BankResponse bankResponse = Parser.parser(root);

        logger.info("状态:" + bankResponse.getResponseCode());
        // Any response code other than Constant.SUCCESS_CODE leaves the outcome open: every
        // payment becomes UNKNOWN with the bank's code and message, and the body is never read.
        if (!Constant.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            logger.info("交易状态:交易未确认");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "OtherAndSameBankPaymentQueryImpl_0", "ebg-aqap-banks-bcs-cmp", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element body = root.getChild("body");
        String JnlStat = body.getChildTextTrim("jnlStat");
        String jnlMsg = body.getChildTextTrim("jnlMsg");

        logger.info("原交易状态:" + JnlStat);

        // jnlStat decides the state: S gives SUCCESS, F gives FAIL, and A, P or W give SUBMITED.
        // Anything else, including a missing element (null), gives UNKNOWN. The raw code and
        // jnlMsg are kept on each payment.
        if ("S".equals(JnlStat)) {
            logger.info("交易状态:交易成功");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", JnlStat, jnlMsg);
        } else if ("F".equals(JnlStat)) {
            logger.info("交易状态:交易失败");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", JnlStat, jnlMsg);
        } else if ("A".equals(JnlStat) || "P".equals(JnlStat) || "W".equals(JnlStat)) {
            logger.info("交易状态:银行处理中");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", JnlStat, jnlMsg);
        } else {
            logger.info("交易状态:交易未确认");
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", JnlStat, jnlMsg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Must match the code packed into the request header.
        return "00003020104A0239";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询企业交易流水状态 (03020104A0239交易)", "OtherAndSameBankPaymentQueryImpl_1", "ebg-aqap-banks-bcs-cmp", new Object[0]);
    }

}
