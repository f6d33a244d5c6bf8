/*
 * Reads a QFACCTMEAS reply and sets the available balance on the given BalanceInfo, leaving its
 * other fields as they were. The reply is decoded and parsed with the request-context charset, and
 * its pub status is checked. BankBusinessConfig then decides which out field holds the amount.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.balance;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.cmp.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QFACCTMEASParser {

    public void parseQFACCTMEASMessage(BalanceInfo balance, String rspStr) {
        String retMsg = ICBC_CMP_Parser.decodeRsp(rspStr, true);
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(retMsg, encoding);
        Element eb = root.getChild("eb");
        Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        // Only the exact code "0" counts as success, and anything else throws with the code and
        // the message joined by a space.
        if (!"0".equals(headRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("可用余额信息查询失败 :%s。", "QFACCTMEASParser_1", "ebg-aqap-banks-icbc-cmp"), StringUtils.catWithSpace(new String[]{headRsp.getResponseCode(), headRsp.getResponseMessage()}));
            throw EBExceiptionUtil.serviceException(errorMsg);
        } else {
            Element out = eb.getChild("out");
            // The switches are tried in order, so AvaPayAmt wins when both are on, and ABanlance
            // is the fallback when neither is.
            if (BankBusinessConfig.isAvailableBalanceFromQFACCTMEASAvaPayAmt()) {
                String AvaPayAmt = JDomUtils.getChildText(out, "AvaPayAmt");
                balance.setAvailableBalance(ParserUtils.convertCentStr2Yuan(AvaPayAmt));
            } else if (BankBusinessConfig.isAvailableBalanceFromQFACCTMEASReserved2()) {
                String RepReserved2 = JDomUtils.getChildText(out, "RepReserved2");
                // The -1 limit keeps trailing empty fields, so "a|b|1234|" yields four parts and
                // index 2, the third field "1234", is taken. With fewer than four parts, the
                // available balance is left unset.
                String[] RepReserved2Arr = RepReserved2.split("\\|", -1);
                if (RepReserved2Arr.length >= 4) {
                    balance.setAvailableBalance(ParserUtils.convertCentStr2Yuan(RepReserved2Arr[2]));
                }
            } else {
                String ABanlance = JDomUtils.getChildText(out, "ABanlance");
                balance.setAvailableBalance(ParserUtils.convertCentStr2Yuan(ABanlance));
            }

        }
    }

}
