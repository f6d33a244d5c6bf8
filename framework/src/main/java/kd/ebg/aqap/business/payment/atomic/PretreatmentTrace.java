package kd.ebg.aqap.business.payment.atomic;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.repository.bank.property.BankPropertyRepository;

/**
 * Base of the payment routers: tests on a payment's kind and on the bank login's settings, and the
 * trace of the route a payment took (kept with the payment as its "payRouteTrace").
 */
public abstract class PretreatmentTrace implements IPretreat {

    public static final String ROUTE_TRACE = "payRouteTrace";

    private final List<String> routes = new ArrayList<>(4);

    /**
     * Routes the payment to the pay class.
     */
    protected void setImplClassName(PaymentInfo paymentInfo, String implClassName) {
        paymentInfo.setImplClassName(implClassName);
        routes.add("impl=" + implClassName);
    }

    /**
     * Keeps the route taken so far with the payment.
     */
    protected void setPayRouteTrace(PaymentInfo paymentInfo) {
        List<String> nodes = new ArrayList<>(routes);
        nodes.add(0, "subBizType=" + paymentInfo.getSubBizType());
        PaymentInfoSysFiled.set(paymentInfo, ROUTE_TRACE, String.join(" -> ", nodes));
        routes.clear();
    }

    /**
     * Gives the payment what the router decided (pay class, query class, package key) and keeps
     * the route.
     */
    protected void setPayRouteTrace(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        if (busiImplInfo != null) {
            if (busiImplInfo.getImplName() != null) {
                paymentInfo.setImplClassName(busiImplInfo.getImplName());
            }
            if (busiImplInfo.getQueryImplName() != null) {
                paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
            }
            if (busiImplInfo.getPackageKey() != null) {
                paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
            }
            routes.addAll(busiImplInfo.getNodes());
        }
        setPayRouteTrace(paymentInfo);
    }

    /**
     * Records that a setting took part in the route: whether it matched, the setting's key, how it
     * was compared and the value compared.
     */
    protected void addRoute(boolean matched, String configKey, String matchType, String value) {
        routes.add(configKey + " " + matchType + " " + value + "=" + matched);
    }

    /**
     * What the router decided so far for the payment.
     */
    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo info = new BusiImplInfo();
        info.setImplName(paymentInfo.getImplClassName());
        info.setQueryImplName(paymentInfo.getQueryImplClassName());
        info.setPackageKey(paymentInfo.getPackageKey());
        return info;
    }

    /**
     * Whether the bank login's setting (or, without one, the property item's declared default)
     * equals the value, ignoring case; the test is recorded in the route.
     */
    protected boolean assertBusinessConfig(String key, String value) {
        String configured = BankPropertyRepository.findValue(bankLoginId(), key);
        EBContext context = EBContext.getContext();
        BankVersion bank = context == null ? null : BankBundleManager.getInstance().getBankVersionInfo(context.getBankVersionID());
        if (configured == null && bank != null) {
            configured = bank.getDefaultValue(key);
        }
        boolean matched = configured != null && configured.trim().equalsIgnoreCase(value);
        addRoute(matched, key, "equals", value);
        return matched;
    }

    /**
     * Whether the account's own setting equals the value, ignoring case.
     */
    protected boolean assertAccountConfig(String key, String value, String accNo) {
        String configured = BankPropertyRepository.findValue(bankLoginId(), key, accNo);
        boolean matched = configured != null && configured.trim().equalsIgnoreCase(value);
        addRoute(matched, key + "[" + accNo + "]", "equals", value);
        return matched;
    }

    private static String bankLoginId() {
        EBContext context = EBContext.getContext();
        return context == null ? null : context.getBankLoginID();
    }

    protected boolean isPay(PaymentInfo paymentInfo) {
        return "pay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_salary(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_capital_allocation(PaymentInfo paymentInfo) {
        return "pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_linkPay(PaymentInfo paymentInfo) {
        return "pay_for_linkpay".equalsIgnoreCase(paymentInfo.getSubBizType())
                || "linkpay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_agentPay(PaymentInfo paymentInfo) {
        return "pay_for_agentpay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isPay_for_overseaPay(PaymentInfo paymentInfo) {
        return "overseaPay".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isIncome(PaymentInfo paymentInfo) {
        return "income".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    protected boolean isIndividual(PaymentInfo paymentInfo) {
        return Boolean.TRUE.equals(paymentInfo.getIndividual());
    }

    protected boolean isMerge(PaymentInfo paymentInfo) {
        return Boolean.TRUE.equals(paymentInfo.getMerge());
    }

    protected boolean isSameBank(PaymentInfo paymentInfo) {
        return paymentInfo.is2SameBank();
    }

    /**
     * A payment whose Chinese purpose names a salary.
     */
    protected boolean isSalaryUseCN(PaymentInfo paymentInfo) {
        return UseConvertor.isSalary(paymentInfo);
    }

    /**
     * A payment whose Chinese purpose names a reimbursement.
     */
    protected boolean isReimUseCN(PaymentInfo paymentInfo) {
        return UseConvertor.isReimbursement(paymentInfo);
    }

    /**
     * A payment whose Chinese purpose names a transfer.
     */
    protected boolean isTransferUseCN(PaymentInfo paymentInfo) {
        return UseConvertor.isTransfer(paymentInfo);
    }

    /**
     * A payment whose Chinese purpose names a transfer up to the main account.
     */
    protected boolean isTransferUpUseCN(PaymentInfo paymentInfo) {
        return UseConvertor.isTransUp(paymentInfo);
    }
}
