/*
 * Packs a batch of company payments into one bank transfer request and maps the bank's immediate
 * acknowledgement back onto the PaymentInfo objects. pack uses the request's batch sequence id as
 * ERPJnlNo and each payment's detail sequence id as TransferJnlNo; parse finds payments again by
 * that TransferJnlNo through EBGBusinessUtils.selectPaymentInfo. parse never sets SUCCESS or FAIL:
 * accepted rows become SUBMITED and all other outcomes become UNKNOWN. Final results are left to
 * QueryPayImpl, which defaultQueryClass names and which queries by the same batch id.
 */
package kd.ebg.aqap.banks.jnb.dc.service.payment.company;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jnb.dc.service.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // This is the same batch size that QueryPayImpl reports.
        return 50;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // The result query sends this request's batch sequence id as HistoryERPJnlNo, so the id
        // must not change between submission and query.
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "DevTeam";
    }

    @Override
    public String getBizCode() {
        return "B2EBatchTransfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付", "PayImpl_0", "ebg-aqap-banks-jnb-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // This returns true for every payment, so no payment is routed elsewhere by this check.
        return true;
    }

    @Override
    public String pack(BankPayRequest request) {
        /**
         ~	<?xml version="1.0" encoding="UTF-8"?>
         ~	<Message>
         ~	<Head>
         ~	<TransCode>B2EBatchTransfer</TransCode>
         ~	<ERPTrsTimestamp>20191210120000000</ERPTrsTimestamp>
         ~	<ERPJnlNo>201912100000000001</ERPJnlNo>
         ~	</Head>
         ~	<Body>
         ~	<List>
         ~	<Map>
         ~	<TransferType>002</TransferType>
         ~	<TransferJnlNo>E0000001Scb1201912100000000101</TransferJnlNo>
         ~	<PayerAcName></PayerAcName>
         ~	<PayerAcNo>654321</PayerAcNo>
         ~	<PayerCurrency>CNY</PayerCurrency>
         ~	<PayerBankAcType></PayerBankAcType>
         ~	<PayeeAcName>张三</PayeeAcName>
         ~	<PayeeAcNo>654321</PayeeAcNo>
         ~	<PayeeBankAcType></PayeeBankAcType>
         ~	<Amount>100</Amount>
         ~	<UnionDeptId>ICBC1001</UnionDeptId>
         ~	<Priority>1</Priority>
         ~	<Remark>101010</Remark>
         ~	</Map>
         ~	<Map>
         ~	<TransferType>002</TransferType>
         ~	<TransferJnlNo>E0000001Scb1201912100000000102</TransferJnlNo>
         ~	<PayerAcName></PayerAcName>
         ~	<PayerAcNo>654321</PayerAcNo>
         ~	<PayerCurrency>CNY</PayerCurrency>
         ~	<PayerBankAcType></PayerBankAcType>
         ~	<PayeeAcName>张三</PayeeAcName>
         ~	<PayeeAcNo>654321</PayeeAcNo>
         ~	<PayeeBankAcType></PayeeBankAcType>
         ~	<Amount>100</Amount>
         ~	<UnionDeptId>B43HA2</UnionDeptId>
         ~	<Priority>1</Priority>
         ~	<Remark>101010</Remark>
         ~	</Map>
         ~	</List>
         ~	</Body>
         ~	</Message>
         */
        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        Element xmlRoot = JDomUtils.createRoot("Message");
        Element head = JDomUtils.addChild(xmlRoot, "Head");
        JDomUtils.addChild(head, "TransCode", "B2EBatchTransfer");
        JDomUtils.addChild(head, "ERPTrsTimestamp", LocalDateTime.now().format(Packer.DATE_TIME_SEPARATION_FORMATTER));
        // The batch sequence id is used here, not a fresh sequence, because the later result query
        // refers to the batch by this value.
        JDomUtils.addChild(head, "ERPJnlNo", request.getBankBatchSeqID());
        Element body = JDomUtils.addChild(xmlRoot, "Body");
        Element list = JDomUtils.addChild(body, "List");
        for (int i = 0; i < paymentInfos.length; i++) {
            Element map = JDomUtils.addChild(list, "Map");
            // TransferType is "001" when the payee is at the same bank and "002" otherwise.
            JDomUtils.addChild(map, "TransferType", paymentInfos[i].is2SameBank() ? "001" : "002");
            // The bank echoes this per-payment id in its reply, and parse uses it to find the
            // matching PaymentInfo.
            JDomUtils.addChild(map, "TransferJnlNo", paymentInfos[i].getBankDetailSeqId());
            JDomUtils.addChild(map, "PayerAcName", paymentInfos[i].getAccName());
            JDomUtils.addChild(map, "PayerAcNo", paymentInfos[i].getAccNo());
            JDomUtils.addChild(map, "PayerCurrency", paymentInfos[i].getCurrency());
            // The payer and payee account types are always sent as empty elements.
            JDomUtils.addChild(map, "PayerBankAcType", "");
            JDomUtils.addChild(map, "PayeeAcName", paymentInfos[i].getIncomeAccName());
            JDomUtils.addChild(map, "PayeeAcNo", paymentInfos[i].getIncomeAccNo());
            JDomUtils.addChild(map, "PayeeBankAcType", "");
            // The amount is written with BigDecimal.toString, so its stored scale is kept; for
            // example, 100.00 is sent as "100.00".
            JDomUtils.addChild(map, "Amount", paymentInfos[i].getAmount().toString());
            JDomUtils.addChild(map, "UnionDeptId", paymentInfos[i].getIncomeCnaps());
            //金额超过50000或加急支付时Priority为“1”
            BigDecimal five_wang = new BigDecimal("50000.00");
            if (paymentInfos[i].getAmount().compareTo(five_wang) > 0) {
                JDomUtils.addChild(map, "Priority", "1");
            } else {
                JDomUtils.addChild(map, "Priority", paymentInfos[i].is2Merge() ? "1" : "0");
            }
            JDomUtils.addChild(map, "Remark", paymentInfos[i].getExplanation());
        }
        return JDomUtils.root2String(xmlRoot, EBContext.getContext().getCharsetName());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        /**
         ~	<?xml version="1.0" encoding="UTF-8"?>
         ~	<Message>
         ~	<Head>
         ~	<TransCode>B2EBatchTransferRes</TransCode>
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
         ~	<ReturnCode>000002</ReturnCode>
         ~	<ReturnMsg>交易处理中</ReturnMsg>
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
        if (null != error) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", "", error.getTextTrim());
            return new EBBankPayResponse(paymentInfos);
        }

        Element head = xmlroot.getChild("Head");
        String iBSReturnCode = head.getChildTextTrim("IBSReturnCode");
        String iBSReturnMsg = head.getChildTextTrim("IBSReturnMsg");
        // A Head return code other than "000000" marks the whole batch UNKNOWN with that code and
        // message; no exception is thrown, unlike in the detail query.
        if (!("000000".equals(iBSReturnCode))) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", iBSReturnCode, iBSReturnMsg);
            return new EBBankPayResponse(paymentInfos);
        }

        Element body = xmlroot.getChild("Body");
        Element list = body.getChild("List");
        // A missing List or a List without children also marks every payment UNKNOWN, with a fixed
        // message.
        if (null == list) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回节点为空。", "PayImpl_1", "ebg-aqap-banks-jnb-dc"), "", "");
            return new EBBankPayResponse(paymentInfos);
        }
        List<Element> maps = list.getChildren();
        //-	List 下 Map节点个数小于1，无法解析明细记录
        if (null == maps || maps.size() < 1) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回的<Map>节点为空。", "PayImpl_2", "ebg-aqap-banks-jnb-dc"), "", "");
            return new EBBankPayResponse(paymentInfos);
        }
        for (int i = 0; i < maps.size(); i++) {
            Element map = maps.get(i);
            String returnCode = map.getChildTextTrim("ReturnCode");
            String returnMsg = map.getChildTextTrim("ReturnMsg");
            String transferJnlNo = map.getChildTextTrim("TransferJnlNo");
            // Rows whose TransferJnlNo matches no payment are skipped, and payments with no row
            // keep the state they had before parse.
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, transferJnlNo);
            if (null != paymentInfo) {
                // Both "000000" and "000002" only mean the payment was submitted, so both set
                // SUBMITED; "000000" records fixed text as the bank message, while "000002" keeps
                // the bank's message.
                if ("000000".equals(returnCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中", "PayImpl_3", "ebg-aqap-banks-jnb-dc"), returnCode, ResManager.loadKDString("交易成功", "PayImpl_4", "ebg-aqap-banks-jnb-dc"));
                } else if ("000002".equals(returnCode)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("交易处理中", "PayImpl_3", "ebg-aqap-banks-jnb-dc"), returnCode, returnMsg);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayImpl_5", "ebg-aqap-banks-jnb-dc"), returnCode, returnMsg);
                }
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }

}
