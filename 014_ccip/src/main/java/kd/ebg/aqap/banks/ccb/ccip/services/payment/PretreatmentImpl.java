/*
 * Routes each payment to the class that will execute it by checking its business type and two
 * business config switches, then writing the chosen class name onto the payment. appendData is the
 * entry point: routing runs first, and the route trace is recorded after it. The checks run in a
 * fixed order and the first match wins, while an unsupported type clears the class name and
 * throws. doBiz, getBizCode and match return fixed answers, and match accepts every payment.
 */
package kd.ebg.aqap.banks.ccb.ccip.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ccip.BankBusinessConfig;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.authority.AuthorityPayImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.ccb.ccip.services.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 说明：支付预处理，根据业务类型为付款分配实现路由。
 */
public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    /**
     * Routing runs before the trace is recorded, so the trace is taken after the class name has
     * been set on the payment.
     */
    public void appendData(PaymentInfo paymentInfo) {
        //给paymentInfo赋值路由
        getBusiImplInfo(paymentInfo);
        //记录支付路由跟踪信息
        setPayRouteTrace(paymentInfo);
    }

    /**
     * The returned BusiImplInfo is a new empty object, because the routing result lives on
     * paymentInfo and appendData ignores the return value.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo){
        BusiImplInfo busiImplInfo = new BusiImplInfo();
        String subBizType = paymentInfo.getSubBizType();
        // This check comes before the general pay case, so linked payments go to CompanyPayImpl
        // whatever the authority switch says.
        if (isPay_for_linkPay(paymentInfo)) {
            setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
        }else if (isPay(paymentInfo)) {
            if (isAuthority()) {
                //授权支付路由
                setImplClassName(paymentInfo, AuthorityPayImpl.class.getName());
            } else {
                setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
            }
        }else if (isPay_for_capital_allocation(paymentInfo)){
            // Capital allocation is forced to non-individual and salary below is forced to
            // individual, overriding whatever the payment carried.
            paymentInfo.setIndividual(false);
            setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
        }else if (isPay_for_salary(paymentInfo)){
            paymentInfo.setIndividual(true);
            if (isIndividualToCompany()){
                setImplClassName(paymentInfo, CompanyPayImpl.class.getName());
            }else{
                // For example, a salary payment with the individual-to-company switch off and a
                // project code configured for its account goes to IndividualPayImpl, while with no
                // code configured it fails here.
                String Entrst_Prj_ID = BankBusinessConfig.getPrjofCode(paymentInfo.getAccNo());
                if (StringUtils.isEmpty(Entrst_Prj_ID)) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发业务需要先在账号管理-附加属性中配置 '委托项目编号',请检查.","PretreatmentImpl_0", "ebg-aqap-banks-ccb-ccip", new Object[0]));
                }
                setImplClassName(paymentInfo, IndividualPayImpl.class.getName());
            }
        } else {
           // The class name is cleared before throwing, so the payment keeps no route left over
           // from an earlier pass.
           setImplClassName(paymentInfo,null);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确。","PretreatmentImpl_4", "ebg-aqap-banks-ccb-ccip", new Object[0]), subBizType));
        }
        return busiImplInfo;
    }


    private boolean isAuthority() {
        // This is true only when CCB_CCIP_IS_AUTHORITY is asserted as "true", and any other value
        // routes ordinary payments to CompanyPayImpl.
        boolean isAuthority = assertBusinessConfig("CCB_CCIP_IS_AUTHORITY", "true");
        return isAuthority;
    }

    private boolean isIndividualToCompany() {
        // This is true only when CCB_CCIP_IndividualToCompany is asserted as "true", which sends
        // salary payments to CompanyPayImpl without the project-code check.
        boolean isIndividualToCompany = assertBusinessConfig("CCB_CCIP_IndividualToCompany", "true");
        return isIndividualToCompany;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    public String getDeveloper() {
        return "ebg-dev";
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("建行ccip付款路由","PretreatmentImpl_3", "ebg-aqap-banks-ccb-ccip", new Object[0]);
    }

    /**
     * Accepting every payment means unsupported types are rejected in getBusiImplInfo rather than
     * here.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }
}
