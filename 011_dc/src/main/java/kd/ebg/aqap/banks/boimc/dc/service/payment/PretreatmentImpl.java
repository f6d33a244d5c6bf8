/*
 * Routes each payment to the class that will send it and builds the key that groups payments.
 * appendData passes the payment through a pretreatment step that returns it unchanged. It then
 * asks getBusiImplInfo for routing and copies the impl class name, the query impl class name and
 * the package key onto the payment. getBusiImplInfo chooses by sub-business type. Collection and
 * unknown types throw. Capital allocation, salary and ordinary payments pick the inner or
 * cross-bank pay class depending on whether the payee is at the same bank. Link-pay gets no class
 * name.
 */
package kd.ebg.aqap.banks.boimc.dc.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;

public class PretreatmentImpl implements IPretreat {
    /***
     * 处理企业账款复杂的业务类型
     */
    private void setSubBizType4Company(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        //收款银行为内蒙古银行执行【同行】交易
        //收款银行不是内蒙古银行执行【跨行】交易
        if (paymentInfo.is2SameBank()) {
            // A payee at the same bank is routed to BankInnerPayImpl; any other payee goes to
            // BankCrossPayImpl.
            busiImplInfo.setImplName(BankInnerPayImpl.class.getName());
        } else {
            busiImplInfo.setImplName(BankCrossPayImpl.class.getName());
        }
    }

    /***
     * 处理【工资】业务类型
     */
    private void setSubBizType4Salary(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) throws EBServiceException {
        //工资按照公司处理流程
        setSubBizType4Company(paymentInfo, busiImplInfo);
    }

    /***
     * 处理【资金划拨】业务类型
     */
    private void setSubBizType4CapitalAllocation(PaymentInfo paymentInfo, BusiImplInfo busiImplInfo) {
        // Capital allocation always marks the payee as not an individual before routing,
        // overwriting any earlier value.
        paymentInfo.setToIndividual("false");
        //收款银行为内蒙古银行执行【同行】交易
        //收款银行不是内蒙古银行执行【跨行】交易
        if (paymentInfo.is2SameBank()) {
            busiImplInfo.setImplName(BankInnerPayImpl.class.getName());
        } else {
            busiImplInfo.setImplName(BankCrossPayImpl.class.getName());
        }
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    public void appendData(PaymentInfo paymentInfo) {
        paymentInfo = pretreatPaymentInfo(paymentInfo);
        BusiImplInfo busiImplInfo = getBusiImplInfo(paymentInfo);
        // The values are copied exactly as BusiImplInfo holds them; getBusiImplInfo sets only the
        // impl name and the package key.
        paymentInfo.setImplClassName(busiImplInfo.getImplName());
        paymentInfo.setQueryImplClassName(busiImplInfo.getQueryImplName());
        paymentInfo.setPackageKey(busiImplInfo.getPackageKey());
    }

    /***
     * 预处理
     */
    private PaymentInfo pretreatPaymentInfo(PaymentInfo paymentInfo) throws EBBaseException {
        //暂无预处理，原样返回
        return paymentInfo;
    }

    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo busiImplInfo = new BusiImplInfo();//对包处理类打包信息
        StringBuilder packageKey = new StringBuilder();

        // The key joins the paying account, the same-bank flag and urgency. For example, account
        // 6222, same bank, not urgent gives "accNo=6222;sameBank=true;urgent=false".
        packageKey.append("accNo=").append(paymentInfo.getAccNo());
        packageKey.append(';');
        packageKey.append("sameBank=").append(paymentInfo.is2SameBank());
        packageKey.append(';');
        packageKey.append("urgent=").append(paymentInfo.is2Urgent());

        // Sub-types are matched as exact strings in this order, so "income" throws before any
        // routing happens.
        if ("income".equals(paymentInfo.getSubBizType())) {
            //收款：内蒙古银行暂未支持批扣业务
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("内蒙古银行暂未支持批扣业务。", "PretreatmentImpl_0", "ebg-aqap-banks-boimc-dc", new Object[0]));

        } else if ("pay_for_capital_allocation".equals(paymentInfo.getSubBizType())) {//资金划拨
            setSubBizType4CapitalAllocation(paymentInfo, busiImplInfo);

        } else if ("pay_for_salary".equals(paymentInfo.getSubBizType())) {//工资
            setSubBizType4Salary(paymentInfo, busiImplInfo);

        } else if ("pay_for_linkpay".equals(paymentInfo.getSubBizType())) {//薪联付
            //暂不支持
            paymentInfo.setImplClassName(null);

        } else if ("pay".equals(paymentInfo.getSubBizType())) {//普通付款

            // Salary is tested before transfer. A payment that matches both is routed as salary,
            // so its individual flag is not forced to "false".
            if (UseConvertor.isSalary(paymentInfo)) {//工资
                setSubBizType4Salary(paymentInfo, busiImplInfo);
            } else if (UseConvertor.isTransfer(paymentInfo)) {//资金划拨
                setSubBizType4CapitalAllocation(paymentInfo, busiImplInfo);
            } else {//其他
                setSubBizType4Company(paymentInfo, busiImplInfo);
            }

        } else {
            //其他业务类型不支持
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("未实现该种业务类型, 请检查该业务类型是否正确.", "PretreatmentImpl_3", "ebg-aqap-banks-boimc-dc", new Object[0]) + paymentInfo.getSubBizType());
        }
        // The key is set only when no exception was thrown. For link-pay, busiImplInfo still has
        // no impl name, and appendData copies that onto the payment.
        busiImplInfo.setPackageKey(packageKey.toString());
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
        return null;
    }
}
