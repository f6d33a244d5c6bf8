/*
 * Decides for each payment which pay class will send it and how payments are grouped.
 * getBusiImplInfo picks the class from the sub business type, whether payer and payee use the same
 * bank, and two BankBusinessConfig switches, and it also builds a package key. appendData copies
 * those results onto the payment.
 */
package kd.ebg.aqap.banks.pab.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.pab.dc.services.payment.company.PayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 按业务类型和业务配置选择付款接口：资金划拨走集团内手工归集下拨（4052）或按配置走企业帐户资金划转（4004）；
 * 代扣走 4047；跨行付款按配置走 4004 或单笔付款申请（KHKF03）；其余走 4004。
 */
public class PretreatmentImpl implements IPretreat {

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        String subBizType = paymentInfo.getSubBizType();
        if ("pay_for_capital_allocation".equals(subBizType)) {
            // With the switch on, capital allocations go through the company transfer class
            // instead of the allocation class.
            busiImplInfo.setImplName(BankBusinessConfig.isAllocationToCompanyPay() ? PayImpl.class.getName()
                    : kd.ebg.aqap.banks.pab.dc.services.payment.allocation.PayImpl.class.getName());
        } else if ("income".equals(subBizType)) {
            busiImplInfo.setImplName(kd.ebg.aqap.banks.pab.dc.services.payment.income.PayImpl.class.getName());
        } else if ("pay".equals(subBizType) || "pay_for_salary".equals(subBizType)) {
            // Only an other-bank payment with the 4004 switch off goes to the other-bank class,
            // and same-bank payments always use the company class. For example, a payee at another
            // bank with the switch off is sent by otherbank.PayImpl.
            if (!paymentInfo.is2SameBank() && !BankBusinessConfig.isOtherBankPayUse4004()) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.pab.dc.services.payment.company.otherbank.PayImpl.class.getName());
            } else {
                busiImplInfo.setImplName(PayImpl.class.getName());
            }
        } else {
            // Any other sub type, including null, throws, and the message shows the value it got.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.",
                    "PretreatmentImpl_0", "ebg-aqap-banks-pab-dc", new Object[0]), subBizType));
        }
        // Payments that share account, same-bank flag and urgency get the same key, for example
        // accNo=11014567890001;sameBank=false;urgent=false.
        busiImplInfo.setPackageKey("accNo=" + paymentInfo.getAccNo() + ";sameBank=" + paymentInfo.is2SameBank()
                + ";urgent=" + paymentInfo.is2Urgent());
        return busiImplInfo;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        // getBusiImplInfo never sets a query class name, so this copies whatever the new
        // BusiImplInfo holds for it.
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
