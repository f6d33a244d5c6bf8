/*
 * Chooses, before sending, which transfer class handles a payment. Only ordinary and salary
 * payments are accepted; same-bank payees go to TransferSameBankImpl and all others to
 * TransferOtherBankImpl. appendData calls getBusiImplInfo and writes the chosen class name, query
 * class name and package key onto the PaymentInfo.
 */
package kd.ebg.aqap.banks.szsrcb.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.szsrcb.cmp.services.payment.otherbank.TransferOtherBankImpl;
import kd.ebg.aqap.banks.szsrcb.cmp.services.payment.samebank.TransferSameBankImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Routes ordinary and salary payments to the same-bank or other-bank transfer by the payee's bank.
 */
public class PretreatmentImpl implements IPretreat {

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        String subBizType = paymentInfo.getSubBizType();
        // Any other sub-type, null included, fails here before a class is chosen.
        if (!"pay".equals(subBizType) && !"pay_for_salary".equals(subBizType)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.",
                    "PretreatmentImpl_0", "ebg-aqap-banks-szsrcb-cmp", new Object[0]), subBizType));
        }
        if (paymentInfo.is2SameBank()) {
            busiImplInfo.setImplName(TransferSameBankImpl.class.getName());
        } else {
            busiImplInfo.setImplName(TransferOtherBankImpl.class.getName());
        }
        // The key joins the account, same-bank and urgent flags, e.g.
        // "accNo=123;sameBank=true;urgent=false", so payments differing in any of them get
        // different keys.
        busiImplInfo.setPackageKey("accNo=" + paymentInfo.getAccNo() + ";sameBank=" + paymentInfo.is2SameBank()
                + ";urgent=" + paymentInfo.is2Urgent());
        return busiImplInfo;
    }

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // Throws for unsupported sub-types, so nothing is written onto the payment in that case.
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
