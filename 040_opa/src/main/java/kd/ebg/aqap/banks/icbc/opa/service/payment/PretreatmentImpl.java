/*
 * Chooses the ICBC payment class that will send each payment. It tests the payment's kind with the
 * inherited predicates in a fixed order and writes the chosen class name onto the PaymentInfo
 * itself. appendData runs this choice and passes the result to setPayRouteTrace. The returned
 * BusiImplInfo carries only a package key built from the payer account, so the implementation
 * class is found on the payment, not in the returned object.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.salary.PaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PretreatmentImpl.class);

    @Override
    public String getDeveloper() {
        return "jdoe";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();

        // The key has the form accNo=<payer account>; with account 123 it reads accNo=123; so
        // payments from the same account share a key.
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(";");
        // Order matters: salary is tested first, and a payment that satisfies several predicates
        // takes the first branch that matches. Ordinary payments and capital allocation both go to
        // the company PaymentImpl, written with its full name because the salary PaymentImpl holds
        // the imported short name.
        if (isPay_for_salary(paymentInfo)) {
            setImplClassName(paymentInfo, PaymentImpl.class.getName());
        } else if (isPay(paymentInfo)) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.icbc.opa.service.payment.company.PaymentImpl.class.getName());
        } else if (isPay_for_capital_allocation(paymentInfo)) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.icbc.opa.service.payment.company.PaymentImpl.class.getName());
        } else if (isPay_for_overseaPay(paymentInfo)) {
            setImplClassName(paymentInfo, OverseaPayImpl.class.getName());
        } else {
            // Any kind that none of the four predicates accepts stops here with a service
            // exception naming the payment's sub-business type, and no key is returned.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确。", "PretreatmentImpl_3", "ebg-aqap-banks-icbc-opa", new Object[0]), paymentInfo.getSubBizType()));
        }
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // This runs first because it both records the implementation class and may throw, so an
        // unsupported payment never reaches the route trace.
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo, busiImplInfo);
    }
}
