package kd.ebg.aqap.banks.cmbc.dc.services;

import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The clearing bank of an other-bank payment for the online (cyber) channel, as "code@_name":
 * the payee bank's CNAPS code and name when the payment carries both, else "".
 */
public class ClearCode {

    private static final ClearCode INSTANCE = new ClearCode();

    private ClearCode() {
    }

    public static ClearCode instance() {
        return INSTANCE;
    }

    public String getBackConpAndName(PaymentInfo paymentInfo) {
        String cnaps = paymentInfo.getIncomeCnaps();
        String name = paymentInfo.getIncomeBankName();
        if (StringUtils.isEmpty(cnaps) || StringUtils.isEmpty(name) || cnaps.trim().length() != 12) {
            return "";
        }
        return cnaps.trim() + "@_" + name.trim();
    }
}
