/*
 * Turns the head line of the bank's reply into a BankResponse that holds only RetCode and RetMsg,
 * and leaves the XML body after the line to the caller.
 */
package kd.ebg.aqap.banks.adbc.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

/**
 * Reads the head line of the bank's answer, "{…|RetCode:S0000|RetMsg:…}" and CRLF: RetCode and
 * RetMsg give the response code and message (S0000 is success).
 */
public class Parser {

    public static BankResponse parseResponse(String response) {
        int start = response.indexOf('{');
        // The head must end in "}\r\n". Without it, end is -1 and fails the check below, and so
        // does a terminator found before the opening brace.
        int end = response.indexOf("}\r\n");
        if (start < 0 || end < start) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回的报文头格式错误：%s", "Parser_0", "ebg-aqap-banks-adbc-dc", new Object[0]), response));
        }
        BankResponse bankResponse = new BankResponse();
        // Fields are split on "|" and each one on its first colon, so "RetMsg:a:b" keeps "a:b".
        // Pieces without a colon and unknown keys are skipped, and a head that lacks RetCode
        // leaves the code unset.
        for (String item : response.substring(start + 1, end).split("\\|")) {
            int colon = item.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = item.substring(0, colon).trim();
            String value = item.substring(colon + 1).trim();
            if ("RetCode".equals(key)) {
                bankResponse.setResponseCode(value);
            } else if ("RetMsg".equals(key)) {
                bankResponse.setResponseMessage(value);
            }
        }
        return bankResponse;
    }
}
