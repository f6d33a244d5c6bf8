package kd.ebg.aqap.mservice.boot.handler.filter;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * Checks the client identification code of a request against the data centers that the system
 * properties allow.
 */
public class IdentificationCodeHandler {

    private static final EBGLogger log = EBGLogger.getInstance().getLogger(IdentificationCodeHandler.class);

    public static IdentificationCodeHandler build() {
        return new IdentificationCodeHandler();
    }

    /**
     * The code names the client's data center: it passes when it is one of the configured data
     * centers. A blank code never passes.
     */
    public boolean handleIdentificationCode(String customId, String clientName, String clientVersion, String identificationCode) {
        if (StrUtil.isBlank(identificationCode)) {
            log.info("客户{}的请求没有客户认证标识码, 客户端:{} {}", customId, clientName, clientVersion);
            return false;
        }
        List<String> datacenterList = SystemPropertyConfig.getDatacenterList();
        return datacenterList != null && datacenterList.contains(identificationCode.trim());
    }
}
