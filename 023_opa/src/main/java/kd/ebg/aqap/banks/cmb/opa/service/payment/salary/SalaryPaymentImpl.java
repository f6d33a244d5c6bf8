/*
 * Submits 代发工资 payments in one NTAGCSAL message and records the answer. PayPacker builds the
 * message, PaymentUtil.send carries it, PayParser reads the reply onto the payments, and
 * SalaryPaymentQueryImpl later asks for the result.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PaymentUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 代发工资经办 (NTAGCSAL, N03010, a batch of up to 1000): packed by this package's PayPacker, answered through its PayParser. PretreatmentImpl
 * routes to it, so match is never used.
 */
public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {

    private final PayPacker payPacker = new PayPacker();
    private final PayParser payParser = new PayParser();

    @Override
    public int getBatchSize() {
        // Up to 1000 payments share one message, all named by one batch sequence ID in the later
        // query.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryPaymentQueryImpl.class;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return PaymentUtil.send(this, bankPayRequest);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return payPacker.packPay(bankPayRequest.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // PayParser records the outcome on the payment array it is given; the response then wraps
        // the request's payment list.
        payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns false, so this class is never picked by matching.
        return false;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "NTAGCSAL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资经办。", "SalaryPaymentImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }
}
