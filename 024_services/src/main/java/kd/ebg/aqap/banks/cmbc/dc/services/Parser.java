/*
 * Turns responseHeader/status of an answer into a BankResponse holding the code and message.
 */
package kd.ebg.aqap.banks.cmbc.dc.services;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

/**
 * Reads responseHeader/status of an answer: code ("0" is success) and message.
 */
public class Parser implements Constants {

    private Parser() {
    }

    public static BankResponse parseResponse(Element root) {
        BankResponse response = new BankResponse();
        Element header = root.getChild("responseHeader");
        Element status = header == null ? null : header.getChild("status");
        // A missing header or status gives an empty code, which never equals SUCCESS_CODE "0".
        if (status == null) {
            response.setResponseCode("");
            response.setResponseMessage("responseHeader/status missing");
            return response;
        }
        // An absent code element leaves the code null; only the message is turned into "".
        response.setResponseCode(status.getChildTextTrim("code"));
        String message = status.getChildTextTrim("message");
        response.setResponseMessage(message == null ? "" : message);
        return response;
    }
}
