/*
 * Collects the string constants of the BSZ_DC channel: header field names and return codes, the
 * two-digit transaction status codes with their multilingual display texts in STATUS_MAP, and the
 * key names used in request and response bodies. The constants are plain literals read by other
 * classes. Only STATUS_MAP does work at class initialization, where it resolves each display text
 * through ResManager. Several keys look alike but are spelled differently, so the exact string
 * matters when reading or building a message.
 */
package kd.ebg.aqap.banks.bsz.dc.constants;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * @Title: BSZConstants
 * @Description:常量类
 */
public class BSZConstants {

    public static String BANK_VERSION = "BSZ_DC";
    /**
     * Header field names; Packer.setHeader4Send fills the first five on Header4Send for every
     * outgoing request, while RET_CODE and RET_MSG name fields that come back in the reply.
     */
    public static final String CONSUMER_SEQ_NO = "CONSUMER_SEQ_NO"; //全局流水号
    public static final String HOST_NO = "HOST_NO"; //交易渠道
    public static final String TRAN_DATE = "TRAN_DATE"; //交易日期
    public static final String TRAN_TIMESTAMP = "TRAN_TIMESTAMP"; //交易时间
    public static final String SERVICE_CODE = "SERVICE_CODE";//交易码
    public static final String RET_CODE = "RET_CODE"; //返回码
    public static final String RET_MSG = "RET_MSG"; //成功时为success,反之为错误信息
    /**
     * Header-level return codes form a separate set from the two-digit body status codes that
     * follow; HDETAILNULL marks a query with no results, so an empty result has its own code
     * rather than sharing one with success or failure.
     */
    public static final String HSUCCESS = "000000"; //报文头交易成功状态码
    public static final String HDETAILNULL = "HDQP2001"; //报文头查询为空状态码
    /**
     * Two-digit status codes. SUCCESS and FAIL are final states, while the three PRO codes all
     * mean the bank is still processing and differ only in the reason, so an item carrying one of
     * them has no final outcome yet.
     */
    public static final String SUCCESS = "90"; //成功
    public static final String FAIL = "91"; //失败
    public static final String PRO1 = "96";//银行处理中（成功发送核心）
    public static final String PRO2 = "99";//银行处理中（与核心通信异常，待查证)
    public static final String PRO3 = "00";//银行处理中（待后台跑批)
    /**
     * Maps each two-digit status code to a MultiLangEnumBridge. The text comes from
     * ResManager.loadKDString with a default Chinese string, a resource key from BSZConstants_0 to
     * BSZConstants_5 and this module's project name, and the same key and project are also passed
     * to the bridge. The map is filled once by the instance initializer of an anonymous HashMap
     * subclass; get on any code not listed here returns null.
     */
    public static final Map<String, MultiLangEnumBridge> STATUS_MAP = new HashMap<String, MultiLangEnumBridge>() {
        {
            put(BSZConstants.SUCCESS, new MultiLangEnumBridge(ResManager.loadKDString("成功", "BSZConstants_0", "ebg-aqap-banks-bsz-dc", new Object[0]), "BSZConstants_0", "ebg-aqap-banks-bsz-dc"));
            put(BSZConstants.FAIL, new MultiLangEnumBridge(ResManager.loadKDString("失败", "BSZConstants_1", "ebg-aqap-banks-bsz-dc", new Object[0]), "BSZConstants_1", "ebg-aqap-banks-bsz-dc"));
            // Partial success is mapped only through its literal "95"; no named constant exists
            // for it.
            put("95", new MultiLangEnumBridge(ResManager.loadKDString("部分成功", "BSZConstants_2", "ebg-aqap-banks-bsz-dc", new Object[0]), "BSZConstants_2", "ebg-aqap-banks-bsz-dc"));
            put(BSZConstants.PRO1, new MultiLangEnumBridge(ResManager.loadKDString("银行处理中(成功发送核心)", "BSZConstants_3", "ebg-aqap-banks-bsz-dc", new Object[0]), "BSZConstants_3", "ebg-aqap-banks-bsz-dc"));
            put(BSZConstants.PRO2, new MultiLangEnumBridge(ResManager.loadKDString("银行处理中(与核心通信异常 待查证)", "BSZConstants_4", "ebg-aqap-banks-bsz-dc", new Object[0]), "BSZConstants_4", "ebg-aqap-banks-bsz-dc"));
            put(BSZConstants.PRO3, new MultiLangEnumBridge(ResManager.loadKDString("银行处理中(待后台跑批)", "BSZConstants_5", "ebg-aqap-banks-bsz-dc", new Object[0]), "BSZConstants_5", "ebg-aqap-banks-bsz-dc"));
        }
    };
    //响应body key
    public static final String PAYER_ACCT_NO = "PAYER_ACCT_NO"; //付款人账号
    /**
     * Body keys for a single transfer: payer, payee, their opening branches, currency, amount and
     * purpose texts.
     */
    public static final String PAYER_NAME = "PAYER_NAME"; //付款人名称
    public static final String PAYER_OPEN_BRANCH_ID = "PAYER_OPEN_BRANCH_ID";//PAYER_OPEN_BRANCH_ID(付款人开户行短号)
    public static final String PAYER_OPEN_BRANCH_NAME = "PAYER_OPEN_BRANCH_NAME";//PAYER_OPEN_BRANCH_NAME(付款人开户行名)
    public static final String PAYEE_OPEN_BRANCH_ID = "PAYEE_OPEN_BRANCH_ID";//PAYEE_OPEN_BRANCH_ID(收款人开户行短号)
    public static final String PAYEE_OPEN_BRANCH_NAME = "PAYEE_OPEN_BRANCH_NAME";//PAYEE_OPEN_BRANCH_NAME (收款人开户行名)
    public static final String PAYEE_ACCT_NO = "PAYEE_ACCT_NO";//收款人账号
    public static final String PAYEE_NAME = "PAYEE_NAME";//收款人名称
    public static final String CCY = "CCY";//币种
    public static final String PAYEE_ACCT_TYPE = "PAYEE_ACCT_TYPE";//收款人账号类别  收款人账号类别：0-单位账号 1-个人账号  2-他行单位 3-他行个人
    public static final String TRAN_TYPE = "TRAN_TYPE";//交易类型 DRC:转账（无提现） CH:农商行实时转账 VC:垫资 CC：资金归集
    public static final String TRAN_AMT = "TRAN_AMT";//交易金额
    public static final String USAGE = "USAGE";//用途
    public static final String POSTSCRIPT = "POSTSCRIPT";//附言
    /**
     * RET_STATE uses single-digit states, a different code set from the two-digit keys of
     * STATUS_MAP, so get on one of its values, such as "0", returns null there.
     */
    public static final String RET_STATE = "RET_STATE";//返回状态  0成功 1失败 2银行处理中，成功发送核心 3银行处理中，与核心通信异常 待查证 4等待银行后台跑批
    public static final String ORDER_FLOWNO = "ORDER_FLOWNO";//订单流水号
    public static final String CSTNO = "CSTNO";//客户号
    public static final String TOTALAMT = "TOTALAMT";//总额
    public static final String TOTALNUM = "TOTALNUM";//总笔数
    public static final String ACCT_ARRAY = "ACCT_ARRAY";//账号数组
    //账号数组于其对应的key
    public static final String ORDERFLOW_NO = "ORDERFLOW_NO";//订单流水号
    /**
     * ORDERFLOW_NO on the line above and ORDER_FLOWNO differ only in where the underscore falls;
     * they are separate keys, and looking up one in a message that uses the other finds nothing.
     */
    public static final String RESULT_ARRAY = "RESULT_ARRAY";//返回交易状态清单结果
    public static final String ORDER_STATE = "ORDER_STATE";//返回状态
    /**
     * RET_MESSAGE is a body key, distinct from the header's RET_MSG.
     */
    public static final String RET_MESSAGE = "RET_MESSAGE";//返回信息
    public static final String BATCH_NO = "BATCH_NO";//批量流水号
    public static final String CLIENT_ACCT_NO = "CLIENT_ACCT_NO";//客户账号
    public static final String ACCT_SERIAL_NO = "ACCT_SERIAL_NO";//账号序号
    public static final String CA_TT_FLAG = "CA_TT_FLAG";//七天通知存款标志
    public static final String TODAY_AVAIL_AMT = "TODAY_AVAIL_AMT";//当前可用余额
    public static final String PRESENT_BALANCE = "PRESENT_BALANCE";//即时余额
    public static final String BATCH_TOTAL_CNT = "BATCH_TOTAL_CNT";//批量总笔数
    public static final String BATCH_TOTAL_AMT = "BATCH_TOTAL_AMT";//批量总金额
    public static final String BUSS_TYPE = "BUSS_TYPE";//业务种类
    public static final String TRAN_FLOWNO = "TRAN_FLOWNO";//交易流水号
    /**
     * Paging keys; together with TOTAL_ROW_COUNT further down they give the page count, e.g. 45
     * rows at 20 per page need 3 pages.
     */
    public static final String CURRENT_PAGE = "CURRENT_PAGE";//当前页码
    public static final String PAGE_ROW_COUNT = "PAGE_ROW_COUNT";//每页行数
    //TRANSFERINFO_ARRAY key
    public static final String TRANSFERINFO_ARRAY = "TRANSFERINFO_ARRAY";//转账手续信息数组
    /**
     * Entries of TRANSFERINFO_ARRAY use these keys for submit time, both accounts, payee name and
     * amount.
     */
    public static final String SUBMIT_TIME = "SUBMIT_TIME";//提交时间
    public static final String PAY_ACCOUNT = "PAY_ACCOUNT";//付款账户
    public static final String REC_ACCOUNT = "REC_ACCOUNT";//收款人账号
    public static final String REC_ACCOUNTNAME = "REC_ACCOUNTNAME";//收款人户名
    public static final String PAY_AMOUNT = "PAY_AMOUNT";//付款金额
    //transferinfoList key
    public static final String OLD_ORDER_FLOWNO = "OLD_ORDER_FLOWNO";//原交易流水号
    public static final String FAIL_REASON = "FAIL_REASON";//失败原因
    public static final String TOTAL_ROW_COUNT = "TOTAL_ROW_COUNT";//总行数
    public static final String BATCHDETAIL_ARRAY = "BATCHDETAIL_ARRAY";//批量明细清单
    //BATCHDETAIL_ARRAY key
    public static final String ORDER_SUBMITTIME = "ORDER_SUBMITTIME";//订单提交时间
    public static final String BSNCODE = "BSNCODE";//appHeader相应值
    public static final String TRANSFER_TYPE = "TRANSFER_TYPE";//转账类型
    public static final String CHARGE_AMT = "CHARGE_AMT";//手续费
    /**
     * TOTAL_NUM and TOTALNUM both stand for a total count but are different strings; use whichever
     * the message in hand carries.
     */
    public static final String TOTAL_NUM = "TOTAL_NUM";//总笔数
    public static final String BATCH_TYPE = "BATCH_TYPE";//业务类型
    public static final String TOTALCHARGE_AMT = "TOTALCHARGE_AMT";//手续费总金额
    public static final String ACCT_NO = "ACCT_NO";//账户
    public static final String START_DATE = "START_DATE";//开始日期
    public static final String END_DATE = "END_DATE";//结束日期
    public static final String CNT = "CNT";//条数
    public static final String SORT_MODE = "SORT_MODE";//排序方式
    public static final String ORI_TRAN_DATE = "ORI_TRAN_DATE";//原交易日期
    public static final String MACHINE_TIME = "MACHINE_TIME";//机器交易时间
    public static final String OCCUR_AMT = "OCCUR_AMT";//发生额
    public static final String DR_CR_FLAG = "DR_CR_FLAG";//借贷标志
    public static final String BALANCE = "BALANCE";//账户余额
    public static final String COUNTER_ACCT_NO = "COUNTER_ACCT_NO";//对方账号
    public static final String REMARK = "REMARK";//备注
    public static final String REMARK_CODE_NAME = "REMARK_CODE_NAME";//备注代码名称
    public static final String COUNTER_ACCT_NAME = "COUNTER_ACCT_NAME";//对方户名
    public static final String COUNTER_BRANCH_NAME = "COUNTER_BRANCH_NAME";//对方机构名称
    public static final String LOG_NO = "LOG_NO";//日志号
    public static final String LOG_SEQ_NO = "LOG_SEQ_NO";//日志序号
    public static final String TRAN_LIST_ARRAY = "TRAN_LIST_ARRAY";//交易清单数组
    /**
     * FLOW_NO and ORG_LOW_NO are separate keys; TRAN_CODE is a body key, distinct from the
     * header's SERVICE_CODE, even though both carry a transaction code.
     */
    public static final String FLOW_NO = "FLOW_NO";//流水号
    public static final String ORG_LOW_NO = "ORG_LOW_NO";//原流水号
    public static final String TRAN_CODE = "TRAN_CODE";//交易码
}
