/*
 * Queries the final results of a batch that PayImpl submitted and updates each PaymentInfo to
 * match. pack sends a fresh sequence number as ERPJnlNo and the request's batch sequence id as
 * HistoryERPJnlNo, so the request must carry the same batch id that was used at submission. parse
 * applies the same checks in the same order as the payment reply: an error node, then the head
 * code, then a missing List, then an empty List. Each of these marks the whole batch UNKNOWN.
 * After those checks, rows are matched to payments by TransferJnlNo, and this reply, unlike the
 * submission reply, can set SUCCESS and FAIL.
 */
package kd.ebg.aqap.banks.jnb.dc.service.payment.company;

import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jnb.dc.service.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

//支付结果同步
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        // This matches the batch size that PayImpl reports.
        return 50;
    }

    @Override
    public String getDeveloper() {
        return "DevTeam";
    }

    @Override
    public String getBizCode() {
        return "B2EBatchTrsResQry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付结果同步", "QueryPayImpl_0", "ebg-aqap-banks-jnb-dc");
    }

    @Override
    public String pack(BankPayRequest request) {
        /**
         ~	<?xml version="1.0" encoding="UTF-8"?>
         ~	<Message>
         ~	<Head>
         ~	<TransCode>B2EBatchTransferResQry</TransCode>
         ~	<ERPTrsTimestamp>20191210120000000</ERPTrsTimestamp>
         ~	<ERPJnlNo>201912100000000004</ERPJnlNo>
         ~	</Head>
         ~	<Body>
         ~	<HistoryERPJnlNo>201912100000000001</HistoryERPJnlNo>
         ~	</Body>
         ~	</Message>
         */
        Element xmlRoot = JDomUtils.createRoot("Message");
        Element head = JDomUtils.addChild(xmlRoot, "Head");
        JDomUtils.addChild(head, "TransCode", "B2EBatchTransferResQry");
        JDomUtils.addChild(head, "ERPTrsTimestamp", LocalDateTime.now().format(Packer.DATE_TIME_SEPARATION_FORMATTER));
        // Each query gets its own sequence number, so repeated queries of one batch carry
        // different ERPJnlNo values but the same HistoryERPJnlNo.
        JDomUtils.addChild(head, "ERPJnlNo", Sequence.genSequence());
        Element body = JDomUtils.addChild(xmlRoot, "Body");
        // This links the query to the original submission through the ERPJnlNo that PayImpl sent.
        JDomUtils.addChild(body, "HistoryERPJnlNo", request.getBankBatchSeqID());
        return JDomUtils.root2String(xmlRoot, EBContext.getContext().getCharsetName());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        /**
         ~	<?xml version="1.0" encoding="UTF-8"?>
         ~	<Message>
         ~	<Head>
         ~	<TransCode>B2EBatchTransferResQryRes</TransCode>
         ~	<ERPTrsTimestamp>20191210120000000</ERPTrsTimestamp>
         ~	<ERPJnlNo>201912100000000001</ERPJnlNo>
         ~	<ERPTitaJnlNo/>
         ~	<IBSTrsTimestamp>20191210120000000</IBSTrsTimestamp>
         ~	<IBSJnlNo>20191210000000000001</IBSJnlNo>
         ~	<IBSReturnCode>000000</IBSReturnCode>
         ~	<IBSReturnMsg>处理成功</IBSReturnMsg>
         ~	<IBSTitaJnlNo/ >
         ~	</Head>
         ~	<Body>
         ~	<List>
         ~	<Map>
         ~	<ReturnCode>000000</ReturnCode>
         ~	<ReturnMsg>交易成功</ReturnMsg>
         ~	<TransferJnlNo>E0000001Scb1201912100000000101</TransferJnlNo>
         ~	</Map>
         ~	<Map>
         ~	<ReturnCode>000001</ReturnCode>
         ~	<ReturnMsg>交易失败</ReturnMsg>
         ~	<TransferJnlNo>E0000001Scb1201912100000000102</TransferJnlNo>
         ~	</Map>
         ~	</List>
         ~	</Body>
         ~	</Message>

         */
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        Element xmlroot = JDomUtils.string2Root(responseStr, EBContext.getContext().getCharsetName());

        //针对错误节点的解析
        Element error = xmlroot.getChild("error");
        // An error element directly under the root sets every payment to UNKNOWN with the error
        // text.
        if (null != error) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", error.getTextTrim());
            // 处理失败，封装到EBBankPayResponse中
            return new EBBankPayResponse(paymentInfos);
        }

        Element head = xmlroot.getChild("Head");
        String iBSReturnCode = head.getChildTextTrim("IBSReturnCode");
        String iBSReturnMsg = head.getChildTextTrim("IBSReturnMsg");
        // Any Head code other than "000000" leaves the whole batch UNKNOWN and keeps the bank's
        // code and message.
        if (!("000000".equals(iBSReturnCode))) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", iBSReturnCode, iBSReturnMsg);
            // 处理失败，封装到EBBankPayResponse中
            return new EBBankPayResponse(paymentInfos);
        }

        Element body = xmlroot.getChild("Body");
        Element list = body.getChild("List");
        // Without a List there are no per-payment results, so the whole batch is marked UNKNOWN.
        if (null == list) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回节点为空。", "QueryPayImpl_1", "ebg-aqap-banks-jnb-dc"), "", "");
            // 处理失败，封装到EBBankPayResponse中
            return new EBBankPayResponse(paymentInfos);
        }
        List<Element> maps = list.getChildren();
        //-	List 下 Map节点个数小于1，无法解析明细记录
        if (null == maps || maps.size() < 1) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回的<Map>节点为空。", "QueryPayImpl_2", "ebg-aqap-banks-jnb-dc"), "", "");
            return new EBBankPayResponse(paymentInfos);
        }
        for (int i = 0; i < maps.size(); i++) {
            Element map = maps.get(i);
            String returnCode = map.getChildTextTrim("ReturnCode");
            String returnMsg = map.getChildTextTrim("ReturnMsg");
            String transferJnlNo = map.getChildTextTrim("TransferJnlNo");
            // Rows that match no payment are ignored, and payments missing from the reply are left
            // unchanged.
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, transferJnlNo);
            if (null != paymentInfo) {
                // "000000" sets SUCCESS, "000001" sets FAIL, "000002" and "000004" set SUBMITED,
                // and "000003" or any other code sets UNKNOWN. In every case the bank's code and
                // message are stored alongside fixed local text. In the sample reply, the first
                // row becomes SUCCESS and the second becomes FAIL.
                if ("000000".equals(returnCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayImpl_3", "ebg-aqap-banks-jnb-dc"), returnCode, returnMsg);
                } else if ("000001".equals(returnCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayImpl_4", "ebg-aqap-banks-jnb-dc"), returnCode, returnMsg);
                } else if ("000002".equals(returnCode) || "000004".equals(returnCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中", "QueryPayImpl_5", "ebg-aqap-banks-jnb-dc"), returnCode, returnMsg);
                } else if ("000003".equals(returnCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "QueryPayImpl_6", "ebg-aqap-banks-jnb-dc"), returnCode, returnMsg);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "QueryPayImpl_6", "ebg-aqap-banks-jnb-dc"), returnCode, returnMsg);
                }
            }
        }
        // 处理成功，封装到EBBankPayResponse中
        return new EBBankPayResponse(paymentInfos);
    }

}
