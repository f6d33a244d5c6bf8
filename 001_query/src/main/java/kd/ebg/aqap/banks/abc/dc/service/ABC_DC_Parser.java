package kd.ebg.aqap.banks.abc.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads the bank's answers: the 7-character frame head is skipped, the &lt;ap&gt; root parsed, and
 * RespCode / RespInfo (with RxtInfo, the extra text) give the response code and message.
 */
public class ABC_DC_Parser {

    public static Element parseString2Root(String response) {
        int start = response == null ? -1 : response.indexOf('<');
        if (start < 0) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的报文不是XML格式：%s", "ABC_DC_Parser_0", "ebg-aqap-banks-abc-dc", new Object[0]), response));
        }
        return JDomUtils.string2Root(response.substring(start), RequestContextUtils.getCharset());
    }

    public static BankResponse parseHeader(Element root) {
        BankResponse response = new BankResponse();
        response.setResponseCode(root.getChildTextTrim("RespCode"));
        String info = root.getChildTextTrim("RespInfo");
        String extra = root.getChildTextTrim("RxtInfo");
        response.setResponseMessage(extra == null || extra.isEmpty() ? info : info + " " + extra);
        return response;
    }
}
