/*
 * Asks the bank for the result of one earlier transfer and maps the answer to a payment state.
 * pack identifies the payment by payer account, by the ERPJnlNo that PaymentImpl put in its Head
 * and by the day of submission. It reuses PaymentImpl.uri for the address. parse checks the Head
 * through HeadParser first and reads the Body only when the query itself succeeded. The bank's
 * trsState and errMsg are passed on as the payment's bank code and message.
 */
package kd.ebg.aqap.banks.hbb.dc.service.payment.single;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hbb.dc.util.HeadPacker;
import kd.ebg.aqap.banks.hbb.dc.util.HeadParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 单笔转账结果查询 (eb2e-transfer.TransferQry): the state of a single transfer found by its ERP
 * journal number and day. trsState C success, F failure, BH in process (as in the salary details);
 * anything else, or a refused query, stays unknown.
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static final String TRANCODE = "eb2e-transfer.TransferQry";

    @Override
    public int getBatchSize() {
        // One payment per query, in line with pack reading only the first element.
        return 1;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(PaymentImpl.uri(TRANCODE));
        factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");
        super.configFactory(factory);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element root = new Element("Message");
        // The Head gets a fresh sequence as the query's own journal number; the payment's number
        // goes in the Body instead.
        JDomUtils.addChild(root, HeadPacker.buildHead(TRANCODE, Sequence.genSequence()));
        Element body = JDomUtils.addChild(root, "Body");
        JDomUtils.addChild(body, "payerAcNo", paymentInfo.getAccNo());
        JDomUtils.addChild(body, "ERPJnlNo", paymentInfo.getBankBatchSeqId());
        // submitSuccessTime must be set. It gives the day in yyyyMMdd form, and a payment without
        // it fails here with a NullPointerException.
        JDomUtils.addChild(body, "transDate", paymentInfo.getSubmitSuccessTime().format(DateTimeFormatter.BASIC_ISO_DATE));
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        BankResponse bankResponse = HeadParser.parserCommonInfo(root);
        // A refused query says nothing about the payment. It stays UNKNOWN with the bank's Head
        // code and message, and the Body is not read.
        if (!"00000000".equals(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-hbb-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element body = root.getChild("Body");
        // A missing Body leaves the state null, which matches none of the codes below and so ends
        // UNKNOWN.
        String state = body == null ? null : body.getChildTextTrim("trsState");
        String errMsg = body == null ? null : body.getChildTextTrim("errMsg");
        // Codes are compared without case, so "c" also counts as success. BH keeps the payment
        // SUBMITED so that a later query can settle it.
        if ("C".equalsIgnoreCase(state)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-hbb-dc", new Object[0]), state, errMsg);
        } else if ("F".equalsIgnoreCase(state)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_2", "ebg-aqap-banks-hbb-dc", new Object[0]), state, errMsg);
        } else if ("BH".equalsIgnoreCase(state)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中", "QueryPayImpl_3", "ebg-aqap-banks-hbb-dc", new Object[0]), state, errMsg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayImpl_0", "ebg-aqap-banks-hbb-dc", new Object[0]), state, errMsg);
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return TRANCODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账结果查询（eb2e-transfer.TransferQry）", "QueryPayImpl_4", "ebg-aqap-banks-hbb-dc", new Object[0]);
    }
}
