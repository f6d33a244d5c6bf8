/*
 * Helpers for building and reading ICBC payment messages: converting yuan amounts to cents,
 * summing batches, mapping status codes to localized text, and applying the configured
 * summary/postscript choice to a payment detail. They also compress and restore the "rd" detail
 * array of a JSON message. zip and unzip are inverses keyed by the same zipFlag, rd and zip
 * fields, so one side can unzip what the other zipped.
 */
package kd.ebg.aqap.banks.icbc.opa.service.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.icbc.api.request.MybankEnterprisePayPayentRequestV2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.BankBusinessConfig;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.financing.FinancingInfo;

import org.apache.commons.io.IOUtils;

public class PackerUtils {
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100.00");
    public static final BigDecimal ZERO = new BigDecimal("0.00");
    public static final String REF_PREFIX = "KD@";

    //将元转成分，并转成整数字符串
    public static String convertYuan2CentStr(BigDecimal yuan){
        // Multiplying by 100.00 adds two to the scale, so 12.34 becomes 1234.0000 and setScale(0)
        // then gives "1234". No rounding mode is given, so 12.345 (1234.50000) throws
        // ArithmeticException.
        yuan = yuan.multiply(ONE_HUNDRED);
        yuan = yuan.setScale(0);
        return yuan.toString();
    }

    //获取本次请求总金额
    public static String getTotalAmount(PaymentInfo[] paymentInfos){
        BigDecimal bigDecimal = new BigDecimal("0.00");
        for(PaymentInfo info: paymentInfos){
            bigDecimal = bigDecimal.add(info.getAmount());
        }
        // The sum keeps the largest input scale, so rounding HALF_UP to two places normalises it;
        // for example, 1.005 plus 2 gives "3.01".
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }

    //判断金额是否不大于0（为空时也返回true）
    public static boolean isBelowZero(BigDecimal amount){
        boolean flag = true;
        if (null != amount){
            if (amount.compareTo(ZERO) > 0)
                flag = false;
        }
        return flag;
    }

    //获取本次请求总金额（分）
    public static Long getTotalAmountLong(PaymentInfo[] paymentInfos){
        BigDecimal bigDecimal = new BigDecimal("0.00");
        for(PaymentInfo info: paymentInfos){
            bigDecimal = bigDecimal.add(info.getAmount());
        }
        bigDecimal = bigDecimal.multiply(ONE_HUNDRED);

        // longValue drops any fraction of a cent instead of rounding, so 10.005 yuan becomes
        // 1000.50000 and then 1000.
        return bigDecimal.longValue();
    }

    //获取本次请求总金额（分）
    public static Long getTotalAmountLong(List<PaymentInfo> paymentInfos){
        BigDecimal bigDecimal = new BigDecimal("0.00");
        for(PaymentInfo info: paymentInfos){
            bigDecimal = bigDecimal.add(info.getAmount());
        }
        bigDecimal = bigDecimal.multiply(ONE_HUNDRED);

        return bigDecimal.longValue();
    }

    //获取单笔金额（分）
    public static Long getAmountLong(PaymentInfo paymentInfo){
        BigDecimal bigDecimal = paymentInfo.getAmount();
        bigDecimal = bigDecimal.multiply(ONE_HUNDRED);
        return bigDecimal.longValue();
    }


    //将金额统一转化成分
    public static BigDecimal getAmount(PaymentInfo paymentInfo){
        BigDecimal bigDecimal = paymentInfo.getAmount();
        return bigDecimal.multiply(ONE_HUNDRED);
    }

    //将金额统一转化成分
    public static BigDecimal getAmount(FinancingInfo financingInfo){
        BigDecimal bigDecimal = new BigDecimal(financingInfo.getAmount());
        return bigDecimal.multiply(ONE_HUNDRED);
    }

    /**
     * Holds the status codes "0" to "9", each filled once in the static block below with its
     * localized text.
     */
    public static Map<String, String> staMap = new HashMap<>(10);
    public static final String ZIP_FLAG = "zipFlag";
    public static final String ZIP = "zip";
    public static final String RD = "rd";

    static {
        staMap.put("0", ResManager
            .loadKDString("提交成功，等待银行答复。", "PackerUtils_0", "ebg-aqap-banks-icbc-opa"));
        staMap.put("1", ResManager
            .loadKDString("授权成功等待银行答复。", "PackerUtils_1", "ebg-aqap-banks-icbc-opa"));
        staMap.put("2", ResManager
            .loadKDString("等待授权", "PackerUtils_2", "ebg-aqap-banks-icbc-opa"));
        staMap.put("3", ResManager
            .loadKDString("等待二次授权", "PackerUtils_3", "ebg-aqap-banks-icbc-opa"));
        staMap.put("4", ResManager
            .loadKDString("等待银行答复", "PackerUtils_4", "ebg-aqap-banks-icbc-opa"));
        staMap.put("5", ResManager
            .loadKDString("超期作废", "PackerUtils_5", "ebg-aqap-banks-icbc-opa"));
        staMap.put("6", ResManager
            .loadKDString("被银行拒绝", "PackerUtils_6", "ebg-aqap-banks-icbc-opa"));
        staMap.put("7", ResManager
            .loadKDString("处理成功", "PackerUtils_7", "ebg-aqap-banks-icbc-opa"));
        staMap.put("8", ResManager
            .loadKDString("指令被授权拒绝。", "PackerUtils_8", "ebg-aqap-banks-icbc-opa"));
        staMap.put("9", ResManager
            .loadKDString("银行正在处理", "PackerUtils_9", "ebg-aqap-banks-icbc-opa"));
    }

    /**
     * Reads the configured choice from BankBusinessConfig. With "1" the summary is also copied
     * into the postscript; with "2" it is moved there and the summary is cleared. Any other value
     * leaves rd unchanged.
     */
    public static void optimize(
            MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestRdV2 rd) {

        String choice = BankBusinessConfig.popResult();
        switch (choice) {
            case "1":
                rd.setPostscript(rd.getSummary());
                break;
            case "2":
                rd.setPostscript(rd.getSummary());
                rd.setSummary("");
                break;
        }
    }

    public static void zip(JSONObject json) throws IOException {
        // Only a zipFlag of exactly "1" triggers compression. The rd array is serialized to JSON,
        // stored as a single archive entry named "~", and the archive bytes are put under "zip" as
        // Base64, replacing rd.
        if ("1".equals(json.getString(ZIP_FLAG))) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("~"));
            // getBytes uses the platform default charset, so unzip must run under a matching one
            // to restore non-ASCII text.
            zos.write(json.getJSONArray(RD).toJSONString().getBytes());
            zos.close();
            json.put(ZIP, Base64.getEncoder().encodeToString(baos.toByteArray()));
            json.remove(RD);
        }
    }

    public static void unzip(JSONObject json) throws IOException {

        // Reverses zip: decodes "zip" from Base64, reads the first archive entry as a JSON array
        // into "rd", and removes "zip". A message whose flag is not "1" is left untouched.
        if ("1".equals(json.getString(ZIP_FLAG))) {

            ByteArrayInputStream bais = new ByteArrayInputStream(
                    Base64.getDecoder().decode(json.getString(ZIP)));
            ZipInputStream zis = new ZipInputStream(bais);
            ZipEntry zipEntry;
            zipEntry = zis.getNextEntry();
            // An archive with no entry is reported as a bare IOException; only the first entry is
            // read, whatever its name.
            if (null == zipEntry) throw new IOException();
            json.put(RD, JSONArray.parseArray(IOUtils.toString(zis)));
            zis.close();
            json.remove(ZIP);
        }
    }
}
