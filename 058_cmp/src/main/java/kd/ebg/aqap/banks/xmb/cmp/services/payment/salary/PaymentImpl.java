/*
 * Sends a batch of up to 500 payout payments as one bank request. packRequest first hands every
 * payment to FileHelper.sendFileToProxy and puts the file name it returns into the message. It
 * then builds a summary body in which the batch number, currency, payer account, name and summary
 * come from the first payment, while the count and total amount cover the whole array. The body is
 * wrapped under code 01603020104B0214 with the first payment's bank batch id as the sequence.
 * ParserHelper.defaultPayParser reads the reply, and QueryPayImpl in this package later asks for
 * the details by that batch number.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.payment.salary;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.FileHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.PackHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.ParserHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @description 批量代发
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    /**
     * Up to 500 payments share one message, but only the first payment's batch id, currency,
     * account and summary are sent for those fields.
     */
    public int getBatchSize() {
        return 500;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }


    public String pack(BankPayRequest bankPayRequest) {
        return packRequest(bankPayRequest);
    }


    private String packRequest(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        // 调用文件传输接口，返回文件名
        String fileName = FileHelper.sendFileToProxy(paymentInfos);
        Element body = JDomUtils.createRoot("body");
        JDomUtils.addChild(body, "visible", "1");
        JDomUtils.addChild(body, "batchNo", paymentInfos[0].getBankBatchSeqId());
        JDomUtils.addChild(body, "tfrType", "1");
        JDomUtils.addChild(body, "currency", paymentInfos[0].getCurrency());
        JDomUtils.addChild(body, "acctNo", paymentInfos[0].getAccNo());
        JDomUtils.addChild(body, "acctName", paymentInfos[0].getAccName());
        // Counts every entry in the array; for example, three payments give a totalCount of 3.
        JDomUtils.addChild(body, "totalCount", "" + paymentInfos.length);
        // BigDecimal.add keeps the larger scale, so amounts of 100.50, 200 and 0.5 give a totalAmt
        // of 301.00.
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (PaymentInfo paymentInfo : paymentInfos) {
            totalAmount = totalAmount.add(paymentInfo.getAmount());
        }
        JDomUtils.addChild(body, "totalAmt", totalAmount.toString());
        JDomUtils.addChild(body, "summary", paymentInfos[0].getExplanation());
        JDomUtils.addChild(body, "file_name", fileName);

        // The same first-payment batch id is sent both as batchNo in the body and as the message
        // sequence.
        return PackHelper.getPackMessage("01603020104B0214", paymentInfos[0].getBankBatchSeqId(), body);

    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        ParserHelper.defaultPayParser(paymentInfos, rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return "01603020104B0214";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("批量代发","PaymentImpl_3","ebg-aqap-banks-xmb-cmp", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        // Runs after the parent's configFactory, so the form-encoded header is set on top of the
        // parent's setup.
        connectionFactory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

}
