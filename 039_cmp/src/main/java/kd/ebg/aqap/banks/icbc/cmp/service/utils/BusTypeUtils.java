package kd.ebg.aqap.banks.icbc.cmp.service.utils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The uses an ICBC individual payment (PAYPER, PAYPERCOL) may carry, each with the bank's
 * business kind: salary-like uses are paid as payroll (kind 1), the others as reimbursement
 * (kind 2), so that the bank sums each kind into one detail a day.
 */
public class BusTypeUtils {

    public static final String BUS_TYPE_SALARY = "1";
    public static final String BUS_TYPE_REIMBURSE = "2";

    /** Use text -> business kind. */
    public static final Map<String, String> busTypeMap;

    static {
        Map<String, String> map = new LinkedHashMap<>(16);
        map.put("工资", BUS_TYPE_SALARY);
        map.put("奖金", BUS_TYPE_SALARY);
        map.put("津贴", BUS_TYPE_SALARY);
        map.put("补贴", BUS_TYPE_SALARY);
        map.put("福利", BUS_TYPE_SALARY);
        map.put("劳务费", BUS_TYPE_SALARY);
        map.put("报销", BUS_TYPE_REIMBURSE);
        map.put("差旅费", BUS_TYPE_REIMBURSE);
        map.put("办公费", BUS_TYPE_REIMBURSE);
        map.put("其他", BUS_TYPE_REIMBURSE);
        busTypeMap = Collections.unmodifiableMap(map);
    }

    private static final BusTypeUtils INSTANCE = new BusTypeUtils();

    public static BusTypeUtils getInstance() {
        return INSTANCE;
    }

    private BusTypeUtils() {
    }

    /**
     * The business kind of a use; an unknown use is paid as reimbursement.
     */
    public String getBusType(String use) {
        String type = use == null ? null : busTypeMap.get(use.trim());
        return type == null ? BUS_TYPE_REIMBURSE : type;
    }
}
