/*
 * Builds the ICBC open-platform client for the current request from key and certificate files
 * stored per bank login and customer. Each getter looks up a certificate record by a fixed type
 * name plus the bank login ID and customer ID from the request context. It unwraps the record
 * through getCipherInfo, decrypts it with DesUtil.decryptProxyCert, and renders the result as text
 * or Base64. getClient picks which getters to call from the signType bank parameter, and
 * getBaseUrl assembles the gateway address from other bank parameters. A request context must be
 * set before any of these are called.
 */
package kd.ebg.aqap.banks.icbc.opa.service.util;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.internal.util.codec.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.CertInfo;
import kd.ebg.aqap.common.model.repository.UserCertRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.security.manage.AESCipherSecurity;
import kd.ebg.egf.common.framework.security.manage.CipherInfo;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.DesUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class GetStore {
	private static EBGLogger logger = EBGLogger.getInstance().getLogger(GetStore.class);
	/**
	 * Resolved from the Spring context once, when the class is first loaded, so the bean must
	 * exist by then; every lookup below shares it.
	 */
	private static UserCertRepository userCertRepository = (UserCertRepository) SpringContextUtil.getBean(
			UserCertRepository.class);

	public static String getPRI() {
		return getUserKey("private_key",
				ResManager.loadKDString("应用私钥", "GetStore_0", "ebg-aqap-banks-icbc-opa"));
	}

	public static String getPUB() {
		return getUserKey("public_key",
				ResManager.loadKDString("网关公钥", "GetStore_1", "ebg-aqap-banks-icbc-opa"));
	}

	public static String getPUBSM() {
		return getUserKeySM("public_key",
				ResManager.loadKDString("网关公钥", "GetStore_1", "ebg-aqap-banks-icbc-opa"));
	}

	public static String getCAPUB() {
		return getCAUserKey("ca_pub_name",
				ResManager.loadKDString("CA证书公钥", "GetStore_2", "ebg-aqap-banks-icbc-opa"));
	}

	public static String getCAPUBSM() {
		return getUserKeySM("ca_pub_sm_name",
				ResManager.loadKDString("CA证书公钥", "GetStore_2", "ebg-aqap-banks-icbc-opa"));
	}

	public static String getCAPRISM() {
		return getUserKeySM("ca_pri_sm_name",
				ResManager.loadKDString("CA证书私钥", "GetStore_3", "ebg-aqap-banks-icbc-opa"));
	}

	public static String getCAPRI() {
		return getCAUserKey("ca_pri_name",
				ResManager.loadKDString("CA证书私钥", "GetStore_3", "ebg-aqap-banks-icbc-opa"));
	}

	/**
	 * Returns the CA private key under "key" and the password stored on the same record under
	 * "pwd", the two entries getClient reads. As in getCAUserKey, the decrypted bytes are
	 * Base64-encoded before they become a string. A missing record raises a service exception.
	 */
	public static Map<String, String> getCAPRIMap() {
		CertInfo certInfo = userCertRepository
				.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID("ca_pri_name",
						RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
		if (certInfo == null) {
			throw EBExceiptionUtil.serviceException(
					ResManager.loadKDString("获取CA证书私钥失败，请先配置应用私钥文件。", "GetStore_4", "ebg-aqap-banks-icbc-opa"));
		}
		CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
		byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo
				.getCipherVersion(), certInfo.getCertID());
		String key = getKey(Base64.encodeBase64(fileContent));
		Map<String, String> result = new HashMap<>();
		result.put("key", key);
		result.put("pwd", certInfo.getCertPassword());
		return result;
	}

	/**
	 * Throws a service exception naming the display name when no record is configured. Otherwise
	 * it returns the decrypted bytes directly as a string, so the stored file must hold the key as
	 * text.
	 */
	public static String getUserKey(String key, String name) {
		CertInfo certInfo = userCertRepository
				.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
						RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
		if (certInfo == null) {
			throw EBExceiptionUtil.serviceException(String.format(
					ResManager.loadKDString("获取%s失败，请先配置应用私钥文件。", "GetStore_10", "ebg-aqap-banks-icbc-opa"), name));
		}
		CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
		byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo
				.getCipherVersion(), certInfo.getCertID());
		return getKey(fileContent);
	}

	public static String getUserKeySM(String key, String name) {
		CertInfo certInfo = userCertRepository
				.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
						RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
		if (certInfo == null) {
			throw EBExceiptionUtil.serviceException(String.format(
					ResManager.loadKDString("获取%s失败，请先配置应用私钥文件。", "GetStore_10", "ebg-aqap-banks-icbc-opa"), name));
		}
		CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
		byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo
				.getCipherVersion(), certInfo.getCertID());
		String result = "";
		// Files ending in .cer or .key are Base64-encoded with the ICBC-bundled encoder, so binary
		// files arrive as text. Any other name is read as text, as in getUserKey. The check is
		// case-sensitive, so ".CER" takes the text path.
		if (certInfo.getFileName().endsWith(".cer") || certInfo
				.getFileName()
				.endsWith(".key")) {
			result = new String(com.icbc.bcprov.org.bouncycastle.util.encoders.Base64.encode(fileContent));
		} else {
			result = getKey(fileContent);
		}
		return result;
	}

	/**
	 * Same lookup and decryption as getUserKey, but the decrypted bytes are always Base64-encoded
	 * before conversion to a string.
	 */
	public static String getCAUserKey(String key, String name) {
		CertInfo certInfo = userCertRepository
				.findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(key,
						RequestContextUtils.getRequestContext().getBankLoginID(), RequestContextUtils.getCustomId());
		if (certInfo == null) {
			throw EBExceiptionUtil.serviceException(String.format(
					ResManager.loadKDString("获取%s失败，请先配置应用私钥文件。", "GetStore_10", "ebg-aqap-banks-icbc-opa"), name));
		}

		CipherInfo cipherInfo = getCipherInfo(certInfo.getFileContent());
		byte[] fileContent = DesUtil.decryptProxyCert(cipherInfo.getFileBytes(), certInfo.getCustomID(), cipherInfo
				.getCipherVersion(), certInfo.getCertID());
		return getKey(Base64.encodeBase64(fileContent));
	}

	private static String getKey(byte[] fileContent) {
		return StringUtils.byteToString(fileContent);
	}

	public static String getBaseUrl() {
		String ip = RequestContextUtils.getBankParameterValue("ip");
		String port = RequestContextUtils.getBankParameterValue("exchangePort");
		if (StringUtils.isNotEmpty(port)) {
			String protocol = RequestContextUtils.getBankParameterValue("exchangeProtocol");
			port = "HTTPS".equals(protocol) && "443".equals(port) ?
					""
					: "HTTP".equals(protocol) && "80".equals(port) ?
							""
							: ":" + port;
			return protocol + "://" + ip + port + RequestContextUtils.getBankParameterValue("exchangeUri") + "/";
		} else {
			// With no port configured, the ip parameter is returned unchanged, so it must then
			// hold the whole base address.
			return ip;
		}
	}

	public static DefaultIcbcClient getClient() {
		String signType = RequestContextUtils.getBankParameterValue("signType");
		String APP_ID = RequestContextUtils.getBankParameterValue("appId");
		String APIGW_PUBLIC_KEY = GetStore.getPUB();
		if (StringUtils.isEmpty(APIGW_PUBLIC_KEY) && !"SM".equals(signType)) {
			throw EBExceiptionUtil.serviceException(
					ResManager.loadKDString("网关公钥文件为空。", "GetStore_7", "ebg-aqap-banks-icbc-opa"));
		}
		// The pattern matches any run of whitespace, so replaceAll strips every space and line
		// break, and a key split over several lines becomes one line.
		Pattern pattern = Pattern.compile("\\s*|\t");
		Matcher matcher = pattern.matcher(APIGW_PUBLIC_KEY);
		APIGW_PUBLIC_KEY = matcher.replaceAll("");

		// A sign type other than CA or SM is passed straight to the client with the application
		// private key and the gateway public key.
		if (!"CA".equals(signType) && !"SM".equals(signType)) {
			String PRI_KEY = GetStore.getPRI();
			if (StringUtils.isEmpty(PRI_KEY)) {
				throw EBExceiptionUtil.serviceException(
						ResManager.loadKDString("应用私钥文件为空。", "GetStore_8", "ebg-aqap-banks-icbc-opa"));
			}
			DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, signType, PRI_KEY,
					APIGW_PUBLIC_KEY);
			return client;
		} else if ("SM".equals(signType)) {

			// In SM mode the client is built from the SM files: the CA public key goes in the
			// public-key argument and the CA private key signs. The gateway key from getPUBSM
			// replaces the one loaded above and is set as icbc_ca.
			String publicKey = GetStore.getCAPUBSM();
			APIGW_PUBLIC_KEY = GetStore.getPUBSM();
			String privateKey = GetStore.getCAPRISM();
			DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, "CA-SM-ICBC", privateKey, "UTF-8", "json",
					null,
					null, null, publicKey, null);
			client.setIcbc_ca(APIGW_PUBLIC_KEY);
			return client;
		} else {
			// CA mode signs with the password-protected CA private key, so an empty password is
			// rejected before the client is built.
			String publicKey = GetStore.getCAPUB();
			Map<String, String> privateKeyMap = GetStore.getCAPRIMap();
			String ca_password = privateKeyMap.get("pwd");
			if (StringUtils.isEmpty(ca_password)) {
				throw EBExceiptionUtil.serviceException(
						ResManager.loadKDString("证书密码为空", "GetStore_9", "ebg-aqap-banks-icbc-opa"));
			}
			DefaultIcbcClient client = new DefaultIcbcClient(APP_ID, privateKeyMap.get("key"), APIGW_PUBLIC_KEY,
					publicKey, ca_password);
			return client;
		}
	}

	/**
	 * Unwraps the stored content with the AES cipher bean and fills in the raw bytes from its
	 * cipher data. Version 0 uses the JDK basic Base64 decoder, which rejects characters outside
	 * the alphabet such as line breaks. Other versions use commons-codec decodeBase64, which skips
	 * them.
	 */
	private static CipherInfo getCipherInfo(String data) {
		AESCipherSecurity security = (AESCipherSecurity) SpringContextUtil.getBean(AESCipherSecurity.class);
		CipherInfo cipherInfo = security.getCipherInfo(data);
		if (cipherInfo.getCipherVersion() == 0) {
			cipherInfo.setFileBytes(java.util.Base64.getDecoder().decode(cipherInfo.getCipherData()));
		} else {
			cipherInfo.setFileBytes(org.apache.commons.codec.binary.Base64.decodeBase64(cipherInfo.getCipherData()));
		}
		return cipherInfo;
	}
}
