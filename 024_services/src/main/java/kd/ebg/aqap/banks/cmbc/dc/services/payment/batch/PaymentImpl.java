/*
 * Sends payments marked for merging as one batchXfer request of up to 1000 payments. pack passes
 * the array to the shared batch PayPacker with code batchXfer. parse hands the array and answer to
 * the salary package's PayParser. QueryPayImpl in this package settles the rows later. The
 * endpoint is the one Packer.getURL gives.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment.batch;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salary.PayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 批量转账(batchXfer): the payments go as one batch file (code 0 = the bank took it); the batch query settles each
 * row by its detail serial.
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Packer.getURL());
    }

    @Override
    public int getBatchSize() {
        // Upper bound on the payments packed into one batch file.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest request) {
        return PayPacker.packPay("batchXfer", request.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        return PayParser.parsePay(request.getPaymentInfoAsArray(), responseStr);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Only pay payments with is2Merge set are matched; pay payments without it fail this test.
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2Merge();
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "batchXfer";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量转账(batchXfer)", "PaymentImpl_batch", "ebg-aqap-banks-cmbc-dc", new Object[0]);
    }
}
