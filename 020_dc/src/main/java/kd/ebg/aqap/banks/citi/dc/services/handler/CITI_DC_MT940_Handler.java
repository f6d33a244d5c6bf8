/*
 * Reads MT940 files and turns each statement block into stored transaction rows, closing balances
 * and settled payments. isNeedToProcessFile picks the files, processFile goes through their SWIFT
 * text blocks, and parseStatement fills the three lists the caller passes in. balance and amount
 * read the balance fields with one regular expression. Every row and balance takes its customer id
 * and bank version from the context set by initContext, so that call must come before any file is
 * processed.
 */
package kd.ebg.aqap.banks.citi.dc.services.handler;

import java.io.File;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.proxy.oversea.AbstractMT940Handler;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.utils.OverseaDBHelper;
import kd.ebg.aqap.proxy.swift.model.SwiftTextBlock;
import kd.ebg.aqap.proxy.swift.model.Tag;
import kd.ebg.aqap.proxy.swift.model.field.Field25;
import kd.ebg.aqap.proxy.swift.model.field.Field61;
import kd.ebg.aqap.proxy.swift.model.field.Field86;
import kd.ebg.aqap.proxy.swift.utils.SwiftTagsUtils;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * CITI's MT940 end-of-day statements: per statement the account (:25:), opening (:60F:), closing
 * (:62F:) and available (:64:) balances, and each transaction (:61: with its :86: narrative). A
 * transaction whose reference for the account owner is a payment's end-to-end id settles it.
 */
public class CITI_DC_MT940_Handler extends AbstractMT940Handler {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(CITI_DC_MT940_Handler.class);

    /** A balance field: D/C mark, date YYMMDD, currency, amount with a decimal comma. */
    private static final Pattern BALANCE = Pattern.compile("([CD])(\\d{6})([A-Z]{3})([0-9]+,?[0-9]*)");

    @Override
    public void initContext(EBContext context) {
        // Every row and balance built later reads the customer id and bank version from this
        // context.
        this.context = context;
    }

    @Override
    public boolean isNeedToProcessFile(String fileName) {
        // Example: a name containing MT940 and no hyphen is taken. A name with a hyphen, or
        // without MT940, is skipped.
        return fileName.contains("MT940") && !fileName.contains("-");
    }

    @Override
    protected void processFile(File file, List<OverseaDetail> details, List<PaymentInfo> payInfos, List<OverseaBalance> balances) {
        String fileName = file.getName();
        try {
            // Each text block is one statement, and a file may hold several.
            for (SwiftTextBlock block : super.readFileContentAsString(file)) {
                parseStatement(block, fileName, details, payInfos, balances);
            }
        } catch (Exception e) {
            // Any exception stops the rest of this file and is only logged. Rows, payments and
            // balances already added for earlier blocks stay in the lists.
            logger.error(String.format(ResManager.loadKDString("处理对账单[%1$s]出错:%2$s。", "CITI_DC_MT940_Handler_0",
                    "ebg-aqap-banks-citi-dc"), fileName, e));
        }
    }

    private void parseStatement(SwiftTextBlock block, String fileName, List<OverseaDetail> details,
            List<PaymentInfo> payInfos, List<OverseaBalance> balances) {
        // The account number is the first component of :25:, and every row and balance of this
        // block carries it.
        String number = new Field25(block.getTagValue("25")).getComponent1();
        // The final tag is read first. The intermediate :60M: or :62M: is used only when the final
        // tag is empty.
        Matcher opening = balance(block, "60F", "60M");
        Matcher closing = balance(block, "62F", "62M");
        Matcher available = balance(block, "64", null);
        // The currency is group 3 of the closing balance, else of the opening balance, else null.
        // Example: D, six date digits, EUR, 10,5 gives EUR.
        String currency = closing != null ? closing.group(3) : opening != null ? opening.group(3) : null;
        List<Tag> tags = block.getTags();
        // Each :61: tag becomes one row, in block order.
        for (int index : SwiftTagsUtils.getTagsIndex(tags, "61")) {
            String line61 = tags.get(index).getTagValue().trim();
            Field61 field61 = new Field61(line61);
            OverseaDetail detail = new OverseaDetail();
            // The detail number is the field's string form with ", " removed and its first and
            // last characters dropped.
            String detailNo = field61.toString().replaceAll(", ", "");
            detail.setDetail_no(detailNo.substring(1, detailNo.length() - 1));
            detail.setCustomId(context.getCustomID());
            detail.setNumber(number);
            detail.setCurrency(currency);
            // The value date (YYMMDD) opens the line.
            detail.setTxDate(LocalDate.parse(line61.substring(0, 6), DateTimeFormatter.ofPattern("yyMMdd")));
            detail.setPayBankName("CITI");
            detail.setPayBankVersion(context.getBankVersionID());
            detail.setDetailFileName(fileName);
            detail.setCreatetime(LocalDateTime.now());
            detail.setTransType(field61.getComponent6());
            // The mark is upper-cased. A null mark becomes empty, which ends in neither D nor R,
            // so the row is CREDIT with the amount unchanged.
            String mark = field61.getComponent3() == null ? "" : field61.getComponent3().toUpperCase();
            BigDecimal amount = field61.getComponent5AsBigDecimal();
            // RC and RD reverse an earlier entry: the amount turns negative.
            detail.setCordFlag(mark.endsWith("D") ? "DEBIT" : "CREDIT");
            // Example with amount 100: RD gives DEBIT and -100, RC gives CREDIT and -100, D gives
            // DEBIT and 100.
            detail.setTxAmt(mark.startsWith("R") ? amount.negate() : amount);
            // The same trimmed, lower-cased reference is stored on the row and used for the
            // payment lookup below.
            String reference = field61.getComponent7() == null ? "" : field61.getComponent7().trim().toLowerCase();
            detail.setExtField1(reference);
            Tag tag86 = SwiftTagsUtils.getTagBetween(tags, "86", index, index + 1);
            if (tag86 != null) {
                StringBuilder text = new StringBuilder();
                // Narrative components that are empty or the literal text "null" are dropped. The
                // rest are joined without separators.
                for (String line : new Field86(tag86.getTagValue()).getComponents()) {
                    if (StringUtils.isNotEmpty(line) && !"null".equals(line)) {
                        text.append(line);
                    }
                }
                detail.setExplanation(text.toString());
            }
            PaymentInfo payment = OverseaDBHelper.getPaymentInfoByBankDetailSeqId(reference);
            // Only a debit row settles a payment. A credit with a matching reference is stored as
            // a row and leaves the payment as it was.
            if (payment != null && "DEBIT".equals(detail.getCordFlag())) {
                String done = ResManager.loadKDString("交易成功", "CITI_DC_MT940_Handler_1", "ebg-aqap-banks-citi-dc");
                EBGBusinessUtils.setPaymentState(payment, PaymentState.SUCCESS, done, "PAY_SUCCESS", done);
                // Settled payments are collected in payInfos for the caller, and the row is added
                // to details in either case.
                payInfos.add(payment);
            }
            details.add(detail);
        }
        // A block without a usable closing balance still adds its transactions but adds no
        // balance.
        if (closing != null) {
            OverseaBalance balance = new OverseaBalance();
            balance.setNumber(number);
            balance.setCustomId(context.getCustomID());
            balance.setBankName("CITI");
            balance.setBankVersion(context.getBankVersionID());
            balance.setCurrency(currency);
            // The balance is dated by the closing field's own date, at midnight.
            balance.setBalanceDate(LocalDate.parse(closing.group(2), DateTimeFormatter.ofPattern("yyMMdd")).atStartOfDay());
            balance.setCurrentBalance(amount(closing));
            // Without :64:, the available balance equals the closing one. Without an opening
            // balance, the previous day's balance stays null.
            balance.setAvailableBalance(available != null ? amount(available) : amount(closing));
            balance.setLastDayBalance(opening != null ? amount(opening) : null);
            balance.setUpdateSource("MT940:" + fileName);
            balances.add(balance);
        }
    }

    private static Matcher balance(SwiftTextBlock block, String tag, String otherTag) {
        String value = block.getTagValue(tag);
        // The fallback tag is tried only when the first tag is empty and a fallback is given. :64:
        // has none.
        if (StringUtils.isEmpty(value) && otherTag != null) {
            value = block.getTagValue(otherTag);
        }
        Matcher matcher = value == null ? null : BALANCE.matcher(value.trim());
        // The result is null when the tag is absent or its trimmed value does not match the whole
        // pattern, for example when it has an extra trailing character.
        return matcher != null && matcher.matches() ? matcher : null;
    }

    private static BigDecimal amount(Matcher balance) {
        // The decimal comma becomes a point, and mark D makes the amount negative. Example: D with
        // 1234,5 gives -1234.5, and C with 100, gives 100.
        BigDecimal amount = new BigDecimal(balance.group(4).replace(',', '.'));
        return "D".equals(balance.group(1)) ? amount.negate() : amount;
    }
}
