/*
 * Sends up to 500 salary payments as one signed file, with transCode CBE020106 and body
 * businessCode 020106, and marks each payment with the web batch number the bank returns, or
 * UNKNOWN without one. Its flow matches TransferBatchImpl's: doBiz packs, posts and sets the batch
 * state, and parse does the same from a raw answer through batchInfoParser. QrySalaryPayImpl
 * settles the rows later, and PretreatmentImpl routes every pay_for_salary payment here.
 */
package kd.ebg.aqap.banks.glb.dc.services.payment.salary;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.glb.dc.services.utils.GLBPayUtils;
import kd.ebg.aqap.banks.glb.dc.services.utils.HttpSendAndRecUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 代发工资 (CBE020106, business code 020106): the payments go as one file; the bank answers with its web batch
 * number, and QrySalaryPayImpl settles each row by its flow number.
 */
public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        // The value returned by the send is taken as the batch number; every payment in the file
        // shares it as its bank reference.
        GLBPayUtils.setBatchState(infos, HttpSendAndRecUtils.sendAndRecv(pack(bankPayRequest)));
        return new EBBankPayResponse(infos);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return GLBPayUtils.packBatch(bankPayRequest.getPaymentInfos(), getBizCode(), "020106");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rsp) {
        GLBPayUtils.setBatchState(bankPayRequest.getPaymentInfos(), HttpSendAndRecUtils.batchInfoParser(rsp));
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Case-insensitive, so "Pay_For_Salary" matches too; TransferBatchImpl matches exactly the
        // rest.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QrySalaryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "CBE020106";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "SalaryPayImpl_0", "ebg-aqap-banks-glb-dc", new Object[0]);
    }
}
