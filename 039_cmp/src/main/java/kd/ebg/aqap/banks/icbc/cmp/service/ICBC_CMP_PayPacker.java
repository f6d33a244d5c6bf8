/*
 * Builds the signed request for a batch of payments sent with PAYENT, PAYPER, PAYPERCOL or
 * GCOLDIS. packPay takes the packet id from the first payment's bank batch sequence id and writes
 * the batch summary into eb/in. It then adds one rd per payment from createRd, either inline or,
 * with zip, serialized, concatenated, compressed and Base64-encoded into a zip element. The
 * document is serialized in the context charset, signed, and wrapped in a head carrying
 * transaction code, version, zip flag and packet id. Each record's Ref and ERPSqn carry the bank
 * detail sequence id, which ICBC_CMP_PayParser later matches the answer records against.
 */
package kd.ebg.aqap.banks.icbc.cmp.service;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.payment.UseConvertor;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.CommonUtils;
import kd.ebg.aqap.banks.icbc.cmp.service.utils.ZipUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.framework.utils.PackerUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Packs the ICBC cash-management payment instructions that share one layout: corporate payment
 * (PAYENT), finance-office individual payment (PAYPER), its summary-booking form (PAYPERCOL) and
 * fund allocation (GCOLDIS). Each is signed by the front's signing service; with zip the records
 * travel compressed in the zip element (the new interfaces).
 */
public class ICBC_CMP_PayPacker {

    /**
     * Transaction codes compared with equals, so the case must match exactly.
     */
    public static final String PAYENT = "PAYENT";
    public static final String PAYPER = "PAYPER";
    public static final String PAYPERCOL = "PAYPERCOL";
    public static final String GCOLDIS = "GCOLDIS";

    public static String packPay(List<PaymentInfo> paymentInfos, String transCode, boolean zip) {
        // The list must not be empty, because get(0) throws on an empty list. The batch id and,
        // for PAYPERCOL, BusType come from the first payment only.
        PaymentInfo first = paymentInfos.get(0);
        String batchSeqId = first.getBankBatchSeqId();
        Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(transCode, batchSeqId);
        Element in = JDomUtils.addChild(root.getChild("eb"), "in");
        // TotalAmt uses the same convertYuan2CentStr conversion as each rd's PayAmt, so the total
        // and the records agree. For example, amounts 100.50 and 20 sum to 120.50 before
        // conversion.
        BigDecimal total = BigDecimal.ZERO;
        for (PaymentInfo info : paymentInfos) {
            total = total.add(info.getAmount());
        }
        JDomUtils.addChild(in, "OnlBatF", "1");
        if (PAYPERCOL.equals(transCode)) {
            JDomUtils.addChild(in, "BusType", UseConvertor.convert2ICBCBusType(first));
        } else if (GCOLDIS.equals(transCode)) {
            // DayCalFlag is "1" when the configured allocation method is chosen, otherwise empty.
            JDomUtils.addChild(in, "DayCalFlag", BankBusinessConfig.chooseAllocationMethod() ? "1" : "");
        } else {
            // 0: each record booked on its own
            JDomUtils.addChild(in, "SettleMode", "0");
        }
        JDomUtils.addChild(in, "TotalNum", String.valueOf(paymentInfos.size()));
        JDomUtils.addChild(in, "TotalAmt", PackerUtils.convertYuan2CentStr(total));
        JDomUtils.addChild(in, "SignTime", signTime());
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");

        // This one charset serializes each zipped record, encodes their bytes and serializes the
        // whole document, so all parts decode alike on the bank side.
        String charset = EBContext.getContext().getCharsetName();
        StringBuilder rdStr = new StringBuilder();
        for (PaymentInfo info : paymentInfos) {
            Element rd = createRd(info, transCode);
            // Zipped records are never attached to in. They are joined without a wrapping element,
            // the same form ICBC_CMP_PayParser.records wraps in <rds> when reading zipped answers.
            if (zip) {
                rdStr.append(JDomUtils.element2StringPlain(rd, charset));
            } else {
                in.addContent(rd);
            }
        }
        if (zip) {
            try {
                JDomUtils.addChild(in, "zip", ZipUtils.zipandBase64(rdStr.toString().getBytes(Charset.forName(charset))));
            } catch (IOException e) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("压缩出现异常",
                        "ICBC_CMP_PayPacker_0", "ebg-aqap-banks-icbc-cmp"), e);
            }
        }
        String reqMsg = JDomUtils.root2String(root, charset);
        // Signing covers the serialized document as it stands here, so any element added to root
        // after this line would not be signed.
        String signed = ICBC_CMP_Packer.sign(reqMsg);
        return ICBC_CMP_Packer.createMessageWithHeadForPay(signed, transCode, ICBC_CMP_Packer.DEFAULT_VERSION,
                zip ? 1 : 0, batchSeqId);
    }

    /**
     * SignTime yyyyMMddHHmmssSSS; on a bank test system the date is the bank property
     * signDate4Test.
     */
    public static String signTime() {
        // In production this gives 17 digits, for example yyyyMMddHHmmssSSS. With signDate4Test
        // set, its trimmed text is used unchecked as the date part, followed by the current
        // HHmmssSSS.
        String signDate4Test = RequestContextUtils.getBankParameterValue("signDate4Test");
        if (StrUtil.isEmpty(signDate4Test)) {
            return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS"));
        }
        return signDate4Test.trim() + LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmssSSS"));
    }

    /**
     * Elements are written in the order of the addChild calls. GCOLDIS gets the short allocation
     * layout and returns early; every other code gets the full layout below.
     */
    private static Element createRd(PaymentInfo info, String transCode) {
        Element rd = new Element("rd");
        JDomUtils.addChild(rd, "iSeqno", info.getBankDetailSeqId());
        if (GCOLDIS.equals(transCode)) {
            JDomUtils.addChild(rd, "PayAccNo", info.getAccNo());
            JDomUtils.addChild(rd, "PayAccNameCN", info.getAccName());
            JDomUtils.addChild(rd, "RecAccNo", info.getIncomeAccNo());
            JDomUtils.addChild(rd, "RecAccNameCN", info.getIncomeAccName());
            // The protocol number is looked up by the paying account, so each paying account needs
            // its own configured number.
            JDomUtils.addChild(rd, "ProtocolNo", StrUtil.trim(BankBusinessConfig.getAllocationNo(info.getAccNo())));
            JDomUtils.addChild(rd, "CurrType", info.getCurrency());
            JDomUtils.addChild(rd, "PayAmt", PackerUtils.convertYuan2CentStr(info.getAmount()));
            // Allocation sends the raw use text cut to 20, without UseConvertor's mapping to a
            // known use.
            JDomUtils.addChild(rd, "UseCN", CommonUtils.substringChinese(StrUtil.trim(info.getUseCn()), 20));
            addPostScriptAndSummary(rd, info);
            JDomUtils.addChild(rd, "Ref", ICBC_CMP_PayParser.getRef(info.getBankDetailSeqId()));
            PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
            // ERPSqn carries the detail sequence id that findRecord matches in the answer.
            JDomUtils.addChild(rd, "ERPSqn", info.getBankDetailSeqId());
            return rd;
        }
        JDomUtils.addChild(rd, "ReimburseNo", "");
        JDomUtils.addChild(rd, "ReimburseNum", "");
        // a booking later than today is sent as the start date
        if (info.getBookingTime() != null && info.getBookingTime().toLocalDate().isAfter(LocalDate.now())) {
            // BASIC_ISO_DATE gives yyyyMMdd. A booking for today or earlier, or none at all, sends
            // an empty StartDate.
            JDomUtils.addChild(rd, "StartDate", info.getBookingTime().format(DateTimeFormatter.BASIC_ISO_DATE));
        } else {
            JDomUtils.addChild(rd, "StartDate", "");
        }
        JDomUtils.addChild(rd, "StartTime", "");
        // 1 real-time, 2 ordinary
        JDomUtils.addChild(rd, "PayType", info.is2Urgent() ? "1" : "2");
        JDomUtils.addChild(rd, "PayAccNo", info.getAccNo());
        JDomUtils.addChild(rd, "PayAccNameCN", info.getAccName());
        JDomUtils.addChild(rd, "PayAccNameEN", "");
        JDomUtils.addChild(rd, "RecAccNo", info.getIncomeAccNo());
        JDomUtils.addChild(rd, "RecAccNameCN", info.getIncomeAccName());
        JDomUtils.addChild(rd, "RecAccNameEN", "");
        // 1 same bank, 2 other bank
        JDomUtils.addChild(rd, "SysIOFlg", info.is2SameBank() ? "1" : "2");
        // An unknown same-city flag (getSameCity null) is sent empty rather than guessed.
        JDomUtils.addChild(rd, "IsSameCity", info.getSameCity() == null ? "" : (info.is2SameCity() ? "1" : "2"));
        // Prop exists only in the PAYENT layout.
        if (PAYENT.equals(transCode)) {
            // 0 company account, 1 individual account
            JDomUtils.addChild(rd, "Prop", info.is2Individual() ? "1" : "0");
        }
        JDomUtils.addChild(rd, "RecICBCCode", StrUtil.trim(info.getIncomeAreaCode()));
        // The city name is cut to 40, using the same cutting helper as PostScript and Summary.
        JDomUtils.addChild(rd, "RecCityName", CommonUtils.substringChinese(StrUtil.trim(info.getIncomeBankAddress()), 40));
        JDomUtils.addChild(rd, "RecBankNo", info.getIncomeCnaps());
        JDomUtils.addChild(rd, "RecBankName", info.getIncomeBankName());
        JDomUtils.addChild(rd, "CurrType", info.getCurrency());
        JDomUtils.addChild(rd, "PayAmt", PackerUtils.convertYuan2CentStr(info.getAmount()));
        JDomUtils.addChild(rd, "UseCode", "");
        // For PAYPER and PAYPERCOL, UseConvertor replaces a use the bank does not know with the
        // first known use of the same kind.
        JDomUtils.addChild(rd, "UseCN", UseConvertor.convert2ICBCUseCn(info, transCode));
        JDomUtils.addChild(rd, "EnSummary", "");
        addPostScriptAndSummary(rd, info);
        // Ref is "KD_" followed by the detail sequence id.
        JDomUtils.addChild(rd, "Ref", ICBC_CMP_PayParser.getRef(info.getBankDetailSeqId()));
        PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
        JDomUtils.addChild(rd, "Oref", "");
        JDomUtils.addChild(rd, "ERPSqn", info.getBankDetailSeqId());
        JDomUtils.addChild(rd, "BusCode", "");
        JDomUtils.addChild(rd, "ERPcheckno", "");
        JDomUtils.addChild(rd, "CrvouhType", "");
        JDomUtils.addChild(rd, "CrvouhName", "");
        JDomUtils.addChild(rd, "CrvouhNo", "");
        JDomUtils.addChild(rd, "ReqReserved3", "");
        JDomUtils.addChild(rd, "ReqReserved4", "");
        return rd;
    }

    /**
     * PostScript (cut to 60 GBK bytes to another bank, 100 within ICBC, when the bank property asks
     * for it) and Summary (20 bytes), each left blank when the rule sends only the other.
     */
    private static void addPostScriptAndSummary(Element rd, PaymentInfo info) {
        String explanation = StrUtil.trim(info.getExplanation());
        // When purposeOrSummary("3") holds, PostScript is sent blank whatever the interception
        // setting.
        if (CommonUtils.purposeOrSummary("3")) {
            JDomUtils.addChild(rd, "PostScript", "");
        } else if (BankBusinessConfig.isPostScriptIntercept()) {
            JDomUtils.addChild(rd, "PostScript", CommonUtils.substringChinese(explanation, info.is2SameBank() ? 100 : 60));
        } else {
            // Without interception the explanation goes uncut, and a null explanation becomes an
            // empty element.
            JDomUtils.addChild(rd, "PostScript", explanation == null ? "" : explanation);
        }
        JDomUtils.addChild(rd, "Summary", CommonUtils.purposeOrSummary("2") ? "" : CommonUtils.substringChinese(explanation, 20));
    }
}
