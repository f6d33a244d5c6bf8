/*
 * Builds and reads the batch salary submission. pack turns the request's payments into one
 * message: the account, currency, batch and summary fields come from the first payment, and
 * serial_record holds one record per payment, written by Records.write. parse only records whether
 * the bank accepted the batch. The outcomes come later from the query class named by
 * defaultQueryClass, which finds the batch again by the package id sent here as batch_no and the
 * bank batch sequence id sent as the request serial. The otherBank hook adds two bank columns and
 * sets cross_flag. The match of this class and BCSSalaryPayImpl split salary payments by
 * is2SameBank.
 */
package kd.ebg.aqap.banks.bcs.dc.service.payment.salary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.dc.util.Constants;
import kd.ebg.aqap.banks.bcs.dc.util.Packer;
import kd.ebg.aqap.banks.bcs.dc.util.Parser;
import kd.ebg.aqap.banks.bcs.dc.util.Records;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 代发工资 (300002) to accounts of this bank: one batch of up to 500 records (the configured batch
 * size), sent in serial_record. The batch number is the package id, which SalaryQueryPayImpl
 * matches the records by.
 */
public class SalaryPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public int getBatchSize() {
        // Upper bound on payments per message. total_num and record_num report the actual count,
        // not this limit.
        return 500;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // BCSSalaryPayImpl inherits this, so same-bank and other-bank batches are both queried by
        // SalaryQueryPayImpl.
        return SalaryQueryPayImpl.class;
    }

    /** True for the other-bank salary interface: the records then name the payee's bank. */
    protected boolean otherBank() {
        // False keeps the four-column record layout and cross_flag 0.
        return false;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo first = paymentInfos.get(0);
        // The request serial is the payment's bank batch sequence id, not a new sequence.
        // SalaryQueryPayImpl sends that same value back as orig_req_no, so the two must stay
        // equal.
        Element root = Packer.createCommonHead(Constants.SALARY_PAY, first.getBankBatchSeqId(), "0");
        Element body = JDomUtils.getChildElement(root, "body");
        // The names must follow the same order as the values added to each row below, because
        // Records.write joins them by position and the bank reads the values by these names. For
        // example, two same-bank payments give 4 names and 8 values.
        List<String> names = otherBank()
                ? Arrays.asList("RCV_ACNO", "RCV_ACNAME", "AMT", "SUMMARY", "RCV_BANK_NO", "RCV_BANK_NAME")
                : Arrays.asList("RCV_ACNO", "RCV_ACNAME", "AMT", "SUMMARY");
        List<List<String>> rows = new ArrayList<>(paymentInfos.size());
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : paymentInfos) {
            // Records.write turns a null value into an empty field and replaces any '|' inside a
            // value with a space, so the columns cannot shift.
            List<String> row = new ArrayList<>(Arrays.asList(info.getIncomeAccNo(), info.getIncomeAccName(),
                    info.getAmount().toString(), info.getExplanation()));
            if (otherBank()) {
                row.add(info.getIncomeCnaps());
                row.add(info.getIncomeBankName());
            }
            rows.add(row);
            // The sum keeps the amounts' scale. For example, 5000.00 and 99999999.00 give
            // 100004999.00, written by toPlainString without an exponent.
            total = total.add(info.getAmount());
        }
        // The payer, currency, batch number and summary are all taken from the first payment, so
        // the whole batch is treated as sharing them.
        JDomUtils.addChild(body, "pay_acno", first.getAccNo());
        JDomUtils.addChild(body, "pay_acname", first.getAccName());
        JDomUtils.addChild(body, "cur_code", first.getCurrency());
        JDomUtils.addChild(body, "batch_no", first.getPackageId());
        JDomUtils.addChild(body, "cross_flag", otherBank() ? "1" : "0");
        JDomUtils.addChild(body, "total_num", String.valueOf(paymentInfos.size()));
        JDomUtils.addChild(body, "total_amt", total.toPlainString());
        JDomUtils.addChild(body, "summary", first.getExplanation());
        // There is one row per payment, so this always equals total_num.
        JDomUtils.addChild(body, "record_num", String.valueOf(rows.size()));
        JDomUtils.addChild(body, "field_num", String.valueOf(names.size()));
        JDomUtils.addChild(body, "serial_record", Records.write(names, rows));
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.CHARSET);
        return Packer.packRequestMsg(Constants.SALARY_PAY, xml);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        BankResponse bankResponse = Parser.parserCommonHead(response);
        // Acceptance only moves the batch to SUBMITED. Any other code gives UNKNOWN rather than
        // FAIL, so the batch stays open to the result query.
        if (Constants.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("提交银行成功", "SalaryPayImpl_0", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "SalaryPayImpl_1", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return Constants.SALARY_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资(300002)", "SalaryPayImpl_2", "ebg-aqap-banks-bcs-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Same-bank salary only. BCSSalaryPayImpl accepts exactly the complement, so each salary
        // payment matches one of the two classes.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2SameBank();
    }
}
