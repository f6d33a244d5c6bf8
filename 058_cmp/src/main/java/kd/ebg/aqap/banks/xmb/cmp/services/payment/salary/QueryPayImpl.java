/*
 * Queries the per-payment outcome of a payout batch and writes a state onto each payment in it.
 * pack sends the first payment's bank batch id as batchNo under code 01603020104A0217, with a
 * fresh Sequence.genSequence value as the message sequence. parseQueryPay checks the header
 * response code first: any code other than 0_0000 marks every payment unknown. Otherwise it
 * indexes the dto entries by oppAcctNo, matches each payment to an entry by its receiving account,
 * and sets a state from that entry's tfrStat.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.payment.salary;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.PackHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.ParserHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @description 转账批次明细查询
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    /**
     * One query per request; pack reads only the first payment's batch id, which is the batchNo
     * the payout message sent.
     */
    public int getBatchSize() {
        return 1;
    }

    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();

        Element body = JDomUtils.createRoot("body");
        JDomUtils.addChild(body, "batchNo", paymentInfos[0].getBankBatchSeqId());

        // A new sequence is generated for each query instead of reusing the batch id, which here
        // travels only in the body.
        return PackHelper.getPackMessage("01603020104A0217",  Sequence.genSequence(), body);

    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        parseQueryPay(paymentInfos, rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }


    /**
     * Updates the given payments in place, and parse then returns them through the request's
     * payment list.
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        BankResponse rsp = ParserHelper.buildHeadMessage(rspStr);
        // On a header failure, every payment in the array becomes UNKNOWN and keeps the bank's
        // code and message.
        if (!"0_0000".equals(rsp.getResponseCode())) {
            // 返回码非成功，将批次内的记录置为未知
            for (PaymentInfo paymentInfo : paymentInfos) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("同步支付结果失败。","QueryPayImpl_0","ebg-aqap-banks-xmb-cmp", new Object[0]),
                        rsp.getResponseCode(), rsp.getResponseMessage());
            }
        } else {
            Element body = ParserHelper.getBodyMessage(rspStr);
            // With no array element, the method returns without setting any state, so the payments
            // keep whatever state they had before this call.
            if (body.getChild("array") == null) {// 未返回明细
                return;
            }
            // If two dto entries share an oppAcctNo, the later one overwrites the earlier, so
            // every payment to that account takes the last entry's status. A dto without oppAcctNo
            // is stored under the null key, which HashMap accepts.
            Map<String, Element> detailMap = new HashMap<>(16);
            Element array = body.getChild("array");
            List<Element> dtos = array.getChildren("dto");
            for (Element element : dtos) {
                detailMap.put(element.getChildText("oppAcctNo"), element);
            }
            for (PaymentInfo paymentInfo : paymentInfos) {
                // Matching is by receiving account only; for example, a payment to account A takes
                // the dto whose oppAcctNo is A.
                String incomeAccNo = paymentInfo.getIncomeAccNo();
                Element element = detailMap.get(incomeAccNo);
                // 无对应明细时按状态未知处理
                String tfrStat = element == null ? null : element.getChildText("tfrStat");
                // S maps to SUCCESS, F to FAIL, and both P and A to SUBMITED. U, any other code,
                // or a missing entry maps to UNKNOWN. Every branch records the header's code and
                // message, not anything from the dto.
                if ("S".equals(tfrStat)) { // S：交易成功，F：交易失败,P：交易处理中，A:已接收U：交易状态未知
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功","QueryPayImpl_1","ebg-aqap-banks-xmb-cmp", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
                } else if ("F".equals(tfrStat)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败","QueryPayImpl_2","ebg-aqap-banks-xmb-cmp", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
                } else if ("P".equals(tfrStat)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中","QueryPayImpl_3","ebg-aqap-banks-xmb-cmp", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
                } else if ("A".equals(tfrStat)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("已接收","QueryPayImpl_4","ebg-aqap-banks-xmb-cmp", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
                } else if ("U".equals(tfrStat)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知","QueryPayImpl_5","ebg-aqap-banks-xmb-cmp", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
                } else {
                    // Covers a null tfrStat from an unmatched payment or from a dto without
                    // tfrStat, as well as any code outside the five listed.
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知","QueryPayImpl_5","ebg-aqap-banks-xmb-cmp", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
                }
            }

        }
    }
    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "01603020104A0217";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("转账批次明细查询","QueryPayImpl_6","ebg-aqap-banks-xmb-cmp", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        // Set after the parent's configFactory so this form-encoded header is added once the
        // parent's setup has run.
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }


}
