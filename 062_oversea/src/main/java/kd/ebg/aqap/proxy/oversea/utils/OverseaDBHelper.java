/*
 * Reads and writes the oversea job's stored data through the platform's ORM. Payments are loaded
 * as PaymentInfo for the customer and bank version of the current EBContext, and the state the
 * handlers set is written back. Transaction lines are stored once per key, and balances are passed
 * to OverseaBalanceRepository. The two statement entry points run in one order: store the lines,
 * write the payment state, then hand on the balances. For MT942 only the lines stored by that call
 * count toward a balance it derives, so a report handled again does not move a balance twice.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.transform.PaymentTransFormer;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.aqap.proxy.oversea.entity.OverseaDetail;
import kd.ebg.aqap.proxy.oversea.repository.OverseaBalanceRepository;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * What the oversea file handlers read and write: the payments (entity aqap_bd_paymentinfo) of the
 * current customer and bank version, the transaction lines (aqap_oversea_detail) and, through
 * OverseaBalanceRepository, the balances (aqap_oversea_balance).
 */
public class OverseaDBHelper {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaDBHelper.class);

    public static final String PAYMENT_ENTITY = "aqap_bd_paymentinfo";
    public static final String DETAIL_ENTITY = "aqap_oversea_detail";

    /**
     * Every payment column that loadPayments reads and hands to PaymentTransFormer, and that
     * updatePayInfos loads before it sets the status columns.
     */
    static final String PAYMENT_PROPERTIES = "id,custom_id,version,bank_login_id,ebg_id,bank_version_id,biz_type,sub_biz_type,"
            + "impl_class_name,query_impl_class_name,package_key,total_count,total_amount,batch_seq_id,detail_seq_id,detail_biz_no,"
            + "insert_time,request_time,update_time,amount,currency,use_code,use_cn,explanation,same_bank,same_city,urgent,individual,"
            + "force,merge,fee_type,booking_time,acc_no,acc_name,bank_name,bank_address,area_code,acc_country,acc_city,"
            + "income_acc_no,income_acc_name,income_bank_name,income_bank_address,income_area_code,income_swift_code,income_cnaps,"
            + "income_country,income_province,income_city,status_id,status_name,status_msg,bank_status,bank_msg,error_msg,"
            + "bank_batch_seq_id,bank_detail_seq_id,bank_serial_no,last_submit_time,submit_success_time,payer_fee_type,actual_amount,"
            + "proxy_acc_no,proxy_acc_name,proxy_bank_country,proxy_bank_swift_code,proxy_bank_name,proxy_bank_address,pay_currency,"
            + "reversed_biz_field,reversed_sys_field";

    /**
     * Columns getDetails loads; it maps all of them except createtime.
     */
    static final String DETAIL_PROPERTIES = "id,detail_no,custom_id,number,currency,tx_date,trans_type,cord_flag,tx_amt,explanation,"
            + "benefit_acc_no,benefit_acc_name,benefit_bank_name,pay_bank_name,pay_bank_version,detail_file_name,createtime,ext_field1";

    private OverseaDBHelper() {
    }

    /**
     * Narrows a payment query to the customer and bank version of the current context. Lines of
     * aqap_oversea_detail are filtered by customer only, in saveDetails and getDetails.
     */
    private static QFilter[] ofContext(QFilter filter) {
        EBContext context = EBContext.getContext();
        return new QFilter[] {new QFilter("custom_id", "=", context.getCustomID()),
                new QFilter("bank_version_id", "=", context.getBankVersionID()), filter};
    }

    /** The payment whose bank detail serial (the end-to-end id sent to the bank) is this, in any letter case; null if none. */
    public static PaymentInfo getPaymentInfoByBankDetailSeqId(String bankDetailSeqId) {
        // A null or empty id matches nothing.
        if (StringUtils.isEmpty(bankDetailSeqId)) {
            return null;
        }
        // The stored serial may differ in case from the bank's copy, so the query first tries the
        // id as given, all upper and all lower: for Ab1x it asks for Ab1x, AB1X and ab1x.
        List<String> ids = Arrays.asList(bankDetailSeqId, bankDetailSeqId.toUpperCase(), bankDetailSeqId.toLowerCase());
        List<PaymentInfo> found = loadPayments(new QFilter("bank_detail_seq_id", "in", ids));
        if (found.isEmpty()) {
            // Mixed case that the three spellings miss, such as a stored aB1X, is found by reading
            // every non-empty serial of the customer and bank version and comparing while ignoring
            // case. The first such row is then reloaded by id with all columns.
            for (DynamicObject row : BusinessDataServiceHelper.load(PAYMENT_ENTITY, "id,bank_detail_seq_id",
                    ofContext(new QFilter("bank_detail_seq_id", "!=", "")))) {
                if (bankDetailSeqId.equalsIgnoreCase(row.getString("bank_detail_seq_id"))) {
                    found = loadPayments(new QFilter("id", "=", row.get("id")));
                    break;
                }
            }
        }
        // When there are several matches, the first in load order is returned.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The payments sent to the bank in the batch (file) with this bank batch serial. */
    public static List<PaymentInfo> getPaymentInfoByBatchId(String bankBatchSeqId) {
        // No match yields an empty list, not null.
        return loadPayments(new QFilter("bank_batch_seq_id", "=", bankBatchSeqId));
    }

    private static List<PaymentInfo> loadPayments(QFilter filter) {
        List<PaymentInfo> list = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(PAYMENT_ENTITY, PAYMENT_PROPERTIES, ofContext(filter))) {
            list.add(PaymentTransFormer.getInstance().packPaymentInfo(row));
        }
        return list;
    }

    /** Writes the state the handlers gave each payment back to its row. */
    public static void updatePayInfos(List<PaymentInfo> payInfos) {
        List<DynamicObject> rows = new ArrayList<>(payInfos.size());
        for (PaymentInfo info : payInfos) {
            // Reloaded by id alone, without the context filters, so the current context does not
            // narrow it.
            DynamicObject row = BusinessDataServiceHelper.loadSingle(PAYMENT_ENTITY, PAYMENT_PROPERTIES,
                    new QFilter[] {new QFilter("id", "=", info.getId())});
            // A payment whose row is gone since it was loaded is skipped and logged, and the
            // others are still written.
            if (row == null) {
                logger.info("payment " + info.getId() + " is no longer stored, its state is not written");
                continue;
            }
            row.set("status_id", info.getStatus());
            row.set("status_name", info.getStatusName());
            row.set("status_msg", info.getStatusMsg());
            row.set("bank_status", info.getBankStatus());
            row.set("bank_msg", info.getBankMsg());
            // The current time of the system zone, turned into a Date.
            row.set("update_time", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
            rows.add(row);
            logger.info("payment " + info.getBankDetailSeqID() + " -> " + info.getStatusName() + " " + info.getBankStatus()
                    + " " + info.getBankMsg());
        }
        // All rows go in one update call, made only when at least one row was found.
        if (!rows.isEmpty()) {
            SaveServiceHelper.update(rows.toArray(new DynamicObject[0]));
        }
    }

    /** An MT940 statement: its lines, the payments they settle and its closing balances. */
    public static void updateDetailAndPayStateAndBalanceFromMT940(List<OverseaDetail> details, List<PaymentInfo> payInfos,
            List<OverseaBalance> balances) {
        // Lines are stored first, then the payments they settle. The repository is called only
        // when the statement gave balances.
        saveDetails(details);
        updatePayInfos(payInfos);
        if (!balances.isEmpty()) {
            balanceRepository().updateBalanceMt940(balances);
        }
    }

    /**
     * An MT942 intraday report: its lines and the payments they settle. The report states no balance
     * of its own when the handler gives none: the account's balance then becomes its latest stored
     * balance moved by the lines this report adds (credits in, debits out).
     */
    public static void updateDetailAndPayStateAndBalanceFromMT942(List<OverseaDetail> details, List<PaymentInfo> payInfos,
            List<OverseaBalance> balances) {
        // Only the lines this call stored count below, so a report read again adds nothing to the
        // balance.
        List<OverseaDetail> added = saveDetails(details);
        updatePayInfos(payInfos);
        List<OverseaBalance> all = new ArrayList<>(balances);
        Map<String, List<OverseaDetail>> byAccount = new LinkedHashMap<>();
        for (OverseaDetail detail : added) {
            // Groups the new lines by account and currency. The newline only separates the two
            // parts of the key, and LinkedHashMap keeps the order in which accounts first appear.
            byAccount.computeIfAbsent(detail.getNumber() + "\n" + detail.getCurrency(), k -> new ArrayList<>()).add(detail);
        }
        for (List<OverseaDetail> lines : byAccount.values()) {
            OverseaDetail first = lines.get(0);
            // A balance the handler gave for the same account and currency wins over one derived
            // from the lines.
            boolean given = balances.stream().anyMatch(b -> first.getNumber().equals(b.getNumber())
                    && first.getCurrency().equals(b.getCurrency()));
            if (!given) {
                OverseaBalance moved = movedBalance(first, lines);
                if (moved != null) {
                    all.add(moved);
                }
            }
        }
        // Given and derived balances are written together, and nothing is written when both lists
        // are empty.
        if (!all.isEmpty()) {
            balanceRepository().updateBalanceMt942(all);
        }
    }

    /**
     * Derives the balance after one account's MT942 lines from its latest stored balance. Example:
     * a stored current balance of 1000.00 with no available balance, and lines CREDIT 200.00 and
     * DEBIT 50.00, give a net of 150.00, so current and available both become 1150.00.
     */
    private static OverseaBalance movedBalance(OverseaDetail first, List<OverseaDetail> lines) {
        EBContext context = EBContext.getContext();
        OverseaBalance last = balanceRepository().getLastestBalance(first.getNumber(), context.getCustomID(),
                context.getBankVersionID(), first.getCurrency());
        // Without a stored current balance there is nothing to move, so this account gets no
        // balance from the report.
        if (last == null || last.getCurrentBalance() == null) {
            logger.info("no earlier balance of " + first.getNumber() + " " + first.getCurrency() + ": none derived from MT942");
            return null;
        }
        BigDecimal net = BigDecimal.ZERO;
        LocalDate date = first.getTxDate();
        for (OverseaDetail line : lines) {
            // Only DEBIT subtracts; CREDIT or any other flag adds.
            net = "DEBIT".equals(line.getCordFlag()) ? net.subtract(line.getTxAmt()) : net.add(line.getTxAmt());
            // The balance is dated by the latest line date, starting from the first line's date.
            date = line.getTxDate().isAfter(date) ? line.getTxDate() : date;
        }
        OverseaBalance balance = new OverseaBalance();
        balance.setNumber(first.getNumber());
        balance.setName(last.getName());
        balance.setCustomId(context.getCustomID());
        balance.setBankName(first.getPayBankName());
        balance.setBankVersion(context.getBankVersionID());
        balance.setCurrency(first.getCurrency());
        balance.setBalanceDate(date.atStartOfDay());
        balance.setCurrentBalance(last.getCurrentBalance().add(net));
        // A missing available balance starts from the stored current balance.
        balance.setAvailableBalance((last.getAvailableBalance() == null ? last.getCurrentBalance() : last.getAvailableBalance()).add(net));
        // When the stored balance is from an earlier day than the lines, its current balance
        // becomes the previous day's balance; otherwise its own previous-day balance carries over.
        // Example: stored 1000.00 dated the 3rd with lines on the 4th gives a last-day balance of
        // 1000.00.
        balance.setLastDayBalance(last.getBalanceDate().toLocalDate().isBefore(date) ? last.getCurrentBalance() : last.getLastDayBalance());
        balance.setUpdateSource("MT942:" + first.getDetailFileName());
        return balance;
    }

    /** Saves the lines not stored yet (same customer, account and detail_no) and returns them. */
    public static List<OverseaDetail> saveDetails(List<OverseaDetail> details) {
        List<OverseaDetail> added = new ArrayList<>();
        List<DynamicObject> rows = new ArrayList<>();
        for (OverseaDetail detail : details) {
            // A line with no customer takes the context's, both for the duplicate check and for
            // the stored row.
            String customId = StringUtils.isEmpty(detail.getCustomId()) ? EBContext.getContext().getCustomID() : detail.getCustomId();
            QFilter[] same = {new QFilter("custom_id", "=", customId), new QFilter("number", "=", detail.getNumber()),
                    new QFilter("detail_no", "=", detail.getDetail_no())};
            // A line is skipped when a row with that customer, account and detail_no is already
            // stored, or when this call already took a line with that account and detail_no, so
            // the first of two such lines wins.
            if (BusinessDataServiceHelper.loadSingle(DETAIL_ENTITY, "id", same) != null
                    || added.stream().anyMatch(d -> d.getDetail_no().equals(detail.getDetail_no()) && d.getNumber().equals(detail.getNumber()))) {
                continue;
            }
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(DETAIL_ENTITY);
            row.set("detail_no", detail.getDetail_no());
            row.set("custom_id", customId);
            row.set("number", detail.getNumber());
            row.set("currency", detail.getCurrency());
            // A null date is stored as null, as is a null create time below.
            row.set("tx_date", detail.getTxDate() == null ? null : toDate(detail.getTxDate()));
            row.set("trans_type", detail.getTransType());
            row.set("cord_flag", detail.getCordFlag());
            row.set("tx_amt", detail.getTxAmt());
            row.set("explanation", detail.getExplanation());
            row.set("benefit_acc_no", detail.getBenefitAccNo());
            row.set("benefit_acc_name", detail.getBenefitAccName());
            row.set("benefit_bank_name", detail.getBenefitBankName());
            row.set("pay_bank_name", detail.getPayBankName());
            row.set("pay_bank_version", detail.getPayBankVersion());
            row.set("detail_file_name", detail.getDetailFileName());
            row.set("createtime", detail.getCreatetime() == null ? null
                    : Date.from(detail.getCreatetime().atZone(ZoneId.systemDefault()).toInstant()));
            row.set("ext_field1", detail.getExtField1());
            rows.add(row);
            added.add(detail);
        }
        if (!rows.isEmpty()) {
            // All new rows go in one save call.
            SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        }
        // Returned in input order, without the skipped lines.
        return added;
    }

    /** The stored lines of the account and currency whose date falls in the range (both ends in), oldest first. */
    public static List<OverseaDetail> getDetails(String customId, String accNo, String currency, LocalDate start, LocalDate end) {
        // Both bounds are midnight in the system zone, as stored dates are, so lines on the end
        // day are included.
        QFilter[] filters = {new QFilter("custom_id", "=", customId), new QFilter("number", "=", accNo),
                new QFilter("currency", "=", currency), new QFilter("tx_date", ">=", toDate(start)),
                new QFilter("tx_date", "<=", toDate(end))};
        List<OverseaDetail> list = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(DETAIL_ENTITY, DETAIL_PROPERTIES, filters)) {
            OverseaDetail detail = new OverseaDetail();
            detail.setId(row.getLong("id"));
            detail.setDetail_no(row.getString("detail_no"));
            detail.setCustomId(row.getString("custom_id"));
            detail.setNumber(row.getString("number"));
            detail.setCurrency(row.getString("currency"));
            // Read back in the system zone the date was stored in.
            detail.setTxDate(row.getDate("tx_date").toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
            detail.setTransType(row.getString("trans_type"));
            detail.setCordFlag(row.getString("cord_flag"));
            detail.setTxAmt(row.getBigDecimal("tx_amt"));
            detail.setExplanation(row.getString("explanation"));
            detail.setBenefitAccNo(row.getString("benefit_acc_no"));
            detail.setBenefitAccName(row.getString("benefit_acc_name"));
            detail.setBenefitBankName(row.getString("benefit_bank_name"));
            detail.setPayBankName(row.getString("pay_bank_name"));
            detail.setPayBankVersion(row.getString("pay_bank_version"));
            detail.setDetailFileName(row.getString("detail_file_name"));
            detail.setExtField1(row.getString("ext_field1"));
            list.add(detail);
        }
        // Oldest date first; lines of the same day are ordered by id.
        list.sort((a, b) -> a.getTxDate().compareTo(b.getTxDate()) != 0 ? a.getTxDate().compareTo(b.getTxDate())
                : Long.compare(a.getId(), b.getId()));
        return list;
    }

    private static Date toDate(LocalDate date) {
        // Midnight at the start of that day in the system zone. saveDetails and getDetails both
        // use it, so stored and queried dates line up.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Looked up from the Spring context on each call.
     */
    static OverseaBalanceRepository balanceRepository() {
        return SpringContextUtil.getBean(OverseaBalanceRepository.class);
    }
}
