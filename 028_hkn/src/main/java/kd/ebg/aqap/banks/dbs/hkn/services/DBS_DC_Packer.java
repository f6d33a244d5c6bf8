package kd.ebg.aqap.banks.dbs.hkn.services;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.hkn.BankBusinessConfig;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Builds the header of the DBS API messages (DBS_HKN).
 */
public class DBS_DC_Packer {

    private static final String TIME_STAMP_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private DBS_DC_Packer() {
    }

    /**
     * msgId, the account's company id, a local time stamp and ctry: the alpha-2 code of the given
     * country (name or code), or the account's configured region code when it resolves to none.
     */
    public static JSONObject createHeader(String accNo, String country) {
        JSONObject header = new JSONObject();
        header.put("msgId", Sequence.genSequence());
        header.put("orgId", BankBusinessConfig.getCompanyId(accNo));
        header.put("timeStamp", new SimpleDateFormat(TIME_STAMP_PATTERN).format(new Date()));
        CountryISOCode code = StringUtils.isEmpty(country) ? null : ISOCountryUtils.getInstance().getCountryInfoByName(country);
        if (code == null && StringUtils.isNotEmpty(country)) {
            code = ISOCountryUtils.getInstance().getCountryInfo(country);
        }
        String ctry = code == null ? BankBusinessConfig.getAccCtry(accNo) : code.geteChart2();
        if (StringUtils.isEmpty(ctry)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("国家码：%s格式不对，或未能从国家代码表中匹配。", "DBS_DC_Packer_0", "ebg-aqap-banks-dbs-hkn"), country));
        }
        header.put("ctry", ctry);
        return header;
    }
}
