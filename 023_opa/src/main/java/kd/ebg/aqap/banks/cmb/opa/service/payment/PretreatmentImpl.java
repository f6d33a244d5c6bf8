/*
 * Picks which payment implementation class handles each payment before it is sent to the bank.
 * appendData computes the route in getBusiImplInfo and records it with setPayRouteTrace from
 * PretreatmentTrace. The routing checks run in a fixed order, and the first matching business type
 * wins. An unsupported type raises an error. The class does not process payments itself: doBiz
 * returns null and match reports no match.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherSinglePaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    public void appendData(PaymentInfo paymentInfo) {
        setPayRouteTrace(paymentInfo, getBusiImplInfo(paymentInfo));
    }

    public String getDeveloper() {
        return ResManager.loadKDString("张三", "PretreatmentImpl_1", "ebg-aqap-banks-cmb-opa", new Object[]{});
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("支付分类 招商银行付款路由。", "PretreatmentImpl_2", "ebg-aqap-banks-cmb-opa", new Object[]{});
    }

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        // Besides choosing the class, the returned info carries a package key of the form
        // "accNo=<account>;", which groups payments by paying account. For account 123 the key is
        // "accNo=123;".
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // 子分组key定义
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(";");

        // Salary payments go to OtherPaymentImpl when isReimUseCN holds, and to SalaryPaymentImpl
        // otherwise.
        if (isPay_for_salary(paymentInfo)) {
            if (isReimUseCN(paymentInfo)) {
                // 薪酬支付|费用报销，用中文业务，做其他付款
                setImplClassName(paymentInfo, OtherPaymentImpl.class.getName());
            } else {
                setImplClassName(paymentInfo, SalaryPaymentImpl.class.getName());
            }
        } else if (isPay_for_capital_allocation(paymentInfo)) {
            setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
        } else if (isPay(paymentInfo)) {
            // Individual payees are routed to CompanyPaymentImpl only when the
            // individual_to_company business setting is on. Otherwise they go to
            // OtherSinglePaymentImpl.
            if (isIndividual(paymentInfo)) {
                if (isOpenIndividualToCompany()) {
                    setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
                } else {
                    assertBusinessConfig("individual_to_company", "off");
                    setImplClassName(paymentInfo, OtherSinglePaymentImpl.class.getName());
                }
            } else {
                setImplClassName(paymentInfo, CompanyPaymentImpl.class.getName());
            }
        } else if (isPay_for_linkPay(paymentInfo)) {
            setImplClassName(paymentInfo, PaymentImpl.class.getName());
        } else if (isPay_for_overseaPay(paymentInfo)) {
            setImplClassName(paymentInfo, OverseaPayImpl.class.getName());
        } else {
            // Reached when none of the checks above matches. The message names the payment's sub
            // business type.
            throw EBExceiptionUtil.serviceException(String.format(ResManager
                    .loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.", "PretreatmentImpl_5", "ebg-aqap-banks-cmb-opa", new Object[]{}),
                    paymentInfo.getSubBizType()));
        }

        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    public boolean isOpenIndividualToCompany() {
        // True when the individual_to_company business setting is on, as tested by
        // assertBusinessConfig.
        boolean indiv2Comp = assertBusinessConfig("individual_to_company", "on");
        return indiv2Comp;
    }

    /**
     * 预处理只负责路由，不处理支付请求
     * @param bankPayRequest
     * @return
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
