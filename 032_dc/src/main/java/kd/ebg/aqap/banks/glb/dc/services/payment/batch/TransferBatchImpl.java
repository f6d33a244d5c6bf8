/*
 * Sends up to 500 non-salary payments as one signed batch file, with transCode CBE020104 in the
 * head and businessCode 020104 in the body, and marks every payment with the batch number the bank
 * returns. doBiz posts the packed file itself and hands the returned value to setBatchState. parse
 * first reads a raw answer with batchInfoParser. Both update the request's payments in place and
 * wrap the same list, and QryTransferBatchImpl settles the result later.
 */
package kd.ebg.aqap.banks.glb.dc.services.payment.batch;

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
 * 批量转账 (CBE020104, business code 020104): the payments go as one file; the bank answers with its web batch
 * number, and QryTransferBatchImpl settles each row by its flow number.
 */
public class TransferBatchImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        List<PaymentInfo> infos = bankPayRequest.getPaymentInfos();
        // pack runs before the send; an empty batch number from the send leaves every payment
        // UNKNOWN rather than FAIL.
        GLBPayUtils.setBatchState(infos, HttpSendAndRecUtils.sendAndRecv(pack(bankPayRequest)));
        return new EBBankPayResponse(infos);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return GLBPayUtils.packBatch(bankPayRequest.getPaymentInfos(), getBizCode(), "020104");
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
        // The exact complement of SalaryPayImpl.match, and case-insensitive, so "PAY_FOR_SALARY"
        // also falls to salary and never lands here.
        return !"pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QryTransferBatchImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "CBE020104";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量转账", "TransferBatchImpl_0", "ebg-aqap-banks-glb-dc", new Object[0]);
    }
}
