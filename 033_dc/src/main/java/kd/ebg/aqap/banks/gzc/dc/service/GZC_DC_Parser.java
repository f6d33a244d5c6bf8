/*
 * Turns the Head of a GZC_DC XML response into a BankResponse that carries only the rejection code
 * and message. The element passed in must have a Head child; otherwise the first read on Head
 * fails with a NullPointerException.
 */
package kd.ebg.aqap.banks.gzc.dc.service;

import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GZC_DC_Parser {

    private static Logger logger = LoggerFactory.getLogger(GZC_DC_Parser.class);

    public static BankResponse parseINFO(Element element) {
        BankResponse bankResponse = new BankResponse();

        Element Head = element.getChild("Head");
        // JDOM getChildTextTrim returns null when the child is absent, so a response without
        // E2BRejCode yields a null response code.
        String returnCode = Head.getChildTextTrim("E2BRejCode");

        String returnMessage = Head.getChildTextTrim("E2BRejMsg");

        String E2BjnlNo = Head.getChildTextTrim("E2BjnlNo");

        String EntTrsDate = Head.getChildTextTrim("EntTrsDate");

        String EntTimestamp = Head.getChildTextTrim("EntTimestamp");

        String EntUserId = Head.getChildTextTrim("EntUserId");

        String EntJnlNo = Head.getChildTextTrim("EntJnlNo");

        bankResponse.setResponseCode(returnCode);
        // A missing or empty E2BRejMsg is stored as an empty string, never null.
        if (StringUtils.isEmpty(returnMessage)) {
            bankResponse.setResponseMessage("");
        } else {
            bankResponse.setResponseMessage(returnMessage);
        }

        return bankResponse;
    }
}
