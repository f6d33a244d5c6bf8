/*
 * Chooses, before sending, which pay class handles a payment and what key it is grouped under.
 * appendData calls getBusiImplInfo and copies three things onto the payment: the chosen class
 * name, the query class name and the package key. The sub-business type alone picks the class. The
 * is2Individual flag then decides between the two single-transfer classes.
 */
package kd.ebg.aqap.banks.nbcb.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.nbcb.dc.service.payment.individual.newindiv.PaymentImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 代发工资走批量代发（srv011_wageAgencyDeal）；普通付款和资金划拨付给个人走对私付款，其余走对公付款。
 */
public class PretreatmentImpl implements IPretreat {

    /**
     * A sub-business type that is unknown or null reaches the throw before any field is set.
     * appendData then stops, and the payment is left unchanged.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        String subBizType = paymentInfo.getSubBizType();
        if ("pay_for_salary".equals(subBizType)) {
            busiImplInfo.setImplName(PaymentImpl.class.getName());
        } else if ("pay".equals(subBizType) || "pay_for_capital_allocation".equals(subBizType)) {
            busiImplInfo.setImplName(paymentInfo.is2Individual() ? IndividualPayImpl.class.getName() : CompanyPayImpl.class.getName());
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确.",
                    "PretreatmentImpl_0", "ebg-aqap-banks-nbcb-dc"), subBizType));
        }
        // The key changes whenever the payer account, the individual flag or the urgent flag
        // changes. For example, an urgent company payment from account A gives
        // accNo=A;individual=false;urgent=true.
        busiImplInfo.setPackageKey("accNo=" + paymentInfo.getAccNo() + ";individual=" + paymentInfo.is2Individual()
                + ";urgent=" + paymentInfo.is2Urgent());
        return busiImplInfo;
    }

    @Override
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

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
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
