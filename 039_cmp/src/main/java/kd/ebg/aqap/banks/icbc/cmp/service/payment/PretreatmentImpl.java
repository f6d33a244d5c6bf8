/*
 * Prepares each payment for the ICBC cash management channel. appendData validates the purpose,
 * fills in the payee's area for same-bank transfers and marks capital allocations as
 * non-individual. It then picks the implementation class whose name is stored on the payment. That
 * choice is a decision tree in getBusiImplInfo, driven by subtype tests inherited from the parent
 * type and by the business flags icbc_cmp_isIndividualToCompany, icbc_cmp_isSinglePay,
 * icbc_cmp_payment_zip and icbc_cmp_isMerge. The route records collected while choosing are
 * attached at the end through setPayRouteTrace.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.area.ICBCArea;
import kd.ebg.aqap.banks.icbc.cmp.card.Card2AreaContext;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.allocation.AllocationPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.company.SinglePaymentImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.companynew.CompanyNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individual.PAYPERIndividualPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.IndividualNewPayImpl;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew.PAYPERIndividualNewPayImpl;
import kd.ebg.aqap.business.payment.atomic.BusiImplInfo;
import kd.ebg.aqap.business.payment.atomic.IPretreat;
import kd.ebg.aqap.business.payment.atomic.PretreatmentTrace;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.route.MatchTypeEnum;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class PretreatmentImpl extends PretreatmentTrace implements IPretreat {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(PretreatmentImpl.class);

    /**
     * Order matters here. checkUse inside pretreatPaymentInfo reads the implementation class name
     * before getBusiImplInfo sets it, and setPayRouteTrace runs last so it sees the routes added
     * while choosing. The returned BusiImplInfo is discarded; the choice lives on paymentInfo.
     */
    public void appendData(PaymentInfo paymentInfo) throws EBBaseException {
        paymentInfo = pretreatPaymentInfo(paymentInfo);

        this.getBusiImplInfo(paymentInfo);

        super.setPayRouteTrace(paymentInfo);
    }

    /**
     * Returns the same PaymentInfo it was given, modified in place. A purpose that fails checkUse
     * stops processing with an exception before any field is changed.
     */
    private PaymentInfo pretreatPaymentInfo(PaymentInfo paymentInfo) throws EBBaseException {
        ICBCUseConvertor.checkUse(paymentInfo);

        if (paymentInfo.is2SameBank()) {
            paymentInfo = setIncomeAcntAreaInfo(paymentInfo);
        }

        // 资金调拨按对公处理
        if ("pay_for_capital_allocation".equalsIgnoreCase(paymentInfo.getSubBizType())) {
            paymentInfo.setIndividual(false);
        }

        return paymentInfo;
    }

    /**
     * Branches are checked in this order and the first match wins. Agent pay goes to company,
     * capital allocation to allocation or company, link pay and salary to the individual path, and
     * any other plain payment to individual or company; anything else throws. Example: a salary
     * payment with icbc_cmp_isIndividualToCompany set to true still ends in set2Company, via
     * set2Individual.
     */
    public BusiImplInfo getBusiImplInfo(PaymentInfo paymentInfo) {
        BusiImplInfo info = new BusiImplInfo();
        if (this.isPay_for_agentPay(paymentInfo)) {
            set2Company(paymentInfo);
        } else if (isPay_for_capital_allocation(paymentInfo)) {
            set2Allocation(paymentInfo);
        } else if (this.isPay_for_linkPay(paymentInfo)) {
            this.set2LinkPay(paymentInfo);
        } else if (this.isPay_for_salary(paymentInfo)) {
            this.set2Individual(paymentInfo);
        } else if (isPay(paymentInfo)){
            // Plain payments enter the individual path only when the flag test for "false" passes,
            // while set2Individual reroutes to company only when the test for "true" passes. When
            // neither test passes, plain individual payments go to company, but salary and
            // individual link payments go to the individual classes.
            if (isIndividual(paymentInfo) && isIndividualNotToCompany()) {
                this.set2Individual(paymentInfo);
            } else {
                this.set2Company(paymentInfo);
            }
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager
                    .loadKDString("未实现该种业务类型%s, 请检查该业务类型是否正确。", "PretreatmentImpl_2", "ebg-aqap-banks-icbc-cmp", new Object[0]), paymentInfo.getSubBizType()));
        }
        return info;
    }
    private boolean isIndividualNotToCompany() {
        return this.assertBusinessConfig("icbc_cmp_isIndividualToCompany", "false");
    }
    /**
     * Derives the payee's area from the account number via Card2AreaContext and copies the area
     * name into both the bank address and the city. Any failure, including an Error, is only
     * logged, so an unrecognized account leaves these fields unchanged and the payment continues.
     */
    private PaymentInfo setIncomeAcntAreaInfo(PaymentInfo paymentInfo) throws EBBaseException {
        String incomeAccountNo = paymentInfo.getIncomeAccNo();
        Card2AreaContext context = new Card2AreaContext(incomeAccountNo);
        try {
            ICBCArea area = context.getICBCArea();
            paymentInfo.setIncomeBankAddress(area.getName());
            paymentInfo.setIncomeCity(area.getName());
            paymentInfo.setIncomeAreaCode(area.getAreaCode());
        } catch (Throwable e) {
            log.info(paymentInfo.getIncomeAccNo() + "应该是非法的账号", e);
        }
        return paymentInfo;
    }
    private boolean isSinglePay() {
        return this.assertBusinessConfig("icbc_cmp_isSinglePay", "true");
    }
    /**
     * Reads the flag from BankBusinessConfig and treats any exception as false after logging it,
     * so a configuration failure does not stop pretreatment here.
     */
    private boolean isPaymetByPerdis() {
        try {
            return BankBusinessConfig.isPaymetByPerdis();
        } catch (Exception e) {
            log.error("isPaymetByPerdis fail:", e);
            return false;
        }
    }
    private boolean isUseZipInterface() {
        return this.assertBusinessConfig("icbc_cmp_payment_zip", "true");
    }

    /**
     * Same pattern: a failed lookup is logged and answered as false.
     */
    private boolean islinkpayToCommonPay() {
        try {
            return BankBusinessConfig.islinkpayToCommonPay();
        } catch (Exception e) {
            log.error("islinkpayToCommonPay fail:", e);
            return false;
        }
    }
    /**
     * True when BankBusinessConfig treats the payer and payee pair as a loan account pool. Each
     * account is then recorded as a route entry with CONTAINS matching, so the trace shows why the
     * allocation class was chosen.
     */
    private boolean isLoanAcountTransaction(PaymentInfo paymentInfo) {

        boolean isinner = BankBusinessConfig.isLoanAccountPool(paymentInfo.getAccNo(), paymentInfo.getIncomeAccNo());
        if (isinner) {
            super.addRoute(true, "icbc_cmp_LoanAccount_Pool", MatchTypeEnum.CONTAINS.getDesc(), paymentInfo.getAccNo());
            super.addRoute(true, "icbc_cmp_LoanAccount_Pool", MatchTypeEnum.CONTAINS.getDesc(), paymentInfo.getIncomeAccNo());
        }
        return isinner;
    }
    /**
     * Capital allocations outside the loan account pool fall back to the company classes, subject
     * to the same single-pay and zip flags.
     */
    private  void set2Allocation(PaymentInfo paymentInfo){
        if (this.isLoanAcountTransaction(paymentInfo)) {
            this.set2AllocationDetail(paymentInfo);
        } else {
            this.set2Company(paymentInfo);
        }
    }

    private void set2LinkPay(PaymentInfo paymentInfo) {
        if (isIndividual(paymentInfo)) {
            this.set2Individual(paymentInfo);
        } else {
            this.set2Company(paymentInfo);
        }
    }

    private void set2Individual(PaymentInfo paymentInfo) {
        if (isIndividualToCompany()) {
            this.set2Company(paymentInfo);
        } else {
            this.set2IndividualDetail(paymentInfo);
        }
    }

    private boolean isIndividualToCompany() {
        return this.assertBusinessConfig("icbc_cmp_isIndividualToCompany", "true");
    }

    private void set2Company(PaymentInfo paymentInfo) {
        this.set2CompanyDetail(paymentInfo);
    }

    private void set2AllocationDetail(PaymentInfo paymentInfo) {
        this.getAllocationImplInfo(paymentInfo);
    }


    private void set2LinkPayDetail(PaymentInfo paymentInfo) {
        this.getLinkPayImplInfo(paymentInfo);
    }

    /**
     * A summary icbc_cmp_isMerge setting, or isMerge being true for this payment, picks
     * IndividualPayImpl or its zip variant IndividualNewPayImpl. A finance setting, or no merge,
     * picks PAYPERIndividualPayImpl or PAYPERIndividualNewPayImpl. Summary and finance are tested
     * before the per-payment isMerge, so the configured value takes precedence.
     */
    private void set2IndividualDetail(PaymentInfo paymentInfo) {
        if (this.isSummary()) {
            if (this.isUseZipInterface()) {
                this.getPAYPERCOLIndividualZipImplInfo(paymentInfo);
            } else {
                this.getPAYPERCOLIndividualImplInfo(paymentInfo);
            }
        } else if (this.isFinance()) {
            if (this.isUseZipInterface()) {
                this.getIndividualZipImplInfo(paymentInfo);
            } else {
                this.getIndividualImplInfo(paymentInfo);
            }
        } else if (this.isMerge(paymentInfo)) {
            if (this.isUseZipInterface()) {
                this.getPAYPERCOLIndividualZipImplInfo(paymentInfo);
            } else {
                this.getPAYPERCOLIndividualImplInfo(paymentInfo);
            }
        } else {
            if (this.isUseZipInterface()) {
                this.getIndividualZipImplInfo(paymentInfo);
            } else {
                this.getIndividualImplInfo(paymentInfo);
            }
        }

    }
    private boolean isSummary() {
        return this.assertBusinessConfig("icbc_cmp_isMerge", "summary");
    }

    private boolean isFinance() {
        return this.assertBusinessConfig("icbc_cmp_isMerge", "finance");
    }

    /**
     * Single pay takes precedence over the zip flag. With icbc_cmp_isSinglePay true the payment
     * always uses SinglePaymentImpl; otherwise icbc_cmp_payment_zip chooses CompanyNewPayImpl over
     * CompanyPayImpl.
     */
    private void set2CompanyDetail(PaymentInfo paymentInfo) {
        if (this.isSinglePay()) {
            this.getSingleCompanyImplInfo(paymentInfo);
        } else {
            if (this.isUseZipInterface()) {
                this.getCompanyZipImplInfo(paymentInfo);
            } else {
                this.getCompanyImplInfo(paymentInfo);
            }
        }

    }
    private void getAllocationImplInfo(PaymentInfo paymentInfo) {
        String implClassName = AllocationPayImpl.class.getName();
        this.setImplClassName(paymentInfo, implClassName);
    }


    private void getPAYPERCOLIndividualImplInfo(PaymentInfo paymentInfo) {
        String implClassName = IndividualPayImpl.class.getName();
        this.setImplClassName(paymentInfo, implClassName);
    }

    private void getPAYPERCOLIndividualZipImplInfo(PaymentInfo paymentInfo) {
        String implClassName = IndividualNewPayImpl.class.getName();
        this.setImplClassName(paymentInfo, implClassName);
    }

    private void getLinkPayImplInfo(PaymentInfo paymentInfo) {
        String implClassName = null;
        this.setImplClassName(paymentInfo, implClassName);
    }

    private void getIndividualImplInfo(PaymentInfo paymentInfo) {
        String implClassName = PAYPERIndividualPayImpl.class.getName();
        this.setImplClassName(paymentInfo, implClassName);
    }

    private void getIndividualZipImplInfo(PaymentInfo paymentInfo) {
        String implClassName = PAYPERIndividualNewPayImpl.class.getName();
        this.setImplClassName(paymentInfo, implClassName);
    }

    private void getSingleCompanyImplInfo(PaymentInfo paymentInfo) {
        String implClassName = SinglePaymentImpl.class.getName();
        this.setImplClassName(paymentInfo, implClassName);
    }


    private void getCompanyImplInfo(PaymentInfo paymentInfo) {
        String implClassName = CompanyPayImpl.class.getName();
        this.setImplClassName(paymentInfo, implClassName);
    }

    private void getCompanyZipImplInfo(PaymentInfo paymentInfo) {
        String implClassName = CompanyNewPayImpl.class.getName();
        this.setImplClassName(paymentInfo, implClassName);
    }

    /**
     * Builds the existing package key followed by "batch_seq_id=<id>;". For example, key "K" and
     * batch 7 give "Kbatch_seq_id=7;". A null package key is appended as the text "null".
     */
    private StringBuilder getCommonPackageKey(PaymentInfo paymentInfo) {
        StringBuilder packageKey = new StringBuilder();
        packageKey.append(paymentInfo.getPackageKey());
        packageKey.append("batch_seq_id=").append(paymentInfo.getBatchSeqId());
        packageKey.append(";");
        return packageKey;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return true;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        return null;
    }

    public String getDeveloper() {
        return ResManager.loadKDString("张三", "PretreatmentImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("支付数据预处理。", "PretreatmentImpl_1", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }
}
