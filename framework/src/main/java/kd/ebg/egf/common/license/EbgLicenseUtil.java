package kd.ebg.egf.common.license;

import kd.bos.license.LicenseCheckResult;
import kd.bos.license.LicenseServiceHelper;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * Asks the platform's licence service whether the customer may use the gateway.
 */
public class EbgLicenseUtil {

    /**
     * The application the gateway's licence is sold for.
     */
    public static final String APP_ID = "ebg";

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EbgLicenseUtil.class);

    private EbgLicenseUtil() {
    }

    /**
     * Null when the licence service grants the customer the gateway; otherwise the reason it
     * refused, which the caller returns as the request's error.
     */
    public static String checkLicenseValid(String customId, String bizType, String bankLoginId) {
        LicenseCheckResult result = LicenseServiceHelper.checkLicense(customId, APP_ID);
        if (result != null && result.isHasLicense()) {
            return null;
        }
        String msg = result == null ? null : result.getMsg();
        if (msg == null || msg.trim().isEmpty()) {
            msg = kd.bos.dataentity.resource.ResManager.loadKDString("未获得银企互联的许可。", "EbgLicenseUtil_0", "ebg-aqap-framework");
        }
        logger.info("许可校验未通过, customId:{}, bizType:{}, bankLoginId:{}, {}", customId, bizType, bankLoginId, msg);
        return msg;
    }
}
