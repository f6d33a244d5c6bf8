/*
 * Builds the bank's NTAGCSAL bulk salary message, up to 1000 payments per request, and maps the
 * bank's return code to one state for the whole batch. pack writes a header with the business
 * mode, totals, debit account, usage text, optional expected date and time and the batch reference
 * from the first payment. It then writes one NTAGCDTLY1 entry per payment and fills in the totals
 * last. parse reads only the INFO part of the reply. SalaryBatchQueryPayImpl is named for later
 * status queries.
 */
package kd.ebg.aqap.banks.cmb.dc.service.payment.salary.batch;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.dc.area.CMBStore;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Packer;
import kd.ebg.aqap.banks.cmb.dc.service.CMB_DC_Parser;
import kd.ebg.aqap.banks.cmb.dc.service.payment.PaymentUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.datetime.TimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class SalaryBatchPayImpl extends AbstractPayImpl implements IPay {

    @Override
    public EBBankPayResponse pay(BankPayRequest request) {
        return doBiz(request);
    }

    @Override
    public int getBatchSize() {
        // Up to 1000 payments go into one NTAGCSAL message.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryBatchQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        // 请在此处填写银行开发者的中文姓名,用中英分号隔开
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "NTAGCSAL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("大批量代发工资", "SalaryBatchPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Always false, so this class is never picked by match for a payment.
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        TimeUtils timeUtils = new TimeUtils();
        String encoding = RequestContextUtils.getCharset();
        Element root = CMB_DC_Packer.packRoot("NTAGCSAL");
        String count = String.valueOf(paymentInfos.size());
        // Without BUSMOD4Salary the call fails before any message content is built.
        String busmod = RequestContextUtils.getBankParameterValue("BUSMOD4Salary");
        if (StringUtils.isEmpty(busmod)) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("请维护代发业务（工资除外）的'业务模式编号'", "SalaryBatchPayImpl_1", "ebg-aqap-banks-cmb-dc", new Object[0]));
        }

        Element ntbusmody = JDomUtils.addChild(root, "NTBUSMODY");// 业务模式
        JDomUtils.addChild(ntbusmody, "BUSMOD", busmod);
        Element ntagcagcx1 = JDomUtils.addChild(root, "NTAGCAGCX1");// 批明细
        // BEGTAG and ENDTAG are both Y and TTLNUM is 1. The TTL and CUR pairs get the same count
        // and amount, since everything goes in this one message.
        JDomUtils.addChild(ntagcagcx1, "BEGTAG", "Y");
        JDomUtils.addChild(ntagcagcx1, "ENDTAG", "Y");
        // Left empty until the loop has summed the amounts. CURAMT is handled the same way.
        Element ttlamt = JDomUtils.addChild(ntagcagcx1, "TTLAMT");
        JDomUtils.addChild(ntagcagcx1, "TTLCNT", count);
        JDomUtils.addChild(ntagcagcx1, "TTLNUM", "1");
        Element curamt = JDomUtils.addChild(ntagcagcx1, "CURAMT");
        JDomUtils.addChild(ntagcagcx1, "CURCNT", count);
        JDomUtils.addChild(ntagcagcx1, "CCYNBR", paymentInfos.get(0).getCurrency());
        JDomUtils.addChild(ntagcagcx1, "BBKNBR", CMBStore.getInstance().getAreaCode(paymentInfos.get(0)));
        JDomUtils.addChild(ntagcagcx1, "ACCNBR", paymentInfos.get(0).getAccNo());
        JDomUtils.addChild(ntagcagcx1, "CCYMKT", "0");
        JDomUtils.addChild(ntagcagcx1, "TRSTYP", "BYSA");
        String explain = paymentInfos.get(0).getExplanation();
        // Text after the last "|" is dropped before the cut to 42. For example, "May salary|ref|x"
        // becomes "May salary|ref".
        if (explain.indexOf("|") != -1) {
            JDomUtils.addChild(ntagcagcx1, "NUSAGE", StringUtils.substringChinese(explain.substring(0, explain.lastIndexOf("|")), encoding, 42));//用途说明
        } else {
            JDomUtils.addChild(ntagcagcx1, "NUSAGE", StringUtils.substringChinese(explain, encoding, 42));//用途说明
        }

        //起息时间判断
        ZoneId zoneId = ZoneId.systemDefault();
        LocalDateTime bookDateTime = paymentInfos.get(0).getBookingTime();
        ZonedDateTime zdt = null;
        Date bookDate = null;
        if (null != bookDateTime) {
            zdt = bookDateTime.atZone(zoneId);
            bookDate = Date.from(zdt.toInstant());
        }
        // bookDate is set only when the booking time is non-null, and this null check comes first.
        // So dayAfter never sees a null date. Otherwise EPTDAT is sent empty.
        if (null != paymentInfos.get(0).getBookingTime() && DateTimeUtils.dayAfter(bookDate, new Date())) {
            JDomUtils.addChild(ntagcagcx1, "EPTDAT", DateTimeUtils.format(bookDate, "yyyyMMdd"));//预期日期
        } else {
            JDomUtils.addChild(ntagcagcx1, "EPTDAT", "");//预期日期
        }
        // EPTTIM is formatted from the LocalDateTime itself as HHmmss, for example 09:30:00
        // becomes 093000. It is sent only when TimeAfter accepts the booking time against now.
        if (null != paymentInfos.get(0).getBookingTime() && timeUtils.TimeAfter(bookDate, new Date())) {
            JDomUtils.addChild(ntagcagcx1, "EPTTIM", DateTimeFormatter.ofPattern("HHmmss").format(bookDateTime));//预期时间
        } else {
            JDomUtils.addChild(ntagcagcx1, "EPTTIM", "");//预期时间
        }

        // 网银参考号
        String yurref = PaymentUtil.getBankBatchSeqId(paymentInfos.get(0));
        JDomUtils.addChild(ntagcagcx1, "YURREF", yurref);

        if (BankBusinessConfig.isAddKDFlagToPay()) {
            kd.ebg.aqap.business.payment.utils.PaymentUtil.setKdFlagIDByBankBatchSeqID(paymentInfos);
        }
        // valueOf(0.0) starts at scale 1, but adding two-decimal amounts raises the scale. For
        // example, 0.0 + 100.00 + 50.50 gives 150.50.
        BigDecimal bigDecimal = BigDecimal.valueOf(0.0);
        for (PaymentInfo paymentInfo : paymentInfos) {
            // 同一批支付内的流水也是一样的
            paymentInfo.setBankRefID(yurref);
            Element ntagcdtly1 = JDomUtils.addChild(root, "NTAGCDTLY1");// 个人明细

            // The bank serial number must parse as an int, or a NumberFormatException aborts
            // packing. It is zero-padded to eight digits, so "12" becomes "00000012".
            JDomUtils.addChild(ntagcdtly1, "TRXSEQ", String.format("%08d", Integer.parseInt(paymentInfo.getBankSerialNo())));//交易序号
            JDomUtils.addChild(ntagcdtly1, "ACCNBR", paymentInfo.getIncomeAccNo());//贷方账号
            BigDecimal amount = paymentInfo.getAmount();
            bigDecimal = bigDecimal.add(amount);
            JDomUtils.addChild(ntagcdtly1, "ACCNAM", paymentInfo.getIncomeAccName());//户名
            JDomUtils.addChild(ntagcdtly1, "TRSAMT", amount.toString());//交易金额
            if (paymentInfo.getExplanation().indexOf("|") != -1) {
                JDomUtils.addChild(ntagcdtly1, "TRSDSP", paymentInfo.getExplanation().substring(0, paymentInfo.getExplanation().lastIndexOf("|")));//交易摘要
            } else {
                JDomUtils.addChild(ntagcdtly1, "TRSDSP", paymentInfo.getExplanation());//交易摘要
            }
            JDomUtils.addChild(ntagcdtly1, "BNKFLG", paymentInfo.is2SameBank() ? "Y" : "N");//行内行外
            // The payee bank name and city are written only for payments to another bank.
            // Same-bank entries carry BNKFLG Y and neither field.
            if (!paymentInfo.is2SameBank()) {
                JDomUtils.addChild(ntagcdtly1, "EACBNK", paymentInfo.getIncomeBankName());//收款行行名
                JDomUtils.addChild(ntagcdtly1, "EACCTY", paymentInfo.getIncomeCity());//对方账户城市
            }
            JDomUtils.addChild(ntagcdtly1, "FSTFLG");//快速加速开户带出非账户维护模块的对方账户信息标志
            JDomUtils.addChild(ntagcdtly1, "CPRACT");//是否短信通知
        }
        // Both totals get the same sum, set only after every detail has been added.
        ttlamt.addContent(bigDecimal.toString());
        curamt.addContent(bigDecimal.toString());
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse response = CMB_DC_Parser.parseINFO(root);
        // Return code "0" marks every payment SUBMITED. Codes -2 to -8 mark them FAIL. Any other
        // code, such as "-1" or "-9", leaves them UNKNOWN. The same state goes to the whole batch,
        // with the bank's code and message attached.
        if ("0".equalsIgnoreCase(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", response.getResponseCode(), response.getResponseMessage());
        } else if (isRetCodeMeanFail(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", response.getResponseCode(), response.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", response.getResponseCode(), response.getResponseMessage());
        }
        return new EBBankPayResponse(paymentInfos);
    }

    /**
     * Compares the code as a string against exactly "-2" through "-8". A null code matches none of
     * them and gives false.
     */
    private static boolean isRetCodeMeanFail(String retCode) {
        if ("-2".equalsIgnoreCase(retCode) || "-3".equalsIgnoreCase(retCode) || "-4".equalsIgnoreCase(retCode) ||
                "-5".equalsIgnoreCase(retCode) || "-6".equalsIgnoreCase(retCode) || "-7".equalsIgnoreCase(retCode) ||
                "-8".equalsIgnoreCase(retCode)) {
            return true;
        } else {
            return false;
        }
    }
}
