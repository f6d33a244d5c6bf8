/*
 * Shared helpers for building request messages: they make batch and client ids, the SystemHead and
 * TransHead XML blocks, and timestamps, and they choose per-account settings. createSystemHead
 * calls getExclusiveCifNo, so a customer number set per account overrides the bank-level one.
 * convert uses the static USECN_MAP as a default table before it asks the keyword service for the
 * purpose code sent to the bank.
 */
package kd.ebg.aqap.banks.ceb.dc.utils;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ceb.dc.BankBusinessConfig;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Element;

public class BankUtils {

    /**
     * Scale 2, so it prints as "0.00".
     */
    public static final BigDecimal ZERO = new BigDecimal("0.00");
    //系统大用途与银行码值映射表
    public static Map<String, String> USECN_MAP = new HashMap<>(16);

    static {
        USECN_MAP.put(ResManager.loadKDString("网上报销", "BankUtils_0", "ebg-aqap-banks-ceb-dc"), ResManager.loadKDString("差旅费", "BankUtils_1", "ebg-aqap-banks-ceb-dc"));
        USECN_MAP.put(ResManager.loadKDString("报销", "BankUtils_2", "ebg-aqap-banks-ceb-dc"), ResManager.loadKDString("差旅费", "BankUtils_1", "ebg-aqap-banks-ceb-dc"));

    }


    public static String createBatchID() throws EBServiceException {
        String userID = RequestContextUtils.getBankParameterValue("UserID");
        // Concatenates the UserID bank parameter, the current date and a sequence number, with no
        // separators.
        return userID + DateHelper.currentDate() + Sequence.genSequence();
    }

    /**
     * 判断当前账号是否为归集账号
     */
    public static boolean isCashPoolAcnt(String accNo) throws EBServiceException {
        // Matches the account type "cashpool" in any letter case; any other type, including none,
        // gives false.
        return "cashpool".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(accNo));
    }

    public static void createSystemHead(Element root, String reqAccNo) throws EBServiceException {
        //获取cifNo
        String cifNo = getExclusiveCifNo(reqAccNo);
        String operatorID = RequestContextUtils.getBankParameterValue("OperatorID");

        Element systemHead = new Element("SystemHead");
        JDomUtils.addChild(systemHead, "Language", "zh_CN");
        JDomUtils.addChild(systemHead, "Encodeing", "");
        JDomUtils.addChild(systemHead, "Version", "");
        JDomUtils.addChild(systemHead, "ServiceName", "");
        JDomUtils.addChild(systemHead, "CifNo", cifNo);
        JDomUtils.addChild(systemHead, "UserID", operatorID);
        JDomUtils.addChild(systemHead, "MAC", "");
        JDomUtils.addChild(systemHead, "SyPinFlag", "");
        JDomUtils.addChild(systemHead, "PinSeed", "");
        JDomUtils.addChild(systemHead, "LicenseId", "");
        JDomUtils.addChild(systemHead, "Flag", "");
        JDomUtils.addChild(systemHead, "Note", "");

        // The block is attached to the caller's root, so its position depends on what the root
        // holds when this is called.
        JDomUtils.addChild(root, systemHead);
    }

    public static Element createTransHead(String transCode, String batchID) throws EBServiceException {

        // Unlike createSystemHead, this returns the element without attaching it, so the caller
        // must add it.
        Element TransHead = new Element("TransHead");

        JDomUtils.addChild(TransHead, "TransCode", transCode);
        JDomUtils.addChild(TransHead, "BatchID", batchID);
        JDomUtils.addChild(TransHead, "JnlDate", DateHelper.currentDate());
        JDomUtils.addChild(TransHead, "JnlTime", DateHelper.currentTime());

        return TransHead;
    }

    /**
     * 批次号 + 4位序号（不足4位左补0）
     */
    public static String createClientPatchID(String batchID, int index) {
        String str = "" + index;
        // Left-pads with zeros up to four characters: index 7 gives "0007"; 12345 already exceeds
        // four, so the loop does not run and it stays as is.
        for (int i = 4 - str.length(); i > 0; i--) {
            str = "0" + str;

        }
        return batchID + str;
    }

    public static String createClientTime() {
        // Uses local time with no zone offset, e.g. "2020-01-02T03:04:05".
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
    }

    public static String convert(PaymentInfo info) {
        String use = ResManager.loadKDString("差旅费", "BankUtils_1", "ebg-aqap-banks-ceb-dc");
        // A purpose text with no non-empty mapping keeps the localized default label.
        if (!StringUtils.isEmpty(USECN_MAP.get(info.getUseCN()))) {
            use = USECN_MAP.get(info.getUseCN());
        }
        String customId = EBContext.getContext().getCustomID();
        String interfaceName = "b2e004001";
        String bankVersion = "CEB_DC";
        // The mapped label goes to the keyword service as the default, together with this
        // interface code and bank version, and its result is returned as it is.
        String useCode = UseKeyWordService.getUseByKey(customId, info.getUseCN(), interfaceName, use, bankVersion);

        return useCode;
    }


    public static String getExclusiveCifNo(String accNo) {

        String exclusiveCifNo = BankBusinessConfig.getExclusiveCifNo(accNo);

        // The bank-level CifNo parameter is used when the account's setting is null or empty.
        return StringUtils.isEmpty(exclusiveCifNo) ? RequestContextUtils.getBankParameterValue("CifNo") : exclusiveCifNo;

    }
}
