/*
 * parseResponse drops everything up to and including the first '#' and parses the rest as UTF-8
 * XML. It returns the retCode of opRep/opResult as the response code and errMsg as the message. If
 * there is no '#', indexOf gives -1 and the whole string is parsed.
 */
package kd.ebg.aqap.banks.czccb.dc.service;

import org.jdom2.Element;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

/**
 * Reads the result of an answer: the XML after the header's '#', whose opRep/opResult holds
 * retCode and errMsg.
 */
public class Parser {

    private Parser() {
    }

    public static BankResponse parseResponse(String rspStr) {
        String body = rspStr.substring(rspStr.indexOf('#') + 1);
        Element opResult;
        try {
            // A missing opRep or opResult yields null from getChild, and the resulting
            // NullPointerException is caught below and reported as a parse failure, just like
            // malformed XML.
            opResult = JDomUtils.string2Root(body, "UTF-8").getChild("opRep").getChild("opResult");
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析报文失败", "Parser_0", "ebg-aqap-banks-czccb-dc", new Object[0]), e);
        }
        BankResponse response = new BankResponse();
        // If retCode is absent the response code is null, which callers comparing against "000000"
        // treat as a failure.
        response.setResponseCode(opResult.getChildTextTrim("retCode"));
        String errMsg = opResult.getChildTextTrim("errMsg");
        // A missing errMsg becomes "" so that formatted error messages never show "null".
        response.setResponseMessage(errMsg == null ? "" : errMsg);
        return response;
    }
}
