/*
 * Helper routines for this bank's responses and payments. They check response codes and extract
 * the plaintext through BSZJSONRequest, and match PaymentInfo records to serial numbers. They also
 * sum amounts, turn null text into blanks, and parse balances and date-times. The methods keep no
 * state beyond a shared logger and constants. getRecvMsg calls getDataFromRspHeader to read the
 * error text from the JSON "header" object.
 */
package kd.ebg.aqap.banks.bsz.dc.utils;

import com.bsz.becp.signature.BSZJSONRequest;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import net.sf.json.JSONObject;

public class Utils {

    public static EBGLogger logger = EBGLogger.getInstance().getLogger(Utils.class);

    private static final String RET_MSG = "RET_MSG";
    //查询结果为空错误代码
    private static final String DETAIL_NOT_FOUND_CODE = "HDQP2001";

    private final static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    //long转十六进制字符串
    private static String toHexString(long x) {
        // Builds the digits from least significant up, inserting each at the front. For example,
        // 300 gives 'c' (300&0xf=12), then '2' (18&0xf), then '1', so the result is "12c". Zero or
        // a negative value skips the loop and returns "".
        StringBuffer sb = new StringBuffer();
        while (x > 0) {
            char c = hexDigits[(int) (x & 0xf)];
            sb.insert(0, c);
            x = x >>> 4;
        }
        return new String(sb);
    }

    //校验返回码并取出明文数据，失败时抛出异常
    public static String getRecvMsg(String responseMsg)   throws Exception {
        BSZJSONRequest reponseJson = new BSZJSONRequest();

        // "0" and "000000" both count as success and fall through to return the plaintext.
        String retCode = reponseJson.getErrorCode(responseMsg);
        if (!"0".equals(retCode) && !"000000".equals(retCode)) {
            // A detail-not-found code returns the plaintext like a success instead of throwing.
            if(DETAIL_NOT_FOUND_CODE.equals(retCode)){
                return reponseJson.getPlainData(responseMsg);
            }
            // For every other code, RET_MSG is read from the response header, logged with the
            // code, and thrown as a service exception.
            String retMsg = getDataFromRspHeader(responseMsg, RET_MSG);
            retMsg = String.format(ResManager.loadKDString("银行返回的RET_CODE为%1$s,RET_MSG为%2$s","Utils_0","ebg-aqap-banks-bsz-dc",new Object[0]), retCode, retMsg);
            logger.error("返回错误信息："+retMsg);
            throw EBExceiptionUtil.serviceException(retMsg);
        }
        return reponseJson.getPlainData(responseMsg);
    }

    //根据订单流水号选择出对应PaymentInfo对象
    public static PaymentInfo selectPaymentrInfoFromOFN(List<PaymentInfo> infos, String orderFlowNo) {
        // Matches by substring: the first info, in list order, whose CONSUMER_SEQ_NO field occurs
        // inside orderFlowNo is returned. If none matches, the result is null.
        for (PaymentInfo info : infos) {
            if (orderFlowNo.contains(PaymentInfoSysFiled.get(info, "CONSUMER_SEQ_NO"))) {
                return info;
            }
        }
        return null;
    }

    //根据明细业务编号选择对应的PaymentInfo
    public static PaymentInfo selectPaymentrInfoFromBatch(List<PaymentInfo> infos, String orderFlowNo) {
        for (PaymentInfo info : infos) {
            // Exact comparison through Objects.equals, so a null orderFlowNo matches an info whose
            // detail business number is also null. Returns the first match, or null.
            if (Objects.equals(orderFlowNo, info.getDetailBizNo())) {
                return info;
            }
        }
        return null;
    }

    //检查是否选择使用连拼
    public static String getBankBatchSeqId(PaymentInfo info)   throws Exception
    {
        // With the KD-flag option on, setKdFlagIDByBankDetailSeqID runs on the info before the
        // detail sequence ID is read. The result then joins that ID with the explanation instead
        // of using the batch sequence ID.
        if (BankBusinessConfig.isAddKDFlagToPay()) {
            //拼接KD标识
            PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
            return BizNoUtil.cont(info.getBankDetailSeqId(), info.getExplanation());
        }
        return info.getBankBatchSeqId();
    }

    public static String getTotalAmount(List<PaymentInfo> paymentInfos) {
        BigDecimal bigDecimal = new BigDecimal("0.00");
        for (PaymentInfo info : paymentInfos) {
            bigDecimal = bigDecimal.add(info.getAmount());
        }
        // Sums the amounts and rounds half up to two places. For example, 1.005 + 2.5 = 3.505
        // gives "3.51", and an empty list gives "0.00".
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }


    public static String nullAsBlank(String msg) {
        return StringUtils.isEmpty(msg) ? "" : msg;
    }

    public static String nullAsBlank(MultiLangEnumBridge msg) {
        if (msg != null) {
            // Only a null argument skips the call; otherwise loadKDString runs once for the
            // emptiness check and again for the return value.
            return StringUtils.isEmpty(msg.loadKDString()) ? "" : msg.loadKDString();
        }
        return "";
    }


    //交易余额
    public static BigDecimal notNullBigDecimalBalance(String amountStr)   throws Exception {
        if (!StringUtils.isEmpty(amountStr)) {
            try {
                // The value is trimmed first, so " 12.30 " parses to 12.30. Text that is not a
                // number is wrapped, with the original string, in a service exception.
                return new BigDecimal(amountStr.trim());
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("设置账户余额出错，余额为:%s","Utils_1","ebg-aqap-banks-bsz-dc",new Object[0]), amountStr), e);
            }
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行报文格式错误,交易金额为空","Utils_2","ebg-aqap-banks-bsz-dc",new Object[0]));
        }
    }

    //检查服务器返回参数处理
    public static void checkRspCode(String responseCode, String responseMessage, String successCode)   throws Exception {
        // successCode must be non-null because equals is called on it. On a mismatch the thrown
        // message joins the code and message with a space.
        if (successCode.equals(responseCode)) {
            return;
        }
        String errorMsg = String.format(ResManager.loadKDString("银行返回 :%s","Utils_3","ebg-aqap-banks-bsz-dc",new Object[0]),
                StringUtils.catWithSpace(new String[]{responseCode, responseMessage}));
        throw EBExceiptionUtil.serviceException(errorMsg);
    }

    // 解析时间串
    public static LocalDateTime parserDateTime(String dateStr, String formatter) {
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(formatter);
        // The pattern must include time fields, because LocalDateTime.parse fails on a date-only
        // pattern such as "yyyyMMdd".
        return LocalDateTime.parse(dateStr, dateTimeFormatter);
    }

    //对象为空
    public static boolean allfieldIsNUll(Object o) {
        // Only a null reference returns true; the object's fields are never inspected.
        return (o == null);

    }

    public static String getDataFromRspHeader(String rsp, String feildName){
        // Parses the whole response as JSON and returns the named string from its "header" object.
        JSONObject jsonContent = JSONObject.fromObject(rsp);
        JSONObject jsonBody = jsonContent.getJSONObject("header");
        return jsonBody.getString(feildName);
    }
}
