package kd.ebg.aqap.banks.icbc.opa.service.util;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.icbc.opa.ICBCOpaMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The transaction date (yyyyMMdd) sent to ICBC: on a bank test system whose date is not today it
 * is the bank login's signDate4Test, else today.
 */
public class TestDateUtil {

    public static String getDate() {
        String testDate = RequestContextUtils.getBankParameterValue(ICBCOpaMetaDataImpl.signDate4Test);
        if (StringUtils.isNotEmpty(testDate) && StringUtils.isNotEmpty(testDate.trim())) {
            return testDate.trim();
        }
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
