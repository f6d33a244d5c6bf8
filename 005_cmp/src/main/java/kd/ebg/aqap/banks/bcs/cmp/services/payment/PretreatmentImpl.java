/*
 * Prepares each payment before sending by choosing which bank payment class will handle it and
 * what grouping key it belongs to. appendData calls getBusiImplInfo, which reads the sub-business
 * type, account number and same-bank and urgent flags from the PaymentInfo. The chosen class name,
 * query class name and package key are then written back onto that same PaymentInfo. An unknown
 * sub-business type stops the payment with a service exception.
 */
package kd.ebg.aqap.banks.bcs.cmp.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PretreatmentImpl implements IPretreat {

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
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

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returning true means this pretreatment is applied to every payment it is offered, with
        // no filtering by account or type.
        return true;
    }
    
    /**
     * Builds the key first and then picks the class. The key depends only on account number and
     * the two flags, so payments with the same account and flags get the same key.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder();
        // 不管是哪一种业务类型, 都需要加上这个参数:
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(";");
        // 是否同行业务
        packageKey.append("sameBank=").append(paymentInfo.is2SameBank());
        packageKey.append(";");
        // For account 6222 and a cross-bank, non-urgent payment the key reads
        // accNo=6222;sameBank=false;urgent=false; with a trailing semicolon.
        packageKey.append("urgent=").append(paymentInfo.is2Urgent());
        packageKey.append(";");
        String subBizType = paymentInfo.getSubBizType();
        if ("pay".equalsIgnoreCase(subBizType)) {
            // A pay request with more than one item goes to the batch class whatever its bank
            // flag. Only single items are split into same-bank and cross-bank handling: totalCount
            // 1 with sameBank false selects the otherbank class.
            if (paymentInfo.getTotalCount() > 1) {
                busiImplInfo.setImplName(kd.ebg.aqap.banks.bcs.cmp.services.payment.batch.PaymentImpl.class.getName());
            } else {
                if (paymentInfo.is2SameBank()) {
                    busiImplInfo.setImplName(kd.ebg.aqap.banks.bcs.cmp.services.payment.samebank.PaymentImpl.class.getName());
                } else {
                    busiImplInfo.setImplName(kd.ebg.aqap.banks.bcs.cmp.services.payment.otherbank.PaymentImpl.class.getName());
                }
            }
        } else if ("pay_for_salary".equalsIgnoreCase(subBizType)) {
            busiImplInfo.setImplName(kd.ebg.aqap.banks.bcs.cmp.services.payment.salary.PaymentImpl.class.getName());
        } else if ("pay_for_capital_allocation".equalsIgnoreCase(subBizType)) {
            // Capital allocation reuses the same-bank single payment class.
            busiImplInfo.setImplName(kd.ebg.aqap.banks.bcs.cmp.services.payment.samebank.PaymentImpl.class.getName());
        } else {
            // Any other sub-business type, including null, throws here, so no package key is set
            // on the result.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.", "PretreatmentImpl_0", "ebg-aqap-banks-bcs-cmp", new Object[0]), subBizType));
        }
        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }
    
    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // Copies the results onto the payment itself, so later stages read the implementation
        // class from the PaymentInfo rather than from the returned object.
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

}
