/*
 * Chooses the payment implementation class from each payment's sub-business type, and for "pay"
 * also from whether the payee is at the same bank. It also builds a package key from the account
 * number and the same-bank and urgent flags. appendData writes the chosen class name, query class
 * name and package key onto the payment.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xmb.cmp.services.payment.allocation.PaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl implements IPretreat {

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        String subBizType = paymentInfo.getSubBizType();
        //根据子业务类型，登记相应的实现类
        StringBuilder packageKey = new StringBuilder();
        // The key joins three fields with ";", so account 123, same bank and not urgent gives
        // "accNo=123;sameBank=true;urgent=false".
        packageKey.append("accNo=");
        packageKey.append(paymentInfo.getAccNo());
        packageKey.append(';');
        packageKey.append("sameBank=");
        packageKey.append(paymentInfo.is2SameBank());
        packageKey.append(';');
        packageKey.append("urgent=");
        packageKey.append(paymentInfo.is2Urgent());
        busiImplInfo.setPackageKey(packageKey.toString());
        // Each accepted sub-business type maps to a PaymentImpl in its own package; the
        // unqualified PaymentImpl is the imported allocation one.
        if ("pay_for_capital_allocation".equals(subBizType)) {
            busiImplInfo.setImplName(PaymentImpl.class.getName());
        } else if ("pay_for_salary".equals(subBizType)) {
            busiImplInfo.setImplName(kd.ebg.aqap.banks.xmb.cmp.services.payment.salary.PaymentImpl.class.getName());
        } else if ("pay".equals(subBizType)) {
            // Same-bank "pay" goes to the intra package and all other "pay" goes to the inter
            // package.
            if (paymentInfo.is2SameBank()) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.xmb.cmp.services.payment.pay.intra.PaymentImpl.class.getName());
            } else {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.xmb.cmp.services.payment.pay.inter.PaymentImpl.class.getName());
            }
        } else {
            // Any other sub-business type, including null, stops with a service exception whose
            // message names that type.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.",
                    "PretreatmentImpl_1", "ebg-aqap-banks-xmb-cmp", new Object[0]), subBizType));
        }
        return busiImplInfo;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // An unsupported type throws inside getBusiImplInfo, before any field on the payment has
        // been set.
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
