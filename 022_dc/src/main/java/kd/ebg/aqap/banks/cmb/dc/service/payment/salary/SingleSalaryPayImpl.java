/*
 * Builds the bank's AgentRequest salary message (business code N03010) for a group of payments and
 * records the bank's reply on them. match decides which payments this class takes, and
 * SingleSalaryQueryPayImpl is named as the class for later result queries. pay hands the request
 * to the inherited doBiz. pack takes the debit account, branch code, memo and reference from the
 * first payment, writes one SDKATDRQX detail per payment, and stamps every payment with that same
 * reference. parse lets CMB_DC_PayParser.parseIndividualPay set each payment's state and wraps the
 * same list.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment.salary;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_PayParser;
import kd.ebg.aqap.banks.cmb.dc.service.payment.PaymentUtil;
import kd.ebg.aqap.banks.cmb.dc.service.payment.UseConvertor;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class SingleSalaryPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // 默认的打包笔数
        return BankBusinessConfig.getBatchNumber();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SingleSalaryQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        // 请在此处填写银行开发者的中文姓名,用中英分号隔开
        return "";
    }

    @Override
    public String getBizCode() {
        return ResManager.loadKDString("AgentRequest,单笔代发", "SingleSalaryPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("直接代发代扣;交易码是AgentRequest,N03010", "SingleSalaryPayImpl_1", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    /**
     * && binds tighter than ||, so there are two separate cases. The first is subtype
     * pay_for_salary with the single-pay switch on. The second is subtype pay, to an individual,
     * with the single-pay switch off. Both cases also need salary use and isSalary2Individual
     * false.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) && !BankBusinessConfig.isSalary2Individual()
                && UseConvertor.isSalary(paymentInfo) && BankBusinessConfig.isSinglePay()
                || "pay".equalsIgnoreCase(paymentInfo.getSubBizType()) && paymentInfo.is2Individual() && UseConvertor.isSalary(paymentInfo)
                && !BankBusinessConfig.isSalary2Individual() && !BankBusinessConfig.isSinglePay();
    }

    @Override
    public String pack(BankPayRequest request) {
        // The business mode comes only from the bank parameter BUSMOD4Salary. If it is empty, the
        // call fails before any XML is built.
        String busmod = EBContext.getContext().getParameter().getBankParameter("BUSMOD4Salary");
        if (StringUtils.isEmpty(busmod)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("请维护代发工资的'业务模式编号'", "SingleSalaryPayImpl_2", "ebg-aqap-banks-cmb-dc", new Object[0]));
        }

        // An empty payment list fails at get(0) with IndexOutOfBoundsException. The first payment
        // alone supplies the header's debit account, branch code, memo and reference, so all
        // payments are assumed to share them.
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        String dbtbbk = CMBStore.getInstance().getAreaCode(paymentInfos.get(0));
        String accNo = paymentInfos.get(0).getAccNo();
        String encoding = EBContext.getContext().getCharsetName();

        // Starts at scale 2, so the sum keeps at least two decimals. For example, 0.00 + 100 +
        // 50.5 gives 150.50.
        BigDecimal totalAmt = new BigDecimal("0.00");
        Element root = CMB_DC_Packer.packRoot("AgentRequest");
        Element sdkatsrqx = JDomUtils.addChild(root, "SDKATSRQX");
        JDomUtils.addChild(sdkatsrqx, "BUSCOD", "N03010"); // 业务代码
        JDomUtils.addChild(sdkatsrqx, "BUSMOD", busmod);// 业务模式 需维护
        JDomUtils.addChild(sdkatsrqx, "C_TRSTYP", "");// 现转类型
        JDomUtils.addChild(sdkatsrqx, "DBTACC", accNo);// 借方帐号
        JDomUtils.addChild(sdkatsrqx, "BBKNBR", dbtbbk);// 借方分行号
        // SUM is added empty here so it keeps its place before TOTAL. The real total is known only
        // after the loop and is set at the end.
        Element sum = JDomUtils.addChild(sdkatsrqx, "SUM", "");// 金额合计
        JDomUtils.addChild(sdkatsrqx, "TOTAL", paymentInfos.size() + "");// 笔数
        JDomUtils.addChild(sdkatsrqx, "CCYNBR", "10");// 币种
        // 网银参考号
        String yurref = PaymentUtil.getBankBatchSeqId(paymentInfos.get(0));
        JDomUtils.addChild(sdkatsrqx, "YURREF", yurref);
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(paymentInfos);
        }
        // Only the first payment's explanation becomes the header memo, cut by substringChinese to
        // 42 in the request charset. Each detail's TRSDSP below carries its own explanation
        // without that cut.
        JDomUtils.addChild(sdkatsrqx, "MEMO", StringUtils.substringChinese(paymentInfos.get(0).getExplanation(), encoding, 42));// 摘要
        JDomUtils.addChild(sdkatsrqx, "GRTFLG", BankBusinessConfig.isPaymetByAuthorized() ? "Y" : "");// 标识是否加入授权信息
        // 同一批支付内的流水也是一样的
        for (int i = 0; i < paymentInfos.size(); i++) {
            // Every payment in the batch gets the one YURREF as its bank reference.
            paymentInfos.get(i).setBankRefID(yurref);
            totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());
            Element sdkatdrqx = JDomUtils.addChild(root, "SDKATDRQX");
            JDomUtils.addChild(sdkatdrqx, "ACCNBR", paymentInfos.get(i).getIncomeAccNo());// 贷方账号
            JDomUtils.addChild(sdkatdrqx, "CLTNAM", paymentInfos.get(i).getIncomeAccName());// 贷方客户名
            JDomUtils.addChild(sdkatdrqx, "TRSAMT", paymentInfos.get(i).getAmount().toString());// 金额
            JDomUtils.addChild(sdkatdrqx, "BNKFLG", paymentInfos.get(i).getSameBank() ? "Y" : "N");// 是否同行
            JDomUtils.addChild(sdkatdrqx, "EACBNK", paymentInfos.get(i).getIncomeBankName());// 对方开户行
            JDomUtils.addChild(sdkatdrqx, "EACCTY", paymentInfos.get(i).getIncomeCity());// 对方账户城市
            JDomUtils.addChild(sdkatdrqx, "TRSDSP", paymentInfos.get(i).getExplanation());// 注解
        }
        // Fills the placeholder with the summed amounts. For example, two payments of 100.00 and
        // 50.50 give SUM 150.50 with TOTAL 2.
        sum.setText(totalAmt.toString());
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        CMB_DC_PayParser.parseIndividualPay(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
