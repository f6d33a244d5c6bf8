/*
 * Routes a payment to the bank-specific implementation class by looking at its payment type and
 * the business configuration. appendData calls getBusiImplInfo, which records the chosen class on
 * the PaymentInfo through setImplClassName, and then calls setPayRouteTrace. Capital allocation,
 * salary and ordinary payments each take their own branch. Ordinary payments check the payment
 * model setting first and otherwise fall to the individual/company and same-bank/other-bank split
 * in setSubBizType4Pay. Any other type raises a service exception that names its subBizType.
 */
package kd.ebg.aqap.banks.hxb.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hxb.dc.services.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.authorized.AuthorizedPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.company.innerBank.InnerBankPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.company.outterBank.OutterBankPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.otherbank.PayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.hxb.dc.services.payment.singlepay.XHJ8016Impl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

/**
 * Description: 预处理，决定业务实现类
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    @Override
    public String getDeveloper() {
        return "0xC";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("\u4ed8\u6b3e\u8def\u7531", "PretreatmentImpl_0",
                "ebg-aqap-banks-hxb-dc", new Object[0]);
    }

    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        // The returned object is left empty; the routing result lives on paymentInfo.
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        String subBizType = paymentInfo.getSubBizType();
        // Allocation is tested before salary and ordinary payment, so the first matching check
        // wins.
        if (isPay_for_capital_allocation(paymentInfo)) {//头寸调拨
            // With transferToCompany set to "true", allocations use the ordinary payment routing
            // instead of AllocationPayImpl.
            if (isTransferToCompany()) {//配置为转对公付款
                setSubBizType4Pay(paymentInfo);//使用当前包-设置下一个java类路径
            } else {
                setImplClassName(paymentInfo, AllocationPayImpl.class.getName());
            }
        } else if (isPay_for_salary(paymentInfo)) {//若为代发工资
            setSubBizType4Salary(paymentInfo);
        } else if (isPay(paymentInfo)) {//若为支付类
            // Both this check and the next read HXB_DC_PAYMENT_MODEL, so at most one of them
            // holds; with neither value set, routing falls through to setSubBizType4Pay.
            if (isXHJ8016Interface()) {//8016配置
                setImplClassName(paymentInfo, XHJ8016Impl.class.getName());
            } else if (isPaymentByAuthorized()) {//授权接口
                setImplClassName(paymentInfo, AuthorizedPayImpl.class.getName());
            } else {
                setSubBizType4Pay(paymentInfo);//使用当前包-设置下一个java类路径
            }
        } else {//其他业务
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("\u672a\u5b9e\u73b0\u8be5\u79cd\u4e1a\u52a1\u7c7b\u578b%s, \u8bf7\u68c0\u67e5\u8be5\u4e1a\u52a1\u7c7b\u578b\u662f\u5426\u6b63\u786e.",
                            "PretreatmentImpl_3", "ebg-aqap-banks-hxb-dc", new Object[0]), subBizType));
        }
        return busiImplInfo;
    }

    /**
     * 区分个人与对公；
     * 收款方与付款方同行时使用同行转账，
     * 否则属于跨行转账
     */
    private void setSubBizType4Pay(PaymentInfo paymentInfo) throws EBServiceException {
        //subBizType是否属于个人：是：设置为个人的java类全路径
        if (isIndividual(paymentInfo)) {
            // Individual payees use the same-bank class or the outterBank variant of
            // IndividualPayImpl.
            if (isSameBank(paymentInfo)) {
                setImplClassName(paymentInfo, IndividualPayImpl.class.getName());
            } else {
                setImplClassName(paymentInfo, kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank.IndividualPayImpl.class.getName());
            }
        } else {//不属于个人：设置为公司的java类全路径
            //若对公选择配置为2，则使用同行转账
            if (isCompany2use0016()) {
                setImplClassName(paymentInfo, InnerBankPayImpl.class.getName());//同行转账
            } else {
                if (isSameBank(paymentInfo)) {
                    setImplClassName(paymentInfo, InnerBankPayImpl.class.getName());//同行转账
                } else {
                    setImplClassName(paymentInfo, OutterBankPayImpl.class.getName());
                }
            }
        }
    }

    private void setSubBizType4Salary(PaymentInfo paymentInfo) throws EBServiceException {
        // Same-bank salary uses SalaryPayImpl. For other banks, isSalaryUseCN picks the OutterBank
        // salary class, then the xhj8044 setting picks the otherbank PayImpl, and otherwise the
        // outer-bank individual class is used.
        if (isSameBank(paymentInfo)) {
             setImplClassName(paymentInfo, SalaryPayImpl.class.getName());
        } else {
            if (isSalaryUseCN(paymentInfo)) {
                setImplClassName(paymentInfo, kd.ebg.aqap.banks.hxb.dc.services.payment.salary.OutterBank.SalaryPayImpl.class.getName());
            } else {
                if (otherBankSalaryIsUse8044()) {
                    setImplClassName(paymentInfo, PayImpl.class.getName());
                } else {
                    setImplClassName(paymentInfo, kd.ebg.aqap.banks.hxb.dc.services.payment.individual.outterBank.IndividualPayImpl.class.getName());
                }
            }

        }
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        // Does no bank call; this class only routes.
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Applies to every payment.
        return true;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // The class is chosen first so that setPayRouteTrace runs with the route already set.
        getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    private boolean isTransferToCompany() {
        // Each of these helpers compares one business configuration key with an expected string
        // value.
        return assertBusinessConfig("transferToCompany", "true");
    }

    private boolean isPaymentByAuthorized() {
        return assertBusinessConfig("HXB_DC_PAYMENT_MODEL", "payment_authorized");
    }

    private boolean isXHJ8016Interface() {
        return assertBusinessConfig("HXB_DC_PAYMENT_MODEL", "payment_single");
    }

    private boolean isCompany2use0016() {
        // "2" is the value that forces same-bank transfer for company payments.
        return assertBusinessConfig("hxb_dc_CompanySelect", "2");
    }

    private boolean otherBankSalaryIsUse8044() {
        return assertBusinessConfig("HXB_DC_OTHER_SALARY_MODEL", "xhj8044");
    }
}
