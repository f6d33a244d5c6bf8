/*
 * Picks the bank-side payment implementation for each payment. appendData routes the payment by
 * business type and by configuration switches, records the chosen class name on it, and then sets
 * the route trace. The type tests, setImplClassName and assertBusinessConfig come from the
 * PretreatmentTrace base class. Once the class is chosen, the payment is matched to a same-bank or
 * other-bank area, except for capital allocation. When the authorized-payment mode is configured,
 * it overrides most other choices and marks the payment.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.area.IncomeAreaMatchUtils;
import kd.ebg.aqap.banks.cmb.dc.service.payment.agent.AgentPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.allocationtosamebank.AllocationSameBankPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.authorized.AuthorizedPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.income.IncomePayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.income.IncomeSinglePayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.SingleIndividualPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.individual.batch.IndividualBatchPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.linkpay.LinkPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.SingleSalaryPayImpl;
import kd.ebg.aqap.banks.cmb.dc.service.payment.salary.batch.SalaryBatchPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {
    public void appendData(PaymentInfo paymentInfo) throws EBServiceException {

        // setPayRouteTrace is called only after payRoute has set the implementation class.
        payRoute(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    private void payRoute(PaymentInfo paymentInfo) {
        // The tests run in a fixed order and the first match wins, so agent pay is never treated
        // as salary or ordinary pay even if it would pass those tests too. Unknown types fall
        // through to the exception at the end.
        if (isPay_for_agentPay(paymentInfo)) {
            setImplClassName(paymentInfo, AgentPayImpl.class.getName());
        } else if (isIncome(paymentInfo)) {
            setSubBizType4Income(paymentInfo);

        } else if (isPay_for_salary(paymentInfo)) {
            // For salary, the individual direct-pay switch sends the payment to CompanyPayImpl.
            // The same switch on an individual ordinary payment sends it to LinkPayImpl.
            if (individualToDirectPay()) {
                setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
            } else {
                if (isSalary2Individual()) {
                    setSubBizType4Individual(paymentInfo);
                } else {
                    setSubBizType4Salary(paymentInfo);
                }
            }
        } else if (isPay_for_capital_allocation(paymentInfo)) {
            setSubBizType4CapitalAllocation(paymentInfo);
        } else if (isPay_for_linkPay(paymentInfo)) {
            setImplClassName(paymentInfo, LinkPayImpl.class.getName());
        } else if (isPay(paymentInfo)) {
            if (isIndividual(paymentInfo)) {
                // Merged individual payments go straight to IndividualPayImpl and bypass the
                // direct-pay, authorized and salary switches below.
                if (isMerge(paymentInfo)) {
                    setImplClassName(paymentInfo, IndividualPayImpl.class.getName());
                } else {
                    if (individualToDirectPay()) {
                        // 个人开启直接支付模式就走直接支付，并且，其他配置都作废了。
                        setImplClassName(paymentInfo, LinkPayImpl.class.getName());
                    } else if (isPaymentByAuthorized()) {
                        authorizedPay(paymentInfo);
                    } else {
                        //单 salary
                        if (isSalaryUseCN(paymentInfo)) {
                            if (isSalary2Individual()) {
                                setSubBizType4Individual(paymentInfo);
                            } else {
                                setSubBizType4Salary(paymentInfo);
                            }
                        } else if (isDividualToDirectPay()) {
                            setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
                        } else {
                            // Example: an unmerged individual payment with no switches on and
                            // isSalaryUseCN false lands here. Because it is unmerged, isSinglePay
                            // is true, so SingleIndividualPayImpl is chosen unless the authorized
                            // mode is on.
                            setSubBizType4Individual(paymentInfo);
                        }
                    }

                }
            } else if (isPaymentByAuthorized()) {
                authorizedPay(paymentInfo);
            } else if (isPay2DirectPay()) {
                setImplClassName(paymentInfo, LinkPayImpl.class.getName());
            } else {
                setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
            }
        } else {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确。", "PretreatmentImpl_18", "ebg-aqap-banks-cmb-dc", new Object[0]),
                            paymentInfo.getSubBizType()));
        }

        // Area matching runs after the class is chosen because the same-bank check compares
        // against that class name. Capital allocation is skipped here; its own routing calls
        // matchCMBArea4Allocation only in the AllocationPayImpl branch.
        if (!"pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            if (paymentInfo.is2SameBank()) {
                //排除集团收代发
                if(!IndividualBatchPayImpl.class.getName().equals(paymentInfo.getImplClassName())) {
                    IncomeAreaMatchUtils.matchCMBArea4Pay2SameBank(paymentInfo);
                }
            } else {
                IncomeAreaMatchUtils.matchArea4Pay2DiffBank(paymentInfo);
            }
        }
    }

    /**
     * The reversed4 marker reuses the configuration value payment_authorized, which tags the
     * payment as routed by the authorized mode.
     */
    private void authorizedPay(PaymentInfo paymentInfo) {
        setImplClassName(paymentInfo, AuthorizedPayImpl.class.getName());
        paymentInfo.setReversed4("payment_authorized");
    }

    //单 income
    private void setSubBizType4Income(PaymentInfo paymentInfo) {
        // Income payments are flagged as individual before the class is chosen.
        paymentInfo.setIndividual(true);
        if (isSinglePay(paymentInfo)) {
            setImplClassName(paymentInfo, IncomeSinglePayImpl.class.getName());
        } else {
            setImplClassName(paymentInfo, IncomePayImpl.class.getName());
        }
    }

    //单 salary
    private void setSubBizType4Salary(PaymentInfo paymentInfo) throws EBServiceException {
        // The individual flag is set before any branch, so it holds even when the authorized mode
        // takes over.
        paymentInfo.setIndividual(true);
        if (isPaymentByAuthorized()) {
            authorizedPay(paymentInfo);
        } else if (isSalaryUseCN(paymentInfo)) {
            if (isSinglePay(paymentInfo)) { // 集团工资单笔支付
                setImplClassName(paymentInfo, SingleSalaryPayImpl.class.getName());
            } else {
                // Once a payment is not single, the cmb_dc_is_Batch_salary switch alone decides
                // between batch and per-item salary.
                if (IsBathSalary()) { // 集团普通工资批量
                    setImplClassName(paymentInfo, SalaryBatchPayImpl.class.getName());
                } else { // 集团普通工资批量单笔
                    setImplClassName(paymentInfo, SalaryPayImpl.class.getName());
                }
            }
        } else {
            //单 ins
            if (isSinglePay(paymentInfo)) {
                setImplClassName(paymentInfo, SingleIndividualPayImpl.class.getName());
            } else if(IsBathIndividual()) {
                setImplClassName(paymentInfo, IndividualBatchPayImpl.class.getName());
            }else {
                setImplClassName(paymentInfo, IndividualPayImpl.class.getName());
            }
        }
    }

    //单 ins
    private void setSubBizType4Individual(PaymentInfo paymentInfo) {
        // Order matters: the authorized mode comes first, then single, then the batch switch, with
        // IndividualPayImpl as the fallback.
        paymentInfo.setIndividual(true);
        if (isPaymentByAuthorized()) {
            authorizedPay(paymentInfo);
        } else if (isSinglePay(paymentInfo)) {
            setImplClassName(paymentInfo, SingleIndividualPayImpl.class.getName());
        } else if(IsBathIndividual()) {
            setImplClassName(paymentInfo, IndividualBatchPayImpl.class.getName());
        }else {
            setImplClassName(paymentInfo, IndividualPayImpl.class.getName());
        }
    }

    private void setSubBizType4CapitalAllocation(PaymentInfo paymentInfo) {
        // Same-bank allocation goes to CompanyPayImpl with an AllocationToCompany marker, to
        // AllocationSameBankPayImpl, or by default to AllocationPayImpl. Other-bank allocation
        // goes to CompanyPayImpl.
        paymentInfo.setIndividual(false); // 资金结算，强制为false
        if (isPaymentByAuthorized()) {
            authorizedPay(paymentInfo);
        } else if (isSameBank(paymentInfo)) {
            if (isAllocationToCompanyPay()) {
                setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
                paymentInfo.setReversed4("AllocationToCompany");
            } else if (isUseAllocation()) {
                setImplClassName(paymentInfo, AllocationSameBankPayImpl.class.getName());
            } else {
                setImplClassName(paymentInfo, AllocationPayImpl.class.getName());
                IncomeAreaMatchUtils.matchCMBArea4Allocation(paymentInfo);
            }
        } else {
            setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
        }
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    public String getDeveloper() {
        return ResManager.loadKDString("李明", "PretreatmentImpl_16", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("付款路由：支付分类。", "PretreatmentImpl_17", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    /**
     * Each switch below checks the named configuration key against the given value through the
     * inherited assertBusinessConfig.
     */
    private boolean isPay2DirectPay() {
        return assertBusinessConfig("cmb_dc_isDirectPay", "true");
    }

    private boolean IsBathSalary(){
        return assertBusinessConfig("cmb_dc_is_Batch_salary", "true");
    }

    public boolean individualToDirectPay() {
        return assertBusinessConfig("cmb_dc_isDividualToDirectPay", "true");
    }

    private boolean isDividualToDirectPay() {
        return assertBusinessConfig("isDividualToDirectPay", "dividual_to_directpay");
    }
    private boolean isPaymentByAuthorized() {
        return assertBusinessConfig("cmb_dc_payment_model", "payment_authorized");
    }

    private boolean IsBathIndividual(){
        return assertBusinessConfig("cmb_dc_is_Batch_individual", "true");
    }

    private boolean isUseAllocation() {
        return assertBusinessConfig("cmb_dc_isUseAllocation", "true");
    }

    private boolean isAllocationToCompanyPay(){
        return assertBusinessConfig("cmb_dc_isAllocation2Company", "AllocationToCompany"); }
    /**
     * An unmerged payment is always single. A merged one is single only when cmb_dc_isSinglePay is
     * true.
     */
    private boolean isSinglePay(PaymentInfo paymentInfo) {
        return !isMerge(paymentInfo) || assertBusinessConfig("cmb_dc_isSinglePay", "true"); //默认单个个人走单笔支付

    }

    private boolean isSalary2Individual() {
        return assertBusinessConfig("cmb_dc_isSalary2Individual", "Salary2Individual");
    }
}
