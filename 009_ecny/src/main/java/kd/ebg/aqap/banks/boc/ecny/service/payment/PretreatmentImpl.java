/*
 * Decides, before sending, which wallet payment class carries each e-CNY payment and which class
 * queries it, then writes that choice onto the payment. appendData calls getBusiImplInfo and
 * copies its pay class, query class and package key onto the PaymentInfo. getBusiImplInfo rejects
 * any sub-business type other than pay and pay_for_salary.
 */
package kd.ebg.aqap.banks.boc.ecny.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyPayImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.recharge.IndividualPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * Chooses the wallet payment for each e-CNY payment: into a person's wallet (individual payee)
 * through IndividualPayImpl, into a company wallet through CompanyPayImpl; both are queried by
 * CompanyQueryPayImpl. Payments group by paying wallet and kind.
 */
public class PretreatmentImpl implements IPretreat {

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    public void appendData(PaymentInfo paymentInfo) {
        // If getBusiImplInfo throws for an unsupported type, none of the three fields below is
        // set.
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        String subBizType = paymentInfo.getSubBizType();
        // The literals sit on the left, so a null sub-business type takes the throw branch instead
        // of failing here, and the message then shows null.
        if (!"pay".equals(subBizType) && !"pay_for_salary".equals(subBizType)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("数字人民币暂不支持该业务类型:%s。",
                    "PretreatmentImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]), subBizType));
        }
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        // Salary payments always go to a person's wallet, whatever is2Individual says. For
        // example, pay with is2Individual true picks IndividualPayImpl, pay_for_salary also picks
        // IndividualPayImpl, and pay with is2Individual false picks CompanyPayImpl.
        boolean individual = paymentInfo.is2Individual() || "pay_for_salary".equals(subBizType);
        busiImplInfo.setImplName(individual ? IndividualPayImpl.class.getName() : CompanyPayImpl.class.getName());
        busiImplInfo.setQueryImplName(CompanyQueryPayImpl.class.getName());
        // For wallet 0031999900000001 paying a person this gives
        // accNo=0031999900000001;individual=true, so company and personal payments from one wallet
        // never share a key.
        busiImplInfo.setPackageKey("accNo=" + paymentInfo.getAccNo() + ";individual=" + individual);
        return busiImplInfo;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest payRequest) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("数字人民币付款预处理", "PretreatmentImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }
}
