/*
 * Decides which implementation class sends each payment and how payments are grouped into one bank
 * call. getBusiImplInfo tests the payment kinds in a fixed order: salary, capital allocation, link
 * pay, oversea, then plain pay. A payment matching several kinds therefore goes to the first
 * match. Plain pay is further split on whether the payee is a person. appendData records the
 * chosen route through the inherited trace.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cib.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.individual.IndividualPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.linkpay.LinkPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 预处理接口: routes each payment to its class. Salary goes to the payroll chosen by
 * cib_dc_salary_interface (RPAYOFFTRNRQ, or ASYNPAYOFFTRNRQ); allocation, link and oversea
 * payments to their classes; other payments to the individual or company transfer by payee.
 * Payments are packed per paying account.
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    public void appendData(PaymentInfo paymentInfo) {
        // getBusiImplInfo also stores the chosen class name on the payment through
        // setImplClassName before its result is passed to the trace setter.
        setPayRouteTrace(paymentInfo, getBusiImplInfo(paymentInfo));
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        if (isPay_for_salary(paymentInfo)) {
            // isChooseNewSalary selects the salarynew package's class over the salary package's.
            // Both share the simple name SalaryPaymentImpl, hence the fully qualified reference.
            setImplClassName(paymentInfo, BankBusinessConfig.isChooseNewSalary()
                    ? kd.ebg.aqap.banks.cib.dc.services.payment.salarynew.SalaryPaymentImpl.class.getName()
                    : SalaryPaymentImpl.class.getName());
        } else if (isPay_for_capital_allocation(paymentInfo)) {
            setImplClassName(paymentInfo, AllocationPaymentImpl.class.getName());
        } else if (isPay_for_linkPay(paymentInfo)) {
            setImplClassName(paymentInfo, LinkPaymentImpl.class.getName());
        } else if (isPay_for_overseaPay(paymentInfo)) {
            setImplClassName(paymentInfo, OverseaPayImpl.class.getName());
        } else if (isPay(paymentInfo)) {
            setImplClassName(paymentInfo, isIndividual(paymentInfo) ? IndividualPaymentImpl.class.getName() : CompanyPaymentImpl.class.getName());
        } else {
            // Any other sub-business type throws with that type in the message, so no package key
            // is built.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.", "PretreatmentImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]),
                    paymentInfo.getSubBizType()));
        }
        // The package key groups payments by paying account. For example, two payments from
        // account 123 both get accNo=123; and can share a package, while one from 456 gets a
        // different key.
        busiImplInfo.setPackageKey("accNo=" + paymentInfo.getAccNo() + ";");
        return busiImplInfo;
    }

    /**
     * Routing only: never sends a payment.
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Accepts every payment, so every payment passes through this routing.
        return true;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("兴业银行付款路由。", "PretreatmentImpl_1", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
