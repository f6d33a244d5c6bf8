/*
 * Chooses which payment implementation handles each outgoing payment and records the choice on the
 * payment through setImplClassName. getBusiImplInfo tests the business type in a fixed order
 * (capital allocation, salary, linked pay, ordinary pay) and throws for anything else. Ordinary
 * payments are split further by purpose text, virtual account, online switch, individual or
 * company, same bank and sub-account. Switches come from business and account configuration, and
 * isCompanySubAc also records a route entry, so appendData routes first and only then calls
 * setPayRouteTrace.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.AcntHelp;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.company.PaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.route.MatchTypeEnum;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

/**
 * 民生银行直连付款预处理接口实现类
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    /**
     * Routing runs before setPayRouteTrace, so route entries added during routing, such as a
     * sub-account match, already exist when the trace call is made.
     */
    public void appendData(PaymentInfo paymentInfo) {
        BusiImplInfo busiimplInfo = getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    /**
     * The checks run in this order, so a payment that matches more than one type takes the first
     * match. The sub business type is read only to name it in the error when no type matches.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {

        BusiImplInfo busiimplInfo = new BusiImplInfo();
        String subBizType = paymentInfo.getSubBizType();
        if (isPay_for_capital_allocation(paymentInfo)) {
            setSubBizType4Allocation(paymentInfo);
        } else if (isPay_for_salary(paymentInfo)) {
            setSubBizType4Salary(paymentInfo);
        } else if (isPay_for_linkPay(paymentInfo)) {
            setImplClassName(paymentInfo, PaymentImpl.class.getName());
        } else {
            if (isPay(paymentInfo)) {
                setSubBizType4Pay(paymentInfo);
            } else {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString(
                                "未实现该种业务类型%s, 请检查该业务类型是否正确。",
                                "PretreatmentImpl_2", "ebg-aqap-banks-cmbc-dc",
                                new Object[0]), subBizType));
            }
        }

        return busiimplInfo;
    }

    /**
     * Allocation is always treated as a company payment: the payer city is checked and the
     * individual flag cleared before the transfer-up or the company implementation is chosen.
     */
    private void setSubBizType4Allocation(PaymentInfo paymentInfo) {

        AcntHelp.checkAccCity(paymentInfo);
        paymentInfo.setIndividual(false);
        if (isTransferUpUseCN(paymentInfo)) {
            setImplClassName(paymentInfo,
                    kd.ebg.aqap.banks.cmbc.dc.services.payment.allocation.transup.PaymentImpl.class.getName());
        } else {
            setImplClassName(paymentInfo, PaymentImpl.class.getName());
        }
    }

    /**
     * Purpose text overrides everything else here. Salary or reimbursement text sends even an
     * ordinary payment to salary routing, and transfer text sends it to allocation routing. Only
     * after that are the virtual-account, online and individual/company switches consulted.
     */
    private void setSubBizType4Pay(PaymentInfo paymentInfo) {
        // 特殊处理用途
        if (isSalaryUseCN(paymentInfo) || isReimUseCN(paymentInfo)) {
            setSubBizType4Salary(paymentInfo);
        } else if (isTransferUseCN(paymentInfo)) {
            setSubBizType4Allocation(paymentInfo);
        } else if (isVirtualAccount(paymentInfo)) {
            // A merged virtual-account payment goes to the batch virtual implementation, a single
            // one to the plain virtual implementation.
            if (isMerge(paymentInfo)) {
                setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.virtual.batch.PaymentImpl.class.getName());
            } else {
                setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.virtual.PaymentImpl.class.getName());
            }
        } else if (isUseOnlinePay()) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.online.PaymentImpl.class.getName());
        } else {
            if (isIndividual(paymentInfo)) {
                if (isSameBank(paymentInfo)) {
                    setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.inner.PaymentImpl.class.getName());
                } else {
                    // For an individual cross-bank payment, a company sub-account takes precedence
                    // over the batch switch.
                    if (isCompanySubAc(paymentInfo)) {
                        setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.sub.PaymentImpl.class.getName());
                    } else {
                        if (isDiffBankIndividual2Batch()) {
                            setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.PaymentImpl.class.getName());
                        } else {
                            setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.PaymentImpl.class.getName());
                        }
                    }
                }
            } else {
                // Company payments get the same city check and cleared individual flag as
                // allocation; the batch switch then picks the batch or the single company
                // implementation.
                AcntHelp.checkAccCity(paymentInfo);
                paymentInfo.setIndividual(false);
                if (isCompany2Batch()) {
                    setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.PaymentImpl.class.getName());
                } else {
                    setImplClassName(paymentInfo, PaymentImpl.class.getName());
                }
            }
        }
    }

    /**
     * The individual flag is set for reimbursement as well as for salary. Within the same bank, a
     * company sub-account wins first, then the new-interface switch; after that, reimbursement
     * prefers merged batch, then the CostReimb single-agency setting, then the single individual
     * implementation. Across banks there is no sub-account check: merged payments go to a salary
     * batch implementation, and others go to the single individual one.
     */
    private void setSubBizType4Salary(PaymentInfo paymentInfo) throws EBServiceException {
        // 如果是工资用途，设为对私
        paymentInfo.setIndividual(true);
        if (isSameBank(paymentInfo)) {
            if (isSalaryUseCN(paymentInfo)) {
                if (isCompanySubAc(paymentInfo)) {
                    setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.sub.PaymentImpl.class.getName());
                } else {
                    if (isSalary2NewInterface()) {
                        setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salarynew.PaymentImpl.class.getName());
                    } else {
                        setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salary.PaymentImpl.class.getName());

                    }
                }
            } else if (isReimUseCN(paymentInfo)) {
                if (isCompanySubAc(paymentInfo)) {
                    setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.sub.PaymentImpl.class.getName());
                } else {
                    if (isSalary2NewInterface()) {
                        setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salarynew.PaymentImpl.class.getName());
                    } else {
                        if (isMerge(paymentInfo)) {
                            setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salary.PaymentImpl.class.getName());
                        } else if (isCostReimbToSingleAgencyPay()) {
                            setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.inner.PaymentImpl.class.getName());
                        } else {
                            setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.PaymentImpl.class.getName());
                        }
                    }
                }
            }
        } else {
            if (isSalaryUseCN(paymentInfo) || isReimUseCN(paymentInfo)) {
                if (isMerge(paymentInfo)) {
                    if (isSalary2NewInterface()) {
                        setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salarynew.PaymentImpl.class.getName());
                    } else {
                        setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.batch.salary.PaymentImpl.class.getName());

                    }
                } else {
                    setImplClassName(paymentInfo, kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.PaymentImpl.class.getName());
                }
            }
        }
    }

    /**
     * Each switch compares a business configuration value to a fixed string, "true" here; the
     * single-agency switch instead matches the value CostReimb.
     */
    private boolean isUseOnlinePay() {
        return assertBusinessConfig("cmbc_dc_useOnline", "true");
    }

    private boolean isDiffBankIndividual2Batch() {
        return assertBusinessConfig("cmbc_dc_isDiffBankIndividual2BatchPay", "true");
    }

    private boolean isCompany2Batch() {
        return assertBusinessConfig("cmbc_dc_is2BatchPay", "true");
    }

    private boolean isCostReimbToSingleAgencyPay() {
        return assertBusinessConfig("CMBC_SINGLE_AGENCY_PAY_SELECT", "CostReimb");
    }

    private boolean isSalary2NewInterface() {
        return assertBusinessConfig("cmbc_dc_isSalary2NewInterface", "true");
    }

    /**
     * Read from the payer account's own configuration, not from the business configuration.
     */
    private boolean isVirtualAccount(PaymentInfo paymentInfo) {
        return assertAccountConfig("bank_accType", "virtual", paymentInfo.getAccNo());
    }

    /**
     * Besides returning the answer, each true result adds one inner_bank_subac_list route entry
     * for the payer account, so every matching call leaves a route record.
     */
    private boolean isCompanySubAc(PaymentInfo paymentInfo) {
        boolean result;
        //子账号
        result = BankBusinessConfig.isCompanySubAc(paymentInfo.getAccNo());
        if (result) {
            addRoute(true, "inner_bank_subac_list", MatchTypeEnum.EXIST.getDesc(),
                    paymentInfo.getAccNo());
        }
        return result;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

}
