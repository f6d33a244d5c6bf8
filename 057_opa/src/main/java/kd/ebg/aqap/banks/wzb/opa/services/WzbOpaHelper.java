/*
 * Builds and reads the bank gateway's signed, SM4-encrypted JSON messages and maps its answers
 * onto payment states for the balance, detail and payment services. A service's pack hands its
 * business JSON to pack, which encrypts it, signs the envelope fields in a fixed order and returns
 * the text to send. The service's parse hands the reply to unpack, success or submitted, and all
 * three verify the gateway's signature before anything is decrypted. Every key is read again on
 * each call through key from the bank parameters of the current request context; only the SM2
 * curve constants are held between calls.
 */
package kd.ebg.aqap.banks.wzb.opa.services;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.WzbOpaBankBusinessConfig;
import kd.ebg.aqap.banks.wzb.opa.WzbOpaMetaDataImpl;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

/**
 * The gateway's envelope: a JSON request {appId, apiName, timestamp, requestId, bizContent, sign} whose
 * bizContent is the business JSON encrypted with SM4-CBC (key sm_key, vector sm_vi) in Base64, and whose sign
 * is the SM2 signature (private_key) of appId + apiName + timestamp + requestId + bizContent in Base64. The
 * answer {code, msg, requestId, bizContent, sign} is signed by the gateway (public_key) over code + msg +
 * requestId + bizContent; code 000000 is success. Keys are hex text.
 */
public class WzbOpaHelper {

    /**
     * Result code for success. success, submitted and the batch query compare the answer's code
     * with SUCCESS.equals, so a missing code never counts as success.
     */
    public static final String SUCCESS = "000000";
    /**
     * SM2 curve parameters, loaded once; DOMAIN wraps the same curve, base point, order and
     * cofactor for the key objects built in sign and verify.
     */
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH());

    /** The signed, encrypted request for the api. */
    public static String pack(String apiName, JSONObject biz) {
        // The true argument makes the JSONObject keep insertion order, so the sent text lists the
        // fields in the order they are put below. The signature does not depend on this order,
        // because it is computed over the concatenated string.
        JSONObject envelope = new JSONObject(true);
        envelope.put("appId", RequestContextUtils.getBankParameterValue(WzbOpaMetaDataImpl.appId));
        envelope.put("apiName", apiName);
        // Fourteen digits, year down to seconds, taken from the local clock in the system default
        // time zone.
        envelope.put("timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // The requestId comes from Sequence.genSequence; on the way back, unpack includes the
        // answer's requestId in the text it verifies.
        envelope.put("requestId", Sequence.genSequence());
        // The business JSON is serialized to UTF-8, encrypted with sm4 (true means encrypt) and
        // Base64 encoded. The signature below covers this Base64 text, not the plain JSON, so this
        // field must be set before the signed string is built.
        envelope.put("bizContent", Base64.getEncoder().encodeToString(sm4(true, biz.toJSONString().getBytes(StandardCharsets.UTF_8))));
        // The fields are joined with no separators and read back from the envelope itself, so the
        // signed text matches exactly what is sent. Changing this order or adding a field here
        // makes the signature no longer match the concatenation the envelope's class comment
        // describes.
        String signed = envelope.getString("appId") + apiName + envelope.getString("timestamp") + envelope.getString("requestId")
                + envelope.getString("bizContent");
        // The raw signature bytes from sign are Base64 encoded; the signature is the last field
        // added.
        envelope.put("sign", Base64.getEncoder().encodeToString(sign(signed.getBytes(StandardCharsets.UTF_8))));
        return envelope.toJSONString();
    }

    /**
     * The verified answer: code, msg and, when the gateway sent one, biz (the decrypted business JSON). A
     * signature that does not verify fails the call.
     */
    public static JSONObject unpack(String response) {
        // Field order in the reply does not matter, because the signed text is rebuilt below from
        // named fields.
        JSONObject envelope = JSON.parseObject(response);
        // A missing or empty bizContent counts as the empty string, both in the signed text and in
        // the later decision not to decrypt.
        String content = StringUtils.isEmpty(envelope.getString("bizContent")) ? "" : envelope.getString("bizContent");
        String signed = envelope.getString("code") + envelope.getString("msg") + envelope.getString("requestId") + content;
        // The signature is checked before any decryption, so an answer that fails the check is
        // never decrypted or returned. The sign field is Base64 decoded into the raw bytes that
        // verify expects.
        if (!verify(signed.getBytes(StandardCharsets.UTF_8), Base64.getDecoder().decode(envelope.getString("sign")))) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应验签失败。", "WzbOpaHelper_0", "ebg-aqap-banks-wzb-opa"));
        }
        // The returned object holds only code, msg and biz, so callers never see the envelope's
        // sign or its encrypted content.
        JSONObject result = new JSONObject();
        result.put("code", envelope.getString("code"));
        result.put("msg", envelope.getString("msg"));
        if (!content.isEmpty()) {
            // bizContent is Base64 decoded, decrypted with sm4 (false means decrypt), read as
            // UTF-8 and parsed as a JSON object. Without content no biz key is set, and success
            // turns that into an empty object.
            result.put("biz", JSON.parseObject(new String(sm4(false, Base64.getDecoder().decode(content)), StandardCharsets.UTF_8)));
        }
        return result;
    }

    /** The business JSON of a successful answer; another code fails the call with the bank's code and text. */
    public static JSONObject success(String response, String what) {
        // what is the caller's description, for example the balance service's 余额查询, and it leads
        // the error text below.
        JSONObject answer = unpack(response);
        // Any code other than SUCCESS, a missing one included, throws with the text formatted as
        // what, then code and msg. For example, code 100001 with msg X gives <what>失败：100001 X.
        if (!SUCCESS.equals(answer.getString("code"))) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s失败：%2$s %3$s", "WzbOpaHelper_1", "ebg-aqap-banks-wzb-opa"),
                    what, answer.getString("code"), answer.getString("msg")));
        }
        JSONObject biz = answer.getJSONObject("biz");
        // An accepted answer without bizContent gives an empty object instead of null, so callers
        // can still call getString on it, and every field then reads as null.
        return biz == null ? new JSONObject() : biz;
    }

    /** One payment's fields, the purpose carrying the KD flag when the bank is so configured. */
    public static JSONObject payee(PaymentInfo info) {
        // Ordered JSON keeps the payee fields in this order. The single payment adds its payer
        // fields after them, and the batch puts each of these objects into its details array.
        JSONObject payee = new JSONObject(true);
        // serialNo carries the bank detail sequence id, and the batch query passes it to
        // selectPaymentInfo to find each result's payment.
        payee.put("serialNo", info.getBankDetailSeqId());
        payee.put("rcvAcctNo", info.getIncomeAccNo());
        payee.put("rcvAcctName", info.getIncomeAccName());
        payee.put("rcvBankNo", info.getIncomeCnaps());
        payee.put("rcvBankName", info.getIncomeBankName());
        // toPlainString keeps exponent notation out of the amount, so a value of 1E+3 is sent as
        // 1000.
        payee.put("amount", info.getAmount().toPlainString());
        String remark = info.getExplanation();
        // With the KD flag configured, the payment's KD flag id is set from its detail sequence
        // id, and the remark becomes BizNoUtil.cont of that id and the explanation. DetailImpl
        // reads such text back with BizNoUtil.getId and getMsg when it contains _KD_.
        if (WzbOpaBankBusinessConfig.isAddKDFlagToPay()) {
            PaymentUtil.setKdFlagIDByBankDetailSeqID(info);
            remark = BizNoUtil.cont(info.getBankDetailSeqId(), remark);
        }
        payee.put("remark", remark);
        return payee;
    }

    /** A payment's state from the bank's status: S success, F failure, P in process. */
    public static void state(PaymentInfo info, String status, String message) {
        // The bank's status and message are passed through unchanged in every branch. Any status
        // other than S, F or P, null included, ends in UNKNOWN, so an unrecognized value is not
        // recorded as FAIL.
        if ("S".equals(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                    ResManager.loadKDString("交易成功", "WzbOpaHelper_5", "ebg-aqap-banks-wzb-opa"), status, message);
        } else if ("F".equals(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                    ResManager.loadKDString("交易失败", "WzbOpaHelper_6", "ebg-aqap-banks-wzb-opa"), status, message);
        } else if ("P".equals(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "WzbOpaHelper_7", "ebg-aqap-banks-wzb-opa"), status, message);
        } else {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知", "WzbOpaHelper_8", "ebg-aqap-banks-wzb-opa"), status, message);
        }
    }

    /** A submit's answer: accepted payments are SUBMITED, any refusal leaves them UNKNOWN. */
    public static void submitted(List<PaymentInfo> infos, String response) {
        // unpack throws on a bad signature, so the states below are set only from a verified
        // answer.
        JSONObject answer = unpack(response);
        // A success code means only that the gateway accepted the request, so the payments become
        // SUBMITED until the query class reads their outcome.
        if (SUCCESS.equals(answer.getString("code"))) {
            EBGBusinessUtils.setPaymentState(infos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已受理", "WzbOpaHelper_9", "ebg-aqap-banks-wzb-opa"), answer.getString("code"), answer.getString("msg"));
        } else {
            // A refusal is recorded as UNKNOWN with an empty text plus the bank's code and msg; it
            // is not recorded as FAIL.
            EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, "", answer.getString("code"), answer.getString("msg"));
        }
    }

    /**
     * Every service's configFactory delegates here. The gateway address is the bank parameter
     * exchangeUri, and each request is sent as UTF-8 JSON.
     */
    public static void configFactory(ConnectionFactory factory) {
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
        factory.setHttpHeader("Content-Type", "application/json;charset=UTF-8");
    }

    private static byte[] key(String name) {
        // name is one of the WzbOpaMetaDataImpl constants, and its value is read from the current
        // request's bank parameters on each call.
        String value = RequestContextUtils.getBankParameterValue(name);
        // An unset key fails with a message naming the parameter, instead of failing later in the
        // hex decode.
        if (StringUtils.isEmpty(value)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未配置密钥%s。", "WzbOpaHelper_2", "ebg-aqap-banks-wzb-opa"), name));
        }
        // All whitespace is removed before hex decoding, so a key pasted with spaces or line
        // breaks still decodes. For example, "ab cd" becomes the two bytes 0xab and 0xcd.
        return Hex.decode(value.replaceAll("\\s", ""));
    }

    private static byte[] sm4(boolean encrypt, byte[] data) {
        try {
            // SM4 in CBC mode with PKCS7 padding. A new cipher is built on each call because the
            // buffered cipher keeps state between processBytes and doFinal.
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()), new PKCS7Padding());
            // encrypt chooses the direction. Key and vector are both read as hex, and SM4 needs 16
            // bytes for each; any other length fails in init and is reported through the catch
            // below.
            cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key(WzbOpaMetaDataImpl.sm_key)), key(WzbOpaMetaDataImpl.sm_vi)));
            // getOutputSize leaves room for the largest result, padding included. For example, 20
            // bytes encrypt to 32, because PKCS7 always adds 1 to 16 bytes.
            byte[] out = new byte[cipher.getOutputSize(data.length)];
            int length = cipher.processBytes(data, 0, data.length, out, 0);
            // doFinal adds the padding when encrypting and strips it when decrypting, so the real
            // length is the sum of both counts, and copyOf trims the buffer to it. Decrypting
            // those 32 bytes gives back the 20.
            length += cipher.doFinal(out, length);
            return Arrays.copyOf(out, length);
        } catch (Exception e) {
            // Any failure, including bad padding on decrypt or a wrong key length, becomes a
            // service exception that carries the cipher's message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("SM4加解密失败：%s", "WzbOpaHelper_3", "ebg-aqap-banks-wzb-opa"), e.getMessage()), e);
        }
    }

    private static byte[] sign(byte[] data) {
        try {
            SM2Signer signer = new SM2Signer();
            // The hex private key is read as a positive integer (signum 1) on the SM2 domain. A
            // new SecureRandom supplies the random value for each signature, so two signatures of
            // the same text differ, yet both verify.
            signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(new BigInteger(1, key(WzbOpaMetaDataImpl.private_key)), DOMAIN),
                    new SecureRandom()));
            signer.update(data, 0, data.length);
            // The signature comes back in the signer's default encoding, and pack Base64 encodes
            // it as it is.
            return signer.generateSignature();
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("SM2签名失败：%s", "WzbOpaHelper_4", "ebg-aqap-banks-wzb-opa"), e.getMessage()), e);
        }
    }

    private static boolean verify(byte[] data, byte[] signature) {
        SM2Signer signer = new SM2Signer();
        // The public key is the hex of an encoded curve point, parsed by decodePoint. It is the
        // gateway's key and is separate from the private_key used to sign requests.
        signer.init(false, new ECPublicKeyParameters(SM2.getCurve().decodePoint(key(WzbOpaMetaDataImpl.public_key)), DOMAIN));
        signer.update(data, 0, data.length);
        // A signature that does not match gives false, and unpack turns false into its exception.
        return signer.verifySignature(signature);
    }
}
