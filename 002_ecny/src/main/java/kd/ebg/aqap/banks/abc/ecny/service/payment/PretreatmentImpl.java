/*
 * Routes a digital-currency payment to the pay class that matches its sub-business type before it
 * is sent. appendData runs the routing through getBusiImplInfo and copies the chosen
 * implementation class name, query class name and package key back onto the PaymentInfo, so later
 * stages read the route from the payment itself. The sub-types pay, withdrawal and recharge each
 * map to a PayImpl in its own package. Any other value stops the payment with a service exception.
 */
package kd.ebg.aqap.banks.abc.ecny.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.PayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

public class PretreatmentImpl implements IPretreat {

    @Override
    public void appendData(PaymentInfo paymentInfo) {
        // The parameter is reassigned to the pretreated result, so the fields below are set on
        // whatever object pretreatPaymentInfo returns; here that is the same instance that was
        // passed in.
        paymentInfo = pretreatPaymentInfo(paymentInfo);
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    private PaymentInfo pretreatPaymentInfo(PaymentInfo paymentInfo) throws EBServiceException {
        return paymentInfo;
    }

    /**
     * Chooses the class by an exact, case-sensitive match on getSubBizType, so a null sub-type
     * matches no branch and ends in the exception. The implementation name is written both to the
     * returned BusiImplInfo and directly onto paymentInfo.
     */
    @Override
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // The package key is copied unchanged from the payment, so appendData writes back the same
        // value it read; a null key becomes the text null through StringBuilder.append.
        StringBuilder packageKey = new StringBuilder();
        packageKey.append(paymentInfo.getPackageKey());
        String subBizType = paymentInfo.getSubBizType();
        if ("pay".equals(paymentInfo.getSubBizType())){//数币转数币
            paymentInfo.setImplClassName(PayImpl.class.getName());
            busiImplInfo.setImplName(PayImpl.class.getName());
        }else if ("withdrawal".equals(paymentInfo.getSubBizType())){//提现付款
            paymentInfo.setImplClassName(kd.ebg.aqap.banks.abc.ecny.service.payment.withdrawal.PayImpl.class.getName());
            busiImplInfo.setImplName(kd.ebg.aqap.banks.abc.ecny.service.payment.withdrawal.PayImpl.class.getName());
        }else if ("recharge".equals(paymentInfo.getSubBizType())){//充值付款
            paymentInfo.setImplClassName(kd.ebg.aqap.banks.abc.ecny.service.payment.recharge.PayImpl.class.getName());
            busiImplInfo.setImplName(kd.ebg.aqap.banks.abc.ecny.service.payment.recharge.PayImpl.class.getName());
        }else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("数币暂不支持的业务类型。" , "PretreatmentImpl_2", "ebg-aqap-banks-abc-ecny", new Object[0]));
        }
        busiImplInfo.setPackageKey(packageKey.toString());
        // Records the sub-type as a route node, for example SubBizType=withdrawal, followed by the
        // method name.
        busiImplInfo.appendNode("SubBizType=" + subBizType);
        busiImplInfo.appendNode(getMethodName());
        return busiImplInfo;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "li si";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
       return ResManager.loadKDString("农行付款路由" , "PretreatmentImpl_3", "ebg-aqap-banks-abc-ecny", new Object[0]);
    }

    /**
     * Accepts every payment, so this router applies to every payment offered to it.
     */
    @Override
    public boolean match(PaymentInfo info) {
        return true;
    }
}
