/*
 * Sends a single payment for two-level review by reusing CompanyPayImpl's static packTransfer and
 * parseTransfer, so only the transaction code differs from the plain transfer. The reply's result
 * code is mapped exactly as for P1CMSET35. match answers false for every payment.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.payment.authority;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.CommonPayImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 两级复核转账 P1CMSETB0 (chosen when CCB_CCIP_IS_AUTHORITY is on): the transfer message of
 * P1CMSET35, which the bank holds for review in the e-bank before it pays; the result is read
 * by AuthorityQueryPayImpl.
 */
public class AuthorityPayImpl extends CommonPayImpl {

    /**
     * pack sends only the first payment, so a batch size of 1 keeps every payment of a request in
     * its own message.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return AuthorityQueryPayImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        // The message layout is CompanyPayImpl's; only the code passed in differs.
        return CompanyPayImpl.packTransfer("P1CMSETB0", request.getPaymentInfos().get(0));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String rspStr) {
        // parseTransfer writes states into the request's own PaymentInfo objects, and that same
        // list is returned.
        CompanyPayImpl.parseTransfer(request.getPaymentInfos(), rspStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "P1CMSETB0";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("两级复核转账", "AuthorityPayImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }
}
