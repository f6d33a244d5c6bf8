/*
 * Builds the signed, encrypted JSON request body for the bank's open API. prepareParams fills the
 * fixed common fields and stamps a generated request id and a GMT+8 timestamp. It optionally adds
 * a sequence number to the business parameters and copies it into the apply request header. It
 * then signs "business JSON|common values" and envelope-encrypts the business JSON with the
 * uploaded private certificate and the bank public key. reqUUID and count produce request ids from
 * the date, random digits and a counter shared across threads.
 */
package kd.ebg.aqap.banks.cmbc.opa.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.cmbc.openbank.api.utils.SignVerifyTenantUtil;

import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.opa.Constants;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.utils.CMBCCertificateUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class CmbcPacker {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CmbcPacker.class);
    private static final String VERSION = "V1.0";

    private static final String ENCRYPT_TYPE = "SM2";
    private static final String FORMAT = "json";
    private static final String CUSTOMER_NO = "";


    //计数器
    private static AtomicInteger num = new AtomicInteger(0);

    private CmbcPacker() {

    }

    /**
     * Same packing, but with no apply request whose header could receive the sequence number.
     */
    public static String prepareParams(CmbcRequest cmbcRequest) {
        return prepareParams(cmbcRequest, null);
    }

    public static String prepareParams(CmbcRequest cmbcRequest, BankApplyRequest request) {
        List<Object> commonParam = new ArrayList<>();
        Map<String, Object> busiParamMap = cmbcRequest.getBusiParamMap();
        Map<String, Object> paramMap = new HashMap<>();
        //请求流水号
        String reqID = reqUUID();
        //应用ID(开放平台商户\租户ID)
        String appId = BankBusinessConfig.getCmbcAppId();
        paramMap.put("request_id", reqID);
        paramMap.put("app_id", appId);
        //接口名称
        paramMap.put("method", cmbcRequest.getMethod());
        //接口版本 V1.0
        paramMap.put("version", VERSION);
        //默认为SM2
        paramMap.put("encrypt_type", ENCRYPT_TYPE);
        //格式：JSON
        paramMap.put("format", FORMAT);
        //该值固定为空“”
        paramMap.put("auth_token", "");
        //客户号
        paramMap.put("cust_id", CUSTOMER_NO);
        //客户号签名
        paramMap.put("cust_sign", "");
        //通知地址，固定为空
        paramMap.put("notify_url", "");
        // The timestamp is formatted once, and the same string goes both into the request and into
        // the signed text, so the two always agree.
        Long timestamp = System.currentTimeMillis();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        //设置时区为东八区
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String time = dateFormat.format(new Date(timestamp));
        paramMap.put("timestamp", time);

        // The order of these values fixes the signed text. The four empty strings sit in the
        // positions of auth_token, cust_id, cust_sign and notify_url, matching the values sent for
        // those fields.
        commonParam.add(reqID);
        commonParam.add(appId);
        commonParam.add(cmbcRequest.getMethod());
        commonParam.add(VERSION);
        commonParam.add(ENCRYPT_TYPE);
        commonParam.add(FORMAT);
        commonParam.add("");
        commonParam.add("");
        commonParam.add("");
        commonParam.add("");
        commonParam.add(time);
        // With no business parameters, no sequence number is generated, nothing is added and the
        // header is left unchanged.
        if (busiParamMap != null) {
            String reqSeq = Sequence.gen18Sequence();
            // The single-pay method does not get req_seq in its business parameters, yet the
            // generated sequence is still written to the header when a request is given.
            if (!Constants.METHOD_SINGLE_PAY.equalsIgnoreCase(cmbcRequest.getMethod())) {
                //请求序列号
                busiParamMap.put("req_seq", reqSeq);
            }
            if (request != null) {
                //将请求序列号回写到请求头扩展数据
                request.getHeader().setExtData(reqSeq);
            }
        }
        String busiParamStr = JSON.toJSONString(busiParamMap,
                SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullListAsEmpty);
        //拼接签名原文：业务参数|公共参数
        StringBuilder str = new StringBuilder(busiParamStr);
        // Every value is preceded by "|", so the text reads business JSON, then the eleven common
        // values, for example {...}|reqID|appId|method|V1.0|SM2|json|||||time. A null element
        // contributes only its separator.
        for (Object obj : commonParam) {
            str.append("|");
            if (null != obj) {
                String value = null;
                if (obj instanceof String)
                    value = (String) obj;
                else if (obj instanceof Map)
                    value = JSON.toJSONString(obj, SerializerFeature.WriteMapNullValue,
                            SerializerFeature.WriteNullListAsEmpty);

                str.append(value);
            }
        }
        //民生银行公钥
        String cmbcPublicKey = CMBCCertificateUtil.getPublicFileDir();
        //获取私钥证书
        CertInfo privateCertInfo = CMBCCertificateUtil.getPrivateCertInfo();
        // Signing cannot proceed without the private certificate, so this fails before anything is
        // signed or logged.
        if (privateCertInfo == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请确认是否上传了私钥文件", "CmbcPacker_0", "ebg-aqap-banks-cmbc-opa"));
        }
        String privateKeyPwd = privateCertInfo.getCertPassword();
        String privateKey = CMBCCertificateUtil.getPrivateFileDir(privateCertInfo);

        logger.info("民生银行signOld：{}", str.toString());
        // The signature covers the plaintext business JSON. It must be computed before the next
        // step overwrites busiParamStr with the encrypted form.
        String signedStr = SignVerifyTenantUtil.p7DetachMsgSignA(str.toString(), privateKey, privateKeyPwd, cmbcPublicKey);

        logger.info("民生银行signNew：{}", signedStr);

        //加密报文
        logger.info("民生银行busi_paramOld：{}", busiParamStr);
        busiParamStr = SignVerifyTenantUtil.envelopeEncryptMessage(busiParamStr, "", privateKey, privateKeyPwd, cmbcPublicKey);
        logger.info("民生银行busi_paramNew：{}", busiParamStr);
        // The final body holds the common fields plus the signature and the encrypted business
        // parameters.
        paramMap.put("sign", signedStr);
        paramMap.put("busi_param", busiParamStr);
        return JSON.toJSONString(paramMap,
                SerializerFeature.WriteMapNullValue,
                SerializerFeature.WriteNullListAsEmpty);
    }

    /**
     * Builds "T77" + "44" + yyyyMMdd + 4 random digits + HHmmssSSS + a 6-digit counter, which is
     * 3+2+8+4+9+6 = 32 characters. The date parts use the JVM default time zone, unlike the GMT+8
     * timestamp field.
     */
    private static String reqUUID() {
        //JVM实例ID
        String jvmId = "44";
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String dateDay = sdf.format(date);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmssSSS");
        String dateTime = sdf2.format(date);

        SecureRandom random = new SecureRandom();
        StringBuilder sbRandom = new StringBuilder();
        // Each pass appends one decimal digit from 0 to 9, so this part is always four characters
        // long.
        for (int i = 0; i < 4; i++) {
            sbRandom.append(random.nextInt(10));
        }

        String uuid = "T77" + jvmId + dateDay + sbRandom + dateTime + count();
        return uuid.replace("-", "");
    }

    /**
     * The caller receives 400000 itself; the next call wraps around and returns 000001.
     * %06d keeps the width at six digits.
     */
    private static String count() {
        // 计数达到400000时归零
        int next = num.updateAndGet(v -> v >= 400000 ? 1 : v + 1);
        return String.format("%06d", next);
    }
}
