/*
 * Builds a batched individual or salary payment instruction with transaction code PAYPERCOL. The
 * pack method writes batch-level fields from the first payment. It then serialises one rd element
 * per payment and joins them into a single string, which is compressed, Base64-encoded and stored
 * in one zip element. The batch total is summed inside the loop and written back into its
 * placeholder only after the loop ends. The whole root is then signed and wrapped in a message
 * head. parse delegates to ICBC_CMP_PayParser.parsePayNew, and status queries go to
 * IndividualNewQueryPayImpl.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.payment.individualnew;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_PayParser;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.UseConvertor;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.ZipUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.framework.utils.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 《企业财务室指令提交汇总记账.xls》和《企业财务室指令查询.xls》的交易码分别为PAYPERCOL和QPAYPER。
 */
public class IndividualNewPayImpl extends AbstractPayImpl implements IPay {

    private static Logger logger = LoggerFactory.getLogger(IndividualNewPayImpl.class);

    /**
     * PAYPERCOL is used for the root element, for the UseCN conversion and for the message head.
     */
    private static final String transCode = "PAYPERCOL";

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // The batch size comes from bank configuration and is not fixed here.
        return BankBusinessConfig.getBatchSize();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Queries for payments made by this class go to IndividualNewQueryPayImpl, whose match
        // checks for this class name.
        return IndividualNewQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return transCode;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("《企业财务室指令提交汇总记账.xls》和《企业财务室指令查询.xls》的交易码分别为PAYPERCOL和QPAYPER。",
                "IndividualNewPayImpl_0", "ebg-aqap-banks-icbc-cmp", new Object[0]);
    }

    /**
     * Three conditions must all hold: the payment is salary or individual; the zip interface is
     * on; and either summary mode is configured or this payment's own merge flag is set. For
     * example, an individual payment with zip on, summary off and is2Merge false is not matched.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // 判断汇总还是业务拆分，靠的是单据的是否业务拆分，否则跟入口的配置一样。
        return ("pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType()) || paymentInfo.getIndividual())
            && BankBusinessConfig.isUseZipInterface() && (BankBusinessConfig.isSummary() || paymentInfo.is2Merge());
    }

    @Override
    public String pack(BankPayRequest request) {
        // The total starts at zero and is summed in the payment loop. It is only written into the
        // TotalAmt placeholder once every record has been added.
        BigDecimal totalAmt = new BigDecimal("0.00");
        // Batch sequence id, BusType and the salary check all come from the first payment, so an
        // empty list fails at get(0).
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // TX
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(transCode,
            paymentInfos.get(0).getBankBatchSeqId());
        // EB
        Element eb = root.getChild("eb");
        // EB.IN
        Element in = JDomUtils.addChild(eb, "in");

        JDomUtils.addChild(in, "OnlBatF", "1");

        // With collect-today-detail off and a salary first payment, BusType takes a fresh sequence
        // value. Integer.parseInt removes any leading zeros the sequence string carries, so "007"
        // would be sent as "7".
        if ((!BankBusinessConfig.isCollectTodayDetail()) && "pay_for_salary".equalsIgnoreCase(paymentInfos.get(0)
            .getSubBizType())) {
            // 代发工资时每次生成一个自增的业务编号
            int busType = Integer.parseInt(Sequence.getAutoincrementNumber(6, 3));
            JDomUtils.addChild(in, "BusType", busType + "");
        } else {
            JDomUtils.addChild(in, "BusType", UseConvertor.convert2ICBCBusType(paymentInfos.get(0)));
        }

        JDomUtils.addChild(in, "TotalNum", +paymentInfos.size() + "");
        // The element is added empty here so that it keeps its place in the order; its text is set
        // after the loop.
        JDomUtils.addChild(in, "TotalAmt", "");

        // An empty signDate4Test parameter means production mode, and SignTime is then the current
        // timestamp down to milliseconds. Otherwise the parameter is prefixed to the current time
        // in HHmmssSSS. The same flag also suppresses StartDate in the loop.
        String signDate4Test = EBContext.getContext().getParameter().getBankParameter("signDate4Test");
        boolean isProduct = StrUtil.isEmpty(signDate4Test);
        if (isProduct) {
            JDomUtils.addChild(in, "SignTime",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")));
        } else {
            JDomUtils.addChild(in, "SignTime",
                signDate4Test + LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS")));
        }

        JDomUtils.addChild(in, "TotalSummary", "");
        JDomUtils.addChild(in, "THBaseAccFlag", "0");
        JDomUtils.addChild(in, "RegSerialNO", "");

        StringBuilder rdStr = new StringBuilder();

        for (int i = 0; i < paymentInfos.size(); i++) {

            totalAmt = totalAmt.add(paymentInfos.get(i).getAmount());

            Element rd = new Element("rd");

            JDomUtils.addChild(rd, "iSeqno", paymentInfos.get(i).getBankSerialNo());

            // 报销单编号
            JDomUtils.addChild(rd, "ReimburseNo", "");
            // 报销单据量
            JDomUtils.addChild(rd, "ReimburseNum", "");

            // 预约日期晚于今天时填写起始日期
            if (isProduct && null != paymentInfos.get(i).getBookingTime() && paymentInfos.get(i)
                .getBookingTime()
                .toLocalDate()
                .isAfter(LocalDate.now())) {
                // StartDate is filled in yyyyMMdd form only in production mode and only when the
                // booking date is strictly after today. A booking dated today, or any record in
                // test mode, sends an empty value.
                JDomUtils.addChild(rd, "StartDate", paymentInfos.get(i)
                    .getBookingTime()
                    .format(DateTimeFormatter.BASIC_ISO_DATE));
            } else {
                JDomUtils.addChild(rd, "StartDate", "");
            }
            JDomUtils.addChild(rd, "StartTime", "");

            // PayType 交易种类，1. 实时指令， 2. 普通指令
            JDomUtils.addChild(rd, "PayType", paymentInfos.get(i).getUrgent() ? "1" : "2");
            JDomUtils.addChild(rd, "PayAccNo", paymentInfos.get(i).getAccNo());
            JDomUtils.addChild(rd, "PayAccNameCN", paymentInfos.get(i).getAccName());
            JDomUtils.addChild(rd, "PayAccNameEN", "");

            // 收款帐号（6）
            // 收款户名
            // 收款户名EN
            JDomUtils.addChild(rd, "RecAccNo", paymentInfos.get(i).getIncomeAccNo());
            JDomUtils.addChild(rd, "RecAccNameCN", paymentInfos.get(i).getIncomeAccName());
            JDomUtils.addChild(rd, "RecAccNameEN", "");

            // 同行填1，跨行填2
            if (!paymentInfos.get(i).getSameBank()) {
                JDomUtils.addChild(rd, "SysIOFlg", "2");
            } else {
                JDomUtils.addChild(rd, "SysIOFlg", "1");
            }

            JDomUtils.addChild(rd, "IsSameCity", "");

            JDomUtils.addChild(rd, "RecICBCCode", "");

            // 收款行地址，截取至40
            JDomUtils.addChild(rd, "RecCityName", CommonUtils.substringChinese(StrUtil.trim(
                paymentInfos.get(i).getIncomeBankAddress()), 40));

            JDomUtils.addChild(rd, "RecBankNo", paymentInfos.get(i).getIncomeCnaps());
            JDomUtils.addChild(rd, "RecBankName", paymentInfos.get(i).getIncomeBankName());
            JDomUtils.addChild(rd, "CurrType", paymentInfos.get(i).getCurrency());
            // The amount goes through the same conversion that is later applied to the batch
            // total.
            JDomUtils.addChild(rd, "PayAmt", PackerUtils.convertYuan2CentStr(paymentInfos.get(i).getAmount()));
            JDomUtils.addChild(rd, "UseCode", "");
            // The purpose text is derived from the payment together with this class's transaction
            // code.
            JDomUtils.addChild(rd, "UseCN", UseConvertor.convert2ICBCUseCn(paymentInfos.get(i), transCode));
            JDomUtils.addChild(rd, "EnSummary", "");

            // 转账附言
            if (CommonUtils.purposeOrSummary("3")) {
                // Purpose mode "3" blanks PostScript entirely. Otherwise, when interception is
                // configured, the trimmed explanation is cut to 60 for records that are not
                // is2SameBank and to 100 for same-bank records; without interception it is sent
                // untrimmed.
                JDomUtils.addChild(rd, "PostScript", "");
            } else {
                if (BankBusinessConfig.isPostScriptIntercept()) {
                    String PostScript = "";
                    if (!paymentInfos.get(i).is2SameBank()) {
                        PostScript = CommonUtils.substringChinese(StringUtils.trim(paymentInfos.get(i)
                            .getExplanation()), 60);
                    } else {
                        PostScript = CommonUtils.substringChinese(StringUtils.trim(paymentInfos.get(i)
                            .getExplanation()), 100);
                    }
                    JDomUtils.addChild(rd, "PostScript", PostScript);
                } else {
                    JDomUtils.addChild(rd, "PostScript", paymentInfos.get(i).getExplanation());
                }
            }
            // 摘要，截取至20
            String Summary = paymentInfos.get(i).getExplanation();
            // The summary is trimmed and cut to 20 through substringChinese, and is blanked when
            // purpose mode "2" applies.
            Summary = CommonUtils.substringChinese(StrUtil.trim(Summary), 20);

            JDomUtils.addChild(rd, "Summary", CommonUtils.purposeOrSummary("2") ? "" : Summary);

            // Ref is derived from the bank detail sequence id, the same id that ERPSqn carries
            // below.
            JDomUtils.addChild(rd, "Ref", ICBC_CMP_PayParser.getRef(paymentInfos.get(i).getBankDetailSeqId()));

            // 设置每条支付分錄的银行流水号
            PaymentUtil.setKdFlagIDByBankDetailSeqID(paymentInfos.get(i));
            JDomUtils.addChild(rd, "Oref", "");

            JDomUtils.addChild(rd, "ERPSqn", paymentInfos.get(i).getBankDetailSeqID());

            JDomUtils.addChild(rd, "BusCode", "");
            JDomUtils.addChild(rd, "ERPcheckno", "");
            JDomUtils.addChild(rd, "CrvouhType", "");
            JDomUtils.addChild(rd, "CrvouhName", "");
            JDomUtils.addChild(rd, "CrvouhNo", "");

            // Each rd is serialised on its own with the context charset, and the results are
            // concatenated with no enclosing element; this string is what gets compressed.
            rdStr.append(JDomUtils.element2StringPlain(rd, EBContext.getContext().getCharsetName()));

        }

        // UnsupportedEncodingException is a subclass of IOException, so its catch must come first
        // for the charset-specific message to be reached.
        try {
            String message = rdStr.toString();
            // Logs the record text before compression, since afterwards it is only readable once
            // decoded.
            logger.info("压缩前的付款报文为：" + message);
            // The bytes are produced in the same charset used to serialise the rd elements.
            String zipStr = ZipUtils.zipandBase64(message.getBytes(EBContext.getContext().getCharsetName()));
            JDomUtils.addChild(in, "zip", zipStr);
        } catch (UnsupportedEncodingException e) {
            // 不支持的字符集%s。
            throw EBExceiptionUtil.serviceException(
                String.format(ResManager.loadKDString("不支持的字符集 : %s。", "IndividualNewPayImpl_3", "ebg-aqap-banks"
                    + "-icbc-cmp", new Object[0]), EBContext.getContext().getCharsetName()), e);
        } catch (IOException e) {
            // 压缩出现异常
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("压缩出现异常",
                "IndividualNewPayImpl_2", "ebg-aqap-banks-icbc-cmp", new Object[0]), e);
        }

        // Fills the TotalAmt placeholder now that the loop has summed every payment amount.
        in.getChild("TotalAmt").setText(PackerUtils.convertYuan2CentStr(totalAmt));

        String encoding = EBContext.getContext().getCharsetName();
        String reqstMsg = JDomUtils.root2String(root, encoding);

        // The root is signed only after the zip content and the total are in place, so any change
        // to the root must happen before this call.
        String msgSigned = ICBC_CMP_Packer.sign(reqstMsg);

        // The head carries the default version, a count of 1 and the batch sequence id of the
        // first payment.
        return ICBC_CMP_Packer.createMessageWithHeadForPay(msgSigned, transCode,
            ICBC_CMP_Packer.DEFAULT_VERSION, 1,
            paymentInfos.get(0).getBankBatchSeqId());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // The parser writes its results into the request's PaymentInfo objects, and the response
        // wraps that same list.
        ICBC_CMP_PayParser.parsePayNew(request.getPaymentInfos(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

}
