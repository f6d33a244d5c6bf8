package kd.ebg.aqap.banks.bnpp.h2h.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads the head of an H2H proxy reply: rspcode (BIZ_SUCCESS when the proxy handled the request)
 * and rspMsg.
 */
public class TH2HParser {

    public static BankResponse parseHeader(Element root) {
        BankResponse response = new BankResponse();
        Element head = JDomUtils.getChildElementNotNull(root, "head");
        String code = JDomUtils.getChildTextNotNull(head, "rspcode",
                ResManager.loadKDString("响应码", "TH2HParser_0", "ebg-aqap-banks-bnpp-h2h"));
        String msg = JDomUtils.getChildTextNullAsBlank(head, "rspMsg");
        response.setResponseCode(code);
        response.setResponseMessage(msg);
        response.setSuccess("BIZ_SUCCESS".equals(code));
        return response;
    }
}
