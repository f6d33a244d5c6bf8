/*
 * Builds the request strings for the current balance, history balance, detail, single payment and
 * payment status calls. Each public method fills a ReqParam element from the request and hands it,
 * with its transaction code, to pack. pack wraps it in the shared envelope, adds a new serial and
 * the current time, and serialises it in the request context's charset. No state is kept between
 * calls, so the methods may be called in any order. The payment methods read only the first
 * PaymentInfo of the request.
 */
package kd.ebg.aqap.banks.bea.dc.utils;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.bea.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.bea.dc.detail.DetailPage;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Builds the XML requests of the BEA bank channel. Each request is REQUEST_MESSAGE → bcdl → opReq
 * with the transaction code (opName), a serial number, the request time and the parameters in
 * ReqParam; BeaParser reads the matching opRep replies. Amounts go to the bank in fen.
 */
public class BeaPacker {

    /**
     * Day format for START_DATE and END_DATE, so no time of day goes into a range.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * 当前余额 2204
     */
    public static String packBalance(BankBalanceRequest request) {
        // Only the account and currency are sent for the current balance; packHisBalance adds the
        // date range.
        Element param = new Element("ReqParam");
        JDomUtils.addChild(param, "ACCT_NO", request.getAcnt().getAccNo());
        JDomUtils.addChild(param, "CCY", request.getBankCurrency());
        return pack("2204", param);
    }

    /**
     * 历史余额 2203
     */
    public static String packHisBalance(BankBalanceRequest request) {
        Element param = new Element("ReqParam");
        JDomUtils.addChild(param, "ACCT_NO", request.getAcnt().getAccNo());
        JDomUtils.addChild(param, "CCY", request.getBankCurrency());
        JDomUtils.addChild(param, "START_DATE", request.getStartDate().format(DATE));
        JDomUtils.addChild(param, "END_DATE", request.getEndDate().format(DATE));
        return pack("2203", param);
    }

    /**
     * 交易明细 2301; startNum is the first record of the page (1, 51, 101, ...).
     */
    public static String packDetail(BankDetailRequest request, String startNum) {
        Element param = new Element("ReqParam");
        JDomUtils.addChild(param, "ACCT_NO", request.getAcnt().getAccNo());
        JDomUtils.addChild(param, "CCY", request.getBankCurrency());
        JDomUtils.addChild(param, "START_DATE", request.getStartDate().format(DATE));
        JDomUtils.addChild(param, "END_DATE", request.getEndDate().format(DATE));
        // startNum is sent as given, and the caller must advance it. QUERY_NUM has to equal the
        // step between page starts (1, 51, 101 in the method comment), or records are skipped or
        // repeated.
        JDomUtils.addChild(param, "START_NUM", startNum);
        JDomUtils.addChild(param, "QUERY_NUM", String.valueOf(DetailPage.PAGENUMBER));
        return pack("2301", param);
    }

    /**
     * 单笔转账支付 2101: one payment per request, keyed by its bank detail serial.
     */
    public static String packPay(BankPayRequest request) {
        // Only the first payment is read, so callers must send one payment per request; any others
        // in the list are not sent.
        PaymentInfo info = request.getPaymentInfos().get(0);
        Element param = new Element("ReqParam");
        // REFERENCE carries the bank detail serial. packQueryPay sends the same value, which is
        // how a later query names this payment.
        JDomUtils.addChild(param, "REFERENCE", info.getBankDetailSeqID());
        JDomUtils.addChild(param, "ACCT_NO", info.getAccNo());
        JDomUtils.addChild(param, "ACCT_NAME", info.getAccName());
        JDomUtils.addChild(param, "CCY", info.getCurrency());
        // The amount is sent in fen: 12.34 yuan goes as 1234 (see yuanToFen).
        JDomUtils.addChild(param, "TRAN_AMT", yuanToFen(info.getAmount()));
        JDomUtils.addChild(param, "TFR_ACCT_NO", info.getIncomeAccNo());
        JDomUtils.addChild(param, "TFR_ACCT_NAME", info.getIncomeAccName());
        // A missing payee bank name, CNAPS code or description is sent as an empty element, so
        // these tags are always present.
        JDomUtils.addChild(param, "TFR_BANK_NAME", StringUtils.isEmpty(info.getIncomeBankName()) ? "" : info.getIncomeBankName());
        JDomUtils.addChild(param, "TFR_CNAPS", StringUtils.isEmpty(info.getIncomeCnaps()) ? "" : info.getIncomeCnaps());
        String explanation = StringUtils.isEmpty(info.getExplanation()) ? "" : info.getExplanation();
        JDomUtils.addChild(param, "TRAN_DESC", explanation);
        // MAK3 comes back on the account's detail records; the part before "KD" links them to this payment.
        JDomUtils.addChild(param, "MAK3", BankBusinessConfig.isAddKDFlagToPay() ? info.getBankDetailSeqID() + "KD" : "");
        return pack("2101", param);
    }

    /**
     * 转账支付结果查询 2102, by the serial sent with the payment.
     */
    public static String packQueryPay(BankPayRequest request) {
        PaymentInfo info = request.getPaymentInfos().get(0);
        Element param = new Element("ReqParam");
        JDomUtils.addChild(param, "REFERENCE", info.getBankDetailSeqID());
        JDomUtils.addChild(param, "ACCT_NO", info.getAccNo());
        return pack("2102", param);
    }

    /**
     * Shared envelope of every request. The serial is new on each call, so two queries for the
     * same payment carry different serialNo values but the same REFERENCE.
     */
    private static String pack(String opName, Element param) {
        Element message = new Element("REQUEST_MESSAGE");
        Element bcdl = JDomUtils.addChild(message, "bcdl");
        Element opReq = JDomUtils.addChild(bcdl, "opReq");
        JDomUtils.addChild(opReq, "opName", opName);
        JDomUtils.addChild(opReq, "serialNo", Sequence.genSequence());
        // Stamp of the moment the message is built, to the second, taken in the system default
        // time zone.
        JDomUtils.addChild(opReq, "reqTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        JDomUtils.addChild(opReq, param);
        return JDomUtils.root2String(message, RequestContextUtils.getCharset());
    }

    /**
     * Converts yuan to fen by moving the point two places and rounding half up to a whole number:
     * 12.34 becomes 1234, and 12.345 becomes 1234.5 and then 1235. toPlainString keeps the digits
     * free of exponent notation.
     */
    private static String yuanToFen(BigDecimal amount) {
        return amount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
