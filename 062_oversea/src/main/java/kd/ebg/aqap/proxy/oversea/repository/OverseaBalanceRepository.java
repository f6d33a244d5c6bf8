/*
 * Reads and writes rows of the aqap_oversea_balance entity for overseas accounts, matched by
 * tenant, bank version, account number and currency. The two readers query through
 * QueryServiceHelper and map the first matching row to an OverseaBalance with
 * transferOverseaBalance, returning null when nothing matches. The two writers differ only in the
 * time of day they stamp on each balance. Both pass that time to updateOrInsertCurBalance, which
 * loads the enabled row for that calendar day and updates it, or builds a new row through
 * packBalanceInfo when none exists. Repeated writes for the same account and day therefore update
 * the existing enabled row rather than add another.
 */
package kd.ebg.aqap.proxy.oversea.repository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.proxy.oversea.entity.OverseaBalance;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

@Component
public class OverseaBalanceRepository {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaBalanceRepository.class);
    /**
     * Entity name used by every query here and by newDynamicObject when a row is created.
     */
    private String OVERSEA_BALANCE_ENTITY = "aqap_oversea_balance";

    /**
     * Column list selected by both readers and loaded by updateOrInsertCurBalance before it
     * updates a row.
     */
    private String SELECT_ALL_PROPERTIES = "id,number,name,status,creator,enable,custom_id,bank_name,bank_version,"
            + "currency,update_source,balance_date,current_balance,available_balance,"
            + "last_day_balance,frozen_balance,ext_system_field,ext_biz_field,ext_config_field,"
            + "ext_field1,ext_field2,ext_field3,ext_field4";

    /**
     * 获取余额日期最新的一条余额
     */
    public OverseaBalance getLastestBalance(String accNo, String customId, String bankVersion, String currency) {
        LocalDateTime now = LocalDateTime.now();
        now.minusDays(7);
        // The filter matches every date for the account, and the descending balance_date order
        // makes the first row the newest. For example, rows at day D 23:59:59 and day D+1 10:00:00
        // return the D+1 row.
        QFilter filter = QFilter.of("number = ? and custom_id = ? and bank_version = ? and currency = ?",
                new Object[] {accNo, customId, bankVersion, currency});

        String orderBy = "balance_date desc";

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(OVERSEA_BALANCE_ENTITY,
                SELECT_ALL_PROPERTIES, filter.toArray(), orderBy);

        if (dynamicObjects == null || dynamicObjects.isEmpty()) {
            return null;
        }
        DynamicObject dynamicObject = dynamicObjects.get(0);
        return transferOverseaBalance(dynamicObject);
    }

    /**
     * 根据指定日期查找余额
     */
    public OverseaBalance getBalanceByDate(String accNo, String customId, String bankVersion, String currency,
                                           LocalDate balanceDate) {
        // The window runs from 00:00:00 to 23:59:59 inclusive. It contains both stamps the writers
        // use: the intraday clock time from updateBalanceMt942 and the 23:59:59 from
        // updateBalanceMt940.
        LocalDateTime start = balanceDate.atStartOfDay();
        LocalDateTime end = balanceDate.atTime(23, 59, 59);
        QFilter filter = QFilter
                .of("number = ? and custom_id = ? and bank_version = ? and currency = ? "
                                + "and balance_date>= ? and balance_date<=?",
                        new Object[] {accNo, customId, bankVersion, currency, start, end});
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(OVERSEA_BALANCE_ENTITY,
                SELECT_ALL_PROPERTIES, filter.toArray());
        if (dynamicObjects == null || dynamicObjects.isEmpty()) {
            return null;
        }
        // No order is given, so when several rows fall on that day, which one comes first is left
        // to the query.
        DynamicObject dynamicObject = dynamicObjects.get(0);
        return transferOverseaBalance(dynamicObject);
    }

    /**
     * Copies each selected column into the entity by name, reading amounts as BigDecimal.
     * balance_date is read as text and parsed by DTFactoryUtil. Every name read here appears in
     * SELECT_ALL_PROPERTIES, the list both readers select.
     */
    public OverseaBalance transferOverseaBalance(DynamicObject dynamicObject) {
        OverseaBalance overseaBalance = new OverseaBalance();
        overseaBalance.setId(dynamicObject.getLong("id"));
        overseaBalance.setNumber(dynamicObject.getString("number"));
        overseaBalance.setName(dynamicObject.getString("name"));
        overseaBalance.setStatus(dynamicObject.getString("status"));
        overseaBalance.setEnable(dynamicObject.getString("enable"));
        overseaBalance.setCustomId(dynamicObject.getString("custom_id"));
        overseaBalance.setBankName(dynamicObject.getString("bank_name"));
        overseaBalance.setBankVersion(dynamicObject.getString("bank_version"));
        overseaBalance.setCurrency(dynamicObject.getString("currency"));
        overseaBalance.setUpdateSource(dynamicObject.getString("update_source"));
        overseaBalance.setBalanceDate(DTFactoryUtil.parseDateTime(dynamicObject.getString("balance_date")));
        overseaBalance.setCurrentBalance(dynamicObject.getBigDecimal("current_balance"));
        overseaBalance.setAvailableBalance(dynamicObject.getBigDecimal("available_balance"));
        overseaBalance.setLastDayBalance(dynamicObject.getBigDecimal("last_day_balance"));
        overseaBalance.setFrozenBalance(dynamicObject.getBigDecimal("frozen_balance"));
        overseaBalance.setExtSystemField(dynamicObject.getString("ext_system_field"));
        overseaBalance.setExtBizField(dynamicObject.getString("ext_biz_field"));
        overseaBalance.setExtConfigField(dynamicObject.getString("ext_config_field"));
        overseaBalance.setExtField1(dynamicObject.getString("ext_field1"));
        overseaBalance.setExtField2(dynamicObject.getString("ext_field2"));
        overseaBalance.setExtField3(dynamicObject.getString("ext_field3"));
        overseaBalance.setExtField4(dynamicObject.getString("ext_field4"));
        return overseaBalance;
    }

    // 保存前查询是否存在当天数据，无则新增
    public void updateBalanceMt942(List<OverseaBalance> balanceInfoList) {
        for (OverseaBalance balanceInfo : balanceInfoList) {
            // Keeps the balance's calendar day but replaces its time with the current clock time.
            // The yyyyMMdd and HHmmss strings are joined and parsed back as yyyyMMddHHmmss. For
            // example, a balance dated day D handled at 14:30:05 is stored as D 14:30:05.
            String date = balanceInfo.getBalanceDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HHmmss"));
            updateOrInsertCurBalance(balanceInfo, LocalDateTime.parse(date + time, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            // This logs after the write, so the date shown is the rewritten one, because
            // updateOrInsertCurBalance sets it on balanceInfo.
            logger.info("更新账号" + balanceInfo.getNumber() + "的余额信息：" + parseBalanceInfo(balanceInfo));
        }
    }

    //更新当天数据，无则新建（余额日期为账单日期，余额时间为23:59:59）
    public void updateBalanceMt940(List<OverseaBalance> balanceInfoList) {
        for (OverseaBalance balanceInfo : balanceInfoList) {
            String date = balanceInfo.getBalanceDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            // Uses the same day with the time fixed at 23:59:59, so an end-of-day statement stamps
            // the day's last second. For the same account and day, it updates the row that an
            // intraday call created.
            updateOrInsertCurBalance(balanceInfo, LocalDateTime.parse(date + "235959", DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
            logger.info("更新账号" + balanceInfo.getNumber() + "的余额信息：" + parseBalanceInfo(balanceInfo));
        }
    }

    /**
     * @param balanceDateTime 余额日期
     */
    private void updateOrInsertCurBalance(OverseaBalance balanceInfo, LocalDateTime balanceDateTime) {
        // The day window comes from the balance's own date before that date is overwritten below,
        // giving D 00:00:00 to D 23:59:59. balanceDateTime lies on the same day, so the lookup and
        // the stored stamp agree.
        LocalDateTime balanceDate = balanceInfo.getBalanceDate();
        String startStr = balanceDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "000000";
        String endStr = balanceDate.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "235959";
        LocalDateTime startTime = LocalDateTime.parse(startStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        LocalDateTime endTime = LocalDateTime.parse(endStr, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));

        //查询是否存在当天数据
        StringBuilder s = new StringBuilder(
                "custom_id=? and bank_version=? and number=? and currency=? and balance_date>=? and balance_date<=? and enable='1'");
        // Only rows with enable '1' count as the day's existing balance.
        QFilter filter = QFilter.of(s.toString(), new Object[] { balanceInfo.getCustomId(),
                balanceInfo.getBankVersion(), balanceInfo.getNumber(), balanceInfo.getCurrency(), startTime,
                endTime });
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(OVERSEA_BALANCE_ENTITY, SELECT_ALL_PROPERTIES,
                filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            // 新增
            balanceInfo.setBalanceDate(balanceDateTime);
            DynamicObject dynamicObject = packBalanceInfo(null, balanceInfo);
            SaveServiceHelper.save(new DynamicObject[] {dynamicObject});
        } else {
            // 更新
            balanceInfo.setBalanceDate(balanceDateTime);
            // When several rows match, only the first loaded row is updated.
            DynamicObject dynamicObject = dynamicObjects[0];
            packBalanceInfo(dynamicObject, balanceInfo);
            SaveServiceHelper.update(new DynamicObject[] {dynamicObject});
        }
    }

    /**
     * Writes the business fields of balanceInfo onto the given row, or onto a new
     * aqap_oversea_balance object when the row is null, and returns it. id, status and enable are
     * not set here, so an updated row keeps its stored values for them.
     */
    private DynamicObject packBalanceInfo(DynamicObject dynamicObject, OverseaBalance balanceInfo) {
        if (dynamicObject == null){
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(OVERSEA_BALANCE_ENTITY);
        }
        dynamicObject.set("number",balanceInfo.getNumber());
        dynamicObject.set("name",balanceInfo.getName());
        String customId = balanceInfo.getCustomId();
        // An empty tenant id falls back to the one in the current EBContext. This path therefore
        // relies on a context being set, as OverseaBizJob does for each login.
        if (StringUtils.isEmpty(customId)) {
            customId = EBContext.getContext().getCustomID();
        }
        dynamicObject.set("custom_id",customId);
        dynamicObject.set("bank_name",balanceInfo.getBankName());
        dynamicObject.set("bank_version",balanceInfo.getBankVersion());
        dynamicObject.set("currency",balanceInfo.getCurrency());
        // The LocalDateTime is converted to java.util.Date in the JVM's default time zone, so the
        // stored instant is that wall-clock time read in that zone.
        dynamicObject.set("balance_date", Date.from(balanceInfo.getBalanceDate().atZone(ZoneId.systemDefault()).toInstant()));
        dynamicObject.set("current_balance", balanceInfo.getCurrentBalance());
        dynamicObject.set("available_balance", balanceInfo.getAvailableBalance());
        dynamicObject.set("last_day_balance", balanceInfo.getLastDayBalance());
        dynamicObject.set("frozen_balance", balanceInfo.getFrozenBalance());
        dynamicObject.set("update_source", balanceInfo.getUpdateSource());
        dynamicObject.set("ext_system_field", balanceInfo.getExtSystemField());
        dynamicObject.set("ext_biz_field", balanceInfo.getExtBizField());
        dynamicObject.set("ext_config_field", balanceInfo.getExtConfigField());
        dynamicObject.set("ext_field1", balanceInfo.getExtField1());
        dynamicObject.set("ext_field2", balanceInfo.getExtField2());
        dynamicObject.set("ext_field3", balanceInfo.getExtField3());
        dynamicObject.set("ext_field4", balanceInfo.getExtField4());
        return dynamicObject;
    }

    /**
     * Builds the log text as comma-separated label and value pairs for account, balance, available
     * balance and balance date, wrapped in square brackets. The labels are loaded through
     * ResManager by resource key.
     */
    private static String parseBalanceInfo(OverseaBalance balanceInfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(ResManager.loadKDString("账号:", "OverseaBalanceRepository_0", "ebg-aqap-proxy", new Object[0])).append(balanceInfo.getNumber()).append(',');
        sb.append(ResManager.loadKDString("余额:", "OverseaBalanceRepository_1", "ebg-aqap-proxy", new Object[0])).append(balanceInfo.getCurrentBalance()).append(',');
        sb.append(ResManager.loadKDString("可用余额:", "OverseaBalanceRepository_2", "ebg-aqap-proxy", new Object[0])).append(balanceInfo.getAvailableBalance()).append(',');
        sb.append(ResManager.loadKDString("余额日期:", "OverseaBalanceRepository_3", "ebg-aqap-proxy", new Object[0])).append(balanceInfo.getBalanceDate());
        String msg = sb.toString();
        return "[" + msg + "]";
    }
}
