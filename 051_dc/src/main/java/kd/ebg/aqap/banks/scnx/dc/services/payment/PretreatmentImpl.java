/*
 * Chooses the payment implementation for each payment and the key used to group payments into
 * packages. appendData calls getBusiImplInfo and copies the implementation name, query
 * implementation name and package key onto the PaymentInfo. Capital allocation goes to
 * AllocationPaymentImpl. Pay and salary go to PayImpl when the paying account is a group child
 * account, and otherwise to SameBankPaymentImpl or InterBankPaymentImpl depending on the same-bank
 * flag. Any other sub-type throws.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.scnx.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.group.PayImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.inter.InterBankPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.same.SameBankPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 按子业务类型选择付款实现：资金划拨走内部划拨（TC011）；普通付款和工资由集团子公司账户发起时走集团对外付款（TC013），
 * 其余按是否同行走同行转账（TC002）或跨行转账（TC003）。
 */
public class PretreatmentImpl implements IPretreat {

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // The key joins the account number and the same-bank and urgent flags, for example
        // "accNo=123;sameBank=true;urgent=false", so payments that differ in any of these get
        // different keys.
        StringBuilder packageKey = new StringBuilder();
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(';');
        packageKey.append("sameBank=").append(paymentInfo.is2SameBank());
        packageKey.append(';');
        packageKey.append("urgent=").append(paymentInfo.is2Urgent());

        String subBizType = paymentInfo.getSubBizType();
        if ("pay_for_capital_allocation".equals(subBizType)) {
            busiImplInfo.setImplName(AllocationPaymentImpl.class.getName());
        } else if ("pay".equals(subBizType) || "pay_for_salary".equals(subBizType)) {
            // The group-child check runs before the same-bank check, so a group child account uses
            // PayImpl even for same-bank payments.
            if (BankBusinessConfig.isGroupChildAcnt(paymentInfo.getAccNo())) {
                busiImplInfo.setImplName(PayImpl.class.getName());
            } else if (paymentInfo.is2SameBank()) {
                busiImplInfo.setImplName(SameBankPaymentImpl.class.getName());
            } else {
                busiImplInfo.setImplName(InterBankPaymentImpl.class.getName());
            }
        } else {
            // An unknown or null sub-type throws here, before any key is stored on the payment.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.",
                    "PretreatmentImpl_0", "ebg-aqap-banks-scnx-dc", new Object[0]), subBizType));
        }
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        // getBusiImplInfo does not set a query implementation name, so this copies whatever
        // BusiImplInfo holds by default.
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
