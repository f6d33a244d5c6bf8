/*
 * Looks up the outcome of one submitted same-bank or other-bank transfer. pack sends the submit
 * date and the bank batch sequence id as the serial to look up; the transfer classes sent that
 * same value as req_no. recv strips the frame head. parse maps the bank's jnlStat onto the
 * payment's state and records jnlStat and jnlMsg as the bank's code and message.
 */
package kd.ebg.aqap.banks.szsrcb.cmp.services.payment;

import java.io.InputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Common;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Constants;
import kd.ebg.aqap.banks.szsrcb.cmp.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Result of a same-bank or other-bank transfer (trade code 03020104A0239), found by the request serial
 * (the bank batch sequence id) and the submit date. jnlStat: S success, F failure, P/A in process,
 * N no such serial.
 */
public class TransferQueryImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per query: pack and parse read only the first PaymentInfo.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // The query gets its own fresh req_no; the transfer being looked up is named in the body.
        Element ap = Packer.createCommonHead(Constants.CODE_PAY_QUERY, Sequence.genSequence(), "0");
        Element body = ap.getChild("body");
        // The submit time must be set, since it supplies the date the bank searches.
        JDomUtils.addChild(body, "reqDate", LocalDateUtil.formatDate(paymentInfo.getSubmitSuccessTime()));
        JDomUtils.addChild(body, "reqSerialNo", paymentInfo.getBankBatchSeqId());
        return Common.createCommonMsg(JDomUtils.root2StringWithoutXMLDeclaration(ap, RequestContextUtils.getCharset()));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        Element ap = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse response = Common.parseBankResponse(ap.getChild("head"));
        if (!Constants.SUCCESS_CODE.equals(response.getResponseCode())) {
            // A failed query says nothing about the transfer, so the state becomes UNKNOWN rather
            // than FAIL and parsing stops.
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        Element body = ap.getChild("body");
        String jnlStat = body.getChildTextTrim("jnlStat");
        String jnlMsg = body.getChildTextTrim("jnlMsg");
        if ("S".equals(jnlStat)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "TransferQueryImpl_0", "ebg-aqap-banks-szsrcb-cmp", new Object[0]), jnlStat, jnlMsg);
        } else if ("F".equals(jnlStat) || "N".equals(jnlStat)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "TransferQueryImpl_1", "ebg-aqap-banks-szsrcb-cmp", new Object[0]), jnlStat, jnlMsg);
        } else if ("P".equals(jnlStat) || "A".equals(jnlStat)) {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("交易处理中", "TransferQueryImpl_2", "ebg-aqap-banks-szsrcb-cmp", new Object[0]), jnlStat, jnlMsg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知", "TransferQueryImpl_3", "ebg-aqap-banks-szsrcb-cmp", new Object[0]), jnlStat, jnlMsg);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String recv(InputStream inputStream) {
        // Answers use the same 12-character frame head as requests, and it is removed before
        // parsing.
        return Common.parseRecvMsg(super.recv(inputStream));
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_PAY_QUERY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("交易查证", "TransferQueryImpl_4", "ebg-aqap-banks-szsrcb-cmp", new Object[0]);
    }
}
