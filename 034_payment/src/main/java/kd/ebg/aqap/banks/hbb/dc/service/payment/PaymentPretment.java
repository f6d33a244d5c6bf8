/*
 * Routes each payment to a bank-specific payment implementation and groups payments by a package
 * key. getBusiImplInfo chooses the single-payment or salary PaymentImpl class from the
 * sub-business type and builds a key from the payer account, same-bank flag and urgent flag.
 * appendData copies the chosen class name, query class name and key onto the PaymentInfo itself.
 * match accepts every payment, so the sub-type check is the only filter, and an unsupported type
 * raises a service exception.
 */
package kd.ebg.aqap.banks.hbb.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hbb.dc.service.payment.single.PaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PaymentPretment implements IPretreat {
    @Override
    public String getDeveloper() {
        return "dev01";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("河北银行付款分发类，区分同行和跨行。",
                "PaymentPretment_0", "ebg-aqap-banks-hbb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    /**
     * Payments that produce equal keys share a group. For example, account 123, same bank and not
     * urgent gives "accNo=123;sameBank=true;urgent=false;".
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        StringBuilder packageKey = new StringBuilder(); //用于分发 PaymentGroup;
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(";");
        packageKey.append("sameBank=").append(paymentInfo.is2SameBank());
        packageKey.append(";");
        packageKey.append("urgent=").append(paymentInfo.is2Urgent());
        packageKey.append(";");

        String subBizType = paymentInfo.getSubBizType();
        // "pay" maps to the single-payment PaymentImpl and "pay_for_salary" to the salary one. Any
        // other value, including null, throws before the package key is set.
        if ("pay".equals(subBizType)) {
            busiImplInfo.setImplName(PaymentImpl.class.getName());
        } else if ("pay_for_salary".equals(paymentInfo.getSubBizType())) {
            busiImplInfo.setImplName(kd.ebg.aqap.banks.hbb.dc.service.payment.salary.PaymentImpl.class.getName());
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确。", "PaymentPretment_3", "ebg-aqap-banks-hbb-dc", new Object[0]), subBizType));
        }

        busiImplInfo.setPackageKey(packageKey.toString());
        return busiImplInfo;
    }


    /**
     * The query class name is copied exactly as BusiImplInfo holds it, because getBusiImplInfo
     * never sets it.
     */
    public void appendData(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }


    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }
}
