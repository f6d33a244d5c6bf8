/*
 * Routes each payment by storing on its PaymentInfo, with setImplClassName, the name of the class
 * that will send it. The choice depends on the payment kind, its use text and
 * BankBusinessConfig.isApiChannel(). appendData runs the routing first and then setPayRouteTrace,
 * so the trace sees the name that was just set. match accepts every payment.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 恒生银行付款路由: salary and merged payments go as an API bulk (channel "api"); the use codes ACH,
 * CHQ, PP and TT choose those front payments; other payments go to the API single payment (channel
 * "api") or the front's domestic company payment.
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    public void appendData(PaymentInfo paymentInfo) {
        // The returned BusiImplInfo is ignored; the route lives only in the implClassName now set
        // on paymentInfo.
        getBusiImplInfo(paymentInfo);
        setPayRouteTrace(paymentInfo);
    }

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        // Use is normalised, so " tt" and "Tt" both become "TT"; a null use becomes "" and can
        // reach only the last two branches.
        String use = paymentInfo.getUseCN() == null ? "" : paymentInfo.getUseCN().trim().toUpperCase();
        // Checked first, so on the API channel salary and merged payments go to the API bulk class
        // whatever their use; on the front channel they fall through to the branches below, as the
        // merged payment in HsblDcTest does.
        if ((isPay_for_salary(paymentInfo) || isMerge(paymentInfo)) && BankBusinessConfig.isApiChannel()) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk.PaymentImpl.class.getName());
        } else if (!isPay(paymentInfo) && !isPay_for_capital_allocation(paymentInfo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确。",
                    "PretreatmentImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), paymentInfo.getSubBizType()));
        } else if ("ACH".equals(use)) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach.PaymentImpl.class.getName());
        } else if ("CHQ".equals(use)) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check.PaymentImpl.class.getName());
        } else if ("PP".equals(use)) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp.PaymentImpl.class.getName());
        } else if ("TT".equals(use)) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.hsbl.dc.service.payment.border.PaymentImpl.class.getName());
        } else if (BankBusinessConfig.isApiChannel()) {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single.PaymentImpl.class.getName());
        } else {
            setImplClassName(paymentInfo, kd.ebg.aqap.banks.hsbl.dc.service.payment.company.PaymentImpl.class.getName());
        }
        return new BusiImplInfo();
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("付款路由", "PretreatmentImpl_1", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }

    public String getDeveloper() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }
}
