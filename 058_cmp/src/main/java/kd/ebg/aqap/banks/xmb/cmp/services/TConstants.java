package kd.ebg.aqap.banks.xmb.cmp.services;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared codes for this bank's services; success is "0_0000" and each TR_CODE_ value selects one
 * request type in the packed message.
 */
public class TConstants {
    //返回成功标志
    public final static String RET_CODE_SUCCESS = "0_0000";

    /** 交易码 */
    public final static String TFRTYPE_CODE_DIRECT = "1";//实时

    public final static String URGENT_CODE_REALTIME = "1";//实时

    public final static String BANKFLAG_CODE_SELF = "1";

    public final static String BOOLEAN_CODE_TRUE = "1";//是

    /** 银行请求码 */
    //余额查询 -- 实时
    public final static String TR_CODE_BALANCE = "01603020101A0008";
    //交易明细查询
    public final static String TR_CODE_DETAIL = "01603020101A0007";

    //行内转账(单笔) -- 实时
    public final static String TR_CODE_INTRAPAY = "01603020104B0210";
    //行间转账(单笔) -- 实时
    public final static String TR_CODE_INTERPAY = "01603020104B0211";
    //转账查询(单笔)
    public final static String TR_CODE_PAYQUERY = "01603020104A0239";

    //调拨(归集、下拨)
    public final static String TR_CODE_ALLOCATION = "01603040204B3001";

    //工资发放 -- 实时
    public final static String TR_CODE_SALARY = "01603020104B0214";
    //工资发放查询
    public final static String TR_CODE_SALARYQUERY = "01603020104A0217";


    //USD(美元)  EUR(欧元)   JPY(日元)  AUD(澳元)  HKD(港元)  GBP(英镑)  CAD(加元)  SGD(新加坡元)

    public final static Map<String, String> currencyMap = new HashMap<String, String>();

    static {
        // Maps each BBxx key to a two-digit bank currency code. A key not listed here gets null
        // from get, so a new currency needs its own entry.
        currencyMap.put("BB01", "01");
        currencyMap.put("BB02", "14");//港元  HKD
        currencyMap.put("BB03", "13");//欧元  EUR
        currencyMap.put("BB04", "38");//新加坡元  SGD
        currencyMap.put("BB05", "27");//日元  JPY
        currencyMap.put("BB06", "15");//英镑  GBP
        currencyMap.put("BB07", "28");//加元  CAD
        currencyMap.put("BB08", "29");//澳大利亚元   AUD

    }

}
