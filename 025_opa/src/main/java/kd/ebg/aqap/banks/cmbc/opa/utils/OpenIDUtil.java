/*
 * Stores and reads the open ID tied to a bank account. updateOpenID writes the ID into the login
 * configuration of the account found by number and customer, when one exists, and then into the
 * account properties. getOpenId prefers a per-account value and otherwise uses the CMBC_OPEN_ID
 * bank parameter from the request context.
 */
package kd.ebg.aqap.banks.cmbc.opa.utils;

import kd.ebg.aqap.banks.cmbc.opa.BankBusinessConfig;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.service.BankLoginConfigService;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.utils.string.StringUtils;

public class OpenIDUtil {
    private OpenIDUtil() {
    }

    public static void updateOpenID(String customID, String openId, String accNo) {
        BankAcntRepository bankAcntRepository = SpringContextUtil.getBean(BankAcntRepository.class);
        BankAcnt bankAcnt = bankAcntRepository.findByAccNoAndCustomID(accNo, customID);
        // When no account matches, the login-config write is skipped, but the account property
        // below is still saved.
        if (bankAcnt != null) {
            BankLoginConfigService service = SpringContextUtil.getBean(BankLoginConfigService.class);
            service.saveBankLoginConfig("CMBC_OPEN_ID", openId, bankAcnt.getBankLoginId(), customID);
        }
        ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
        objectPropertyService.saveAcntProperties("CMBC_ACCNO_OPEN_ID", openId, accNo);
    }

    /**
     * An empty per-account value counts as missing, so the lookup falls through to the context
     * parameter.
     */
    public static String getOpenId(String AccNo) {
        String openId = BankBusinessConfig.getAccNoOpenId(AccNo);
        if (StringUtils.isNotEmpty(openId)) {
            return openId;
        }
        return RequestContextUtils.getBankParameterValue("CMBC_OPEN_ID");
    }
}
