/*
 * Keeps the simulator's bank accounts in an in-memory map, loaded once from a single ebg_simulator
 * row and written back to it as a JSON array. fetchDetail triggers the lazy load and returns the
 * account map. tx locks payment amounts on the payer at submit time and moves them from payer to
 * payee at query time, and update persists the map. tx, balanceOf and update are synchronized on
 * the class, so their reads and writes of the map do not interleave. queryPayments separately
 * loads stored payment records by filter.
 */
package kd.ebg.aqap.banks.simulator.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.transform.PaymentTransFormer;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Extends Constants to use KEYS, defaultBal and the Account and BalPair types referenced below.
 */
public class QueryUtil extends Constants {
    /**
     * Columns of the ebg_simulator row; content_tag holds the JSON array of accounts.
     */
    static final String SELECT_PROPERTIES
            = "id,key,content_tag,ext";
    static final String ENTITY_NAME = "ebg_simulator";

    /***
     * 根据filter查询付款信息
     * @param filter 实际查询条件
     * @return List<PaymentInfo> 付款信息列表
     */
    public static List<PaymentInfo> queryPayments(QFilter filter) {
        List<PaymentInfo> paymentInfos = new ArrayList<>(8);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper
                .load("aqap_bd_paymentinfo",
                        "id,custom_id,version,bank_login_id,ebg_id,bank_version_id,biz_type,sub_biz_type,impl_class_name,"
                                + "query_impl_class_name,package_key,total_count,total_amount,batch_seq_id,detail_seq_id,detail_biz_no,insert_batch_seq,insert_time,request_seq,"
                                + "request_time,update_time,update_batch_seq,update_operation,verify_field,amount,currency,use_code,use_cn,explanation,same_bank,same_city,urgent,individual,"
                                + "force,merge,fee_type,booking_time,emails,mobiles,acc_no,acc_name,bank_name,bank_address,area_code,acc_dept,acc_country,acc_province,acc_city,"
                                + "third_acc_no,third_acc_name,third_bank_name,third_bank_address,third_area_code,third_acc_dept,income_acc_no,income_acc_name,income_bank_name,"
                                + "income_bank_address,income_area_code,income_acc_dept,income_swift_code,income_cnaps,income_country,income_province,income_city,status_id,status_name,"
                                + "status_msg,bank_status,bank_msg,error_msg,error_stack,back_status,back_status_msg,back_bank_status,back_bank_msg,back_error_msg,back_error_stack,"
                                + "package_time,bank_batch_seq_id,bank_detail_seq_id,bank_serial_no,last_submit_time,last_submit_request_req,submit_count,submit_success_time,last_sync_time,"
                                + "last_sync_request_req,sync_count,pay_finish_date,to_give_up,payer_fee_type,payer_fee_acc_no,payer_fee_currency,exchange_rate,actual_amount,payee_bank_code,"
                                + "transaction_remarks,proxy_acc_no,proxy_acc_name,proxy_bank_country,proxy_bank_area,proxy_bank_swift_code,proxy_bank_name,proxy_bank_address,"
                                + "proxy_fee_type,proxy_fee_currency,pay_currency,ex_contract,bochk_message_bank,bbc_code_words,bank_ref_id,to_ground,iso_currency_code,"
                                + "iso_currency_name,clearing_code,clearing_branch_code,clearing_branch_sub_code,delivery_method,cheque_type,payment_method,service_level,"
                                + "trans_up,linkpay_type,relative_id,linkpay_detail_seq_id,reason,operator,reversed1,reversed2,reversed3,reversed4,reversed_biz_field,reversed_sys_field,income_branch_no,income_branch_name",
                        filter.toArray());
        // Each loaded record becomes one PaymentInfo, and an empty result gives an empty list.
        for (DynamicObject dynamicObject : dynamicObjects) {
            PaymentInfo paymentInfo = PaymentTransFormer.getInstance().packPaymentInfo(dynamicObject);
            paymentInfos.add(paymentInfo);
        }
        return paymentInfos;
    }

    public static synchronized Account balanceOf(BankAcnt acnt) {
        // fetchDetail loads the cache on first use, so the map exists before this lookup.
        Map<String, Account> accounts = (Map<String, QueryUtil.Account>) QueryUtil.fetchDetail("Account");
        if (accounts.containsKey(acnt.getAccNo())) {
            return accounts.get(acnt.getAccNo());

        } else {
            // An unknown account is created with the default balance and a zero lock. It exists
            // only in memory until a later update() saves it.
            return addAcnt(acnt);
        }
    }

    /**
     * Used by tx for accounts seen for the first time in a payment; a null city becomes an empty
     * string. It reads buckets directly, so fetchDetail must already have run.
     */
    private static Account addAcnt(String accno, String accName, String city) {
        Account a = new Account();
        a.setAccNo(accno);
        a.setBalance(defaultBal);
        a.setCity(city == null ? "" : city);
        a.setName(accName);
        a.setLockedBalance(BigDecimal.ZERO);
        Map<String, Account> accounts = (Map<String, QueryUtil.Account>) buckets.get("Account");
        accounts.put(accno, a);
        return a;
    }

    /**
     * Same as the private overload, except that the province is used as the city. It reads buckets
     * without calling init, so fetchDetail must have run first or buckets is still null.
     */
    public static Account addAcnt(BankAcnt x) {
        Account a = new Account();
        a.setAccNo(x.getAccNo());
        a.setBalance(defaultBal);
        a.setCity(x.getProvince() == null ? "" : x.getProvince());
        a.setName(x.getAccName());
        a.setLockedBalance(BigDecimal.ZERO);
        Map<String, Account> accounts = (Map<String, QueryUtil.Account>) buckets.get("Account");
        accounts.put(x.getAccNo(), a);
        return a;
    }

    /**
     * Op "pay" (any case) reserves the amount, and any other op settles it. Available balance is
     * balance minus locked. With a balance of 1000, 300 locked and an amount of 800, only 700 is
     * available, so it throws; with an amount of 500 the lock rises to 800.
     */
    public static synchronized BalPair tx(PaymentInfo paymentInfo, String op) {
        Map<String, Account> accounts = (Map<String, QueryUtil.Account>) QueryUtil.fetchDetail("Account");
        Account payer = accounts.containsKey(paymentInfo.getAccNo()) ? accounts.get(paymentInfo.getAccNo())
                : addAcnt(paymentInfo.getAccNo(), paymentInfo.getAccName(), paymentInfo.getAccCity());
        Account payee = accounts.containsKey(paymentInfo.getIncomeAccNo()) ? accounts.get(paymentInfo.getIncomeAccNo())
                : addAcnt(paymentInfo.getIncomeAccNo(), paymentInfo.getIncomeAccName(), paymentInfo.getIncomeCity());
        // Snapshot taken so that the catch can restore all three values if the check or the save
        // fails.
        BigDecimal preBal = payer.getBalance(), payeePreBal = payee.getBalance(), preLock = payer.getLockedBalance();
        try {
            if ("pay".equalsIgnoreCase(op)) {
                if (paymentInfo.getAccNo().startsWith("QF")) {
                    PaymentInfoSysFiled.set(paymentInfo, "fail", ResManager.loadKDString("QF 付款账户，交易失败！", 
                            "QueryUtil_0","ebg-aqap-banks-simulator", new Object[0]));
                    // Only the pay path can return null; it skips both locking and saving.
                    return null;
                }
                if (paymentInfo.getIncomeAccNo().startsWith("QF")) {
                    PaymentInfoSysFiled.set(paymentInfo, "fail", ResManager.loadKDString("QF 收款账户，交易失败！", 
                            "QueryUtil_1","ebg-aqap-banks-simulator", new Object[0]));
                    return null;
                }
                // The throw happens inside the try, so it goes through the catch, which restores
                // the snapshot and wraps the exception again.
                if (preBal.subtract(preLock).compareTo(paymentInfo.getAmount()) < 0) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可用余额不足！", 
                            "QueryUtil_2","ebg-aqap-banks-simulator", new Object[0])); // 可用余额不足
                }
                BigDecimal newLock = preLock.add(paymentInfo.getAmount());
                payer.setLockedBalance(newLock);
            } else {
                // Settling takes the amount off both the balance and the lock and credits the
                // payee; no balance check is made on this path.
                BigDecimal newBal = preBal.subtract(paymentInfo.getAmount());
                BigDecimal newLock = preLock.subtract(paymentInfo.getAmount());
                BigDecimal payeeNewBal = payeePreBal.add(paymentInfo.getAmount());
                payer.setBalance(newBal);
                payer.setLockedBalance(newLock);
                payee.setBalance(payeeNewBal);
            }
            // Persists the whole account map, including any accounts created above.
            update();
        } catch (Exception e) {
            payer.setBalance(preBal);
            payer.setLockedBalance(preLock);
            payee.setBalance(payeePreBal);
            throw EBExceiptionUtil.serviceException(e);
        }
        // Returns the payer and payee balances after the change; SimQryPaymentImpl copies them
        // into system fields.
        return new BalPair(payer.getBalance(), payee.getBalance());
    }

    /**
     * Locks a whole batch against the payer of the first entry: every entry's amount adds to that
     * one account's lock, whatever its own payer number. The check below compares the available
     * balance with the first entry's total amount and throws before anything changes, so no
     * restore is needed there.
     */
    public static synchronized void tx(List<PaymentInfo> paymentInfos) {
        Map<String, Account> accounts = (Map<String, QueryUtil.Account>) QueryUtil.fetchDetail("Account");
        Account payer = accounts.containsKey(paymentInfos.get(0).getAccNo()) ? accounts.get(paymentInfos.get(0).getAccNo())
                : addAcnt(paymentInfos.get(0).getAccNo(), paymentInfos.get(0).getAccName(), paymentInfos.get(0).getAccCity());
        BigDecimal preBal = payer.getBalance(), preLock = payer.getLockedBalance();
        if (preBal.subtract(preLock).compareTo(paymentInfos.get(0).getTotalAmount()) < 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("可用余额不足！", 
                    "QueryUtil_2","ebg-aqap-banks-simulator", new Object[0])); // 可用余额不足
        }
        try {
            for (PaymentInfo paymentInfo : paymentInfos) {
                // QF entries are marked failed and skipped before the U check, so they never lock
                // anything.
                if (paymentInfo.getAccNo().startsWith("QF")) {
                    PaymentInfoSysFiled.set(paymentInfo, "fail", ResManager.loadKDString("QF 付款账户，交易失败！", 
                            "QueryUtil_0","ebg-aqap-banks-simulator", new Object[0]));
                    continue;
                }
                if (paymentInfo.getIncomeAccNo().startsWith("QF")) {
                    PaymentInfoSysFiled.set(paymentInfo, "fail", ResManager.loadKDString("QF 收款账户，交易失败！", 
                            "QueryUtil_1","ebg-aqap-banks-simulator", new Object[0]));
                    continue;
                }
                // Unknown entries lock nothing. Every other entry adds its amount to the lock and
                // saves after each entry.
                if (paymentInfo.getAccNo().startsWith("U") || paymentInfo.getIncomeAccNo().startsWith("U")) {
                    PaymentInfoSysFiled.set(paymentInfo, "unknown", ResManager.loadKDString("U 交易未知", 
                            "QueryUtil_3","ebg-aqap-banks-simulator", new Object[0]));
                } else {
                    BigDecimal newLock = payer.getLockedBalance().add(paymentInfo.getAmount());
                    payer.setLockedBalance(newLock);
                    update();
                }
            }
        } catch (Exception e) {
            // Resets the cached lock to its value before the loop, dropping every lock this call
            // added.
            payer.setLockedBalance(preLock);
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Loads the row keyed Account, or creates one, and rewrites its content_tag with the whole map
     * as JSON. An empty map returns before saving, so no row is written until an account exists.
     */
    public static synchronized void update() {
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(ENTITY_NAME, SELECT_PROPERTIES, detailFilter);
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        }
        setDynamicParamater(dynamicObject, "key", "Account");
        Map<String, Account> accounts = (Map<String, QueryUtil.Account>) QueryUtil.fetchDetail("Account");
        if (accounts.isEmpty()) {
            return;
        }
        Account[] accArray = accounts.values().toArray(new Account[]{});
        String savedVal = JSON.toJSONString(accArray);
        setDynamicParamater(dynamicObject, "content_tag", savedVal);
        SaveServiceHelper.save(dynamicObject.getDataEntityType(), new DynamicObject[]{dynamicObject});
    }


    /**
     * 上述别忽视原子性问题
     */
    static QFilter[] detailFilter = {
            new QFilter("key", "=", "Account")
    };
    /**
     * Maps each loaded key to its data. Only "Account" is filled, holding a map from account
     * number to Account. It stays null until init runs.
     */
    static ConcurrentMap<String, Object> buckets;

    /**
     * Volatile, so a thread that reads true also sees the assigned buckets. init rechecks it under
     * the class lock, so loading happens only once.
     */
    volatile static boolean isInit = false;

    private static synchronized void init() {
        if (isInit) return;
        //初始化桶
        buckets = new ConcurrentHashMap<>(KEYS.length);
        for (String key : KEYS
        ) {
            // fetch returns a one-entry map for Account and an empty map for any other key, so
            // only Account ends up in buckets.
            buckets.putAll(fetch(key));
        }
        isInit = true;
    }

    public static ConcurrentMap<String, Object> fetch(String key) {
        if (key.equalsIgnoreCase("Account")) {
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(ENTITY_NAME, SELECT_PROPERTIES, detailFilter);
            ConcurrentMap<String, Object> ret = new ConcurrentHashMap<>();
            Map<String, Account> accountMap = new HashMap<>(8);
            ret.put(key, accountMap);
            // With no stored row, the account map starts empty.
            if (dynamicObject == null) {//没有记录
                return ret;
            }
            String content = dynamicObject.getString("content_tag");
            // content_tag holds the JSON array written by update(). Accounts are keyed by account
            // number, so a later duplicate number replaces an earlier one.
            List<Account> accounts = JSON.parseArray(content, Account.class);
            for (Account account : accounts
            ) {
                accountMap.put(account.getAccNo(), account);
            }
            return ret;
        }
        return Maps.newConcurrentMap();
    }

    public static Object fetchDetail(String key) {
        init();
        // Returns null for a key that was never loaded.
        return buckets.getOrDefault(key, null);
    }

    /**
     * Empty strings are stored as a single space; all other values, including null, are set as
     * given.
     */
    public static void setDynamicParamater(DynamicObject dynamicObject, String key, Object value) {
        if (value instanceof String) {
            if (StringUtils.isEmpty((String) value)) {
                value = " ";
            }
        } else if (value instanceof Integer) {
            if (value == null) {
                value = 0;
            }

        }
        dynamicObject.set(key, value);
    }
}
