/*
 * Builds and reads the bank's 4004 single-transfer request for company and individual payments,
 * both within the bank and to other banks. pack maps one PaymentInfo onto a Result XML body and
 * wraps it with PackerHelper under a new sequence number. The receiving bank's codes come either
 * from the payment itself or from a settlement-bank keyword match. parse passes the reply to
 * SzdbNewParser.parsePay. Two BankBusinessConfig switches steer packing: one adds a KD flag to the
 * purpose text, and the other turns on super single pay mode, which drives the keyword lookup and
 * SysFlag. Status follow-up goes through QueryPayImpl, keyed by the bankBatchSeqId sent as
 * ThirdVoucher.
 */
package kd.ebg.aqap.banks.pab.dc.services.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.pab.dc.services.PackerHelper;
import kd.ebg.aqap.banks.pab.dc.services.SzdbNewParser;
import kd.ebg.aqap.banks.pab.dc.services.SzdbNewProvinceCode;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.entity.settleBankAccNo.SettleBankAccNoEntity;
import kd.ebg.aqap.common.model.repository.SettBankKeyWordsRepository;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayImpl extends AbstractPayImpl implements IPay {
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "li ming";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("企业帐户资金划转[4004],单笔转账结果查询[4005]", "PayImpl_3","ebg-aqap-banks-pab-dc",new Object[0]);//企业帐户资金划转[4004],单笔转账结果查询[4005]
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("行内转帐、行外转帐", "PayImpl_4","ebg-aqap-banks-pab-dc",new Object[0]);//行内转帐、行外转帐
    }

    @Override
    public boolean match(PaymentInfo info) {
        return isCompany(info) || isIndividual(info);
    }

    @Override
    public String pack(BankPayRequest request) {

        PaymentInfo[] paymentInfos = request.getPaymentInfoAsArray();
        // Only one payment per request is allowed, matching getBatchSize.
        if (paymentInfos.length > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("企业帐户资金划转[4004]不支持批量。", "PayImpl_5","ebg-aqap-banks-pab-dc",new Object[0]));//企业帐户资金划转[4004]不支持批量。
        }

        PaymentInfo paymentInfo = paymentInfos[0];

        Element Result = new Element("Result");

        String useEx = paymentInfo.getExplanation();


        String useExAfter = useEx;
        // When the flag option is on, BizNoUtil.cont joins the bankDetailSeqId onto the purpose
        // text. The payment's KD flag ID is also set from that same sequence ID.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            useExAfter = BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), useExAfter);
            // 根据bankDetailSeqID设置KD标识ID
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfo);
        }
        // Truncation runs after the flag is joined, so it is the combined text that is limited to
        // 60 under the request charset. Any part of it past that limit is dropped.
        useExAfter = StringUtils.substringChinese(useExAfter, RequestContextUtils.getCharset(), 60);


        JDomUtils.addChild(Result, "ThirdVoucher", paymentInfo.getBankBatchSeqId());
        JDomUtils.addChild(Result, "CstInnerFlowNo", "");
        JDomUtils.addChild(Result, "CcyCode", paymentInfo.getCurrency());
        JDomUtils.addChild(Result, "OutAcctNo", paymentInfo.getAccNo());
        JDomUtils.addChild(Result, "OutAcctName", paymentInfo.getAccName());
        JDomUtils.addChild(Result, "OutAcctAddr", paymentInfo.getBankAddress());
        boolean isSuperSinglePay = BankBusinessConfig.isSuperSinglePay();
        // The lookup only runs in super single pay mode with a non-empty receiving bank name.
        // Otherwise it yields null, and the payment's own CNAPS code and bank name are sent.
        SettleBankAccNoEntity settleBankAccNoEntity = getSettleBankAccNoEntity(isSuperSinglePay, paymentInfo.getIncomeBankName());
        if (settleBankAccNoEntity == null) {
            JDomUtils.addChild(Result, "InAcctBankNode", paymentInfo.getIncomeCnaps());
            JDomUtils.addChild(Result, "InAcctRecCode", paymentInfo.getIncomeCnaps());
            JDomUtils.addChild(Result, "InAcctBankName", paymentInfo.getIncomeBankName());
        } else {
            JDomUtils.addChild(Result, "InAcctBankNode", settleBankAccNoEntity.getSettleAccno());
            JDomUtils.addChild(Result, "InAcctRecCode", settleBankAccNoEntity.getSettleAccno());
            JDomUtils.addChild(Result, "InAcctBankName", settleBankAccNoEntity.getBankKey());
        }
        JDomUtils.addChild(Result, "InAcctNo", paymentInfo.getIncomeAccNo());
        JDomUtils.addChild(Result, "InAcctName", paymentInfo.getIncomeAccName());
        JDomUtils.addChild(Result, "InAcctProvinceCode", SzdbNewProvinceCode.getprovinceCode(paymentInfo.getIncomeProvince()));
        JDomUtils.addChild(Result, "InAcctCityName", paymentInfo.getIncomeCity());
        JDomUtils.addChild(Result, "TranAmount", BigDecimalHelper.plain2(paymentInfo.getAmount()));
        JDomUtils.addChild(Result, "AmountCode", "");
        JDomUtils.addChild(Result, "UseEx", useExAfter);
        JDomUtils.addChild(Result, "UnionFlag", paymentInfo.is2SameBank() ? "1" : "0");
        // SysFlag is Y for urgent payments and N otherwise, but super single pay mode overrides
        // either value with S.
        String sysFlag = paymentInfo.is2Urgent() ? "Y" : "N";
        if (isSuperSinglePay) {
            sysFlag = "S";
        }
        JDomUtils.addChild(Result, "SysFlag", sysFlag);
        // AddrFlag and RealFlag use 1 and 2, unlike the 1 and 0 of UnionFlag: a same-city or
        // forced payment gives 1, otherwise 2.
        JDomUtils.addChild(Result, "AddrFlag", paymentInfo.is2SameCity() ? "1" : "2");
        JDomUtils.addChild(Result, "RealFlag", paymentInfo.getForce() ? "1" : "2");
        JDomUtils.addChild(Result, "MainAcctNo", "");
        JDomUtils.addChild(Result, "Mobile", paymentInfo.getMobiles());
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(Result, RequestContextUtils.getCharset());
        return PackerHelper.createReqMsgWithHead(Sequence.genSequence(), "4004", xmlStr);
    }

    private SettleBankAccNoEntity getSettleBankAccNoEntity(boolean superSinglePay, String incomeBankName) {
        // The repository bean is fetched from the Spring context on each call. Whatever matchByKey
        // returns, null included, decides in pack whether the payment's own bank fields are used.
        if (superSinglePay && StringUtils.isNotEmpty(incomeBankName)) {
            SettBankKeyWordsRepository repository = SpringContextUtil.getBean(SettBankKeyWordsRepository.class);
            return repository.matchByKey(incomeBankName);
        }
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {

        SzdbNewParser.parsePay(request.getPaymentInfoAsArray(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());

    }


}
