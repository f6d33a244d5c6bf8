/*
 * Asks the bank for the result of one earlier single payment with BB1PAYQR and records that result
 * on the payment. QueryPayPacker builds the signed query from the payment's reference and its kept
 * request number, PostUtil.sendMsg posts it, and QueryPayParser writes the outcome onto the
 * payments.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 查询企银支付单笔经办结果 (BB1PAYQR): the status of CompanyPaymentImpl's and the link pay's
 * payments, read by QueryPayParser.
 */
public class CompanyPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {

    private final QueryPayPacker queryPayPacker = new QueryPayPacker();
    private final QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        // One payment per query, since QueryPayPacker reads only the first payment.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return queryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        queryPayParser.parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            // Unlike the payment classes, this posts directly with PostUtil rather than through
            // PaymentUtil.send. Any exception from packing, posting or parsing is rethrown as a
            // service exception.
            return parse(request, PostUtil.sendMsg(pack(request)));
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Matches by the stored implementation class name, ignoring case. Payments made by
        // CompanyPaymentImpl and by the link pay PaymentImpl therefore both land here, and both
        // classes also name this one as their default query.
        return CompanyPaymentImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName())
                || PaymentImpl.class.getName().equalsIgnoreCase(paymentInfo.getImplClassName());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "BB1PAYQR";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询企银支付单笔经办结果。", "CompanyPaymentQueryImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }
}
