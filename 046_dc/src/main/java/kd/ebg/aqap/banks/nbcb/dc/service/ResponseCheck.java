/*
 * Reads opRep into a BankResponse and turns any non-success code into a service exception whose
 * message starts with the caller's tips.
 */
package kd.ebg.aqap.banks.nbcb.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

/**
 * The answer's opRep/retCode: "0" is success; any other code fails the call with the bank's
 * errorMsg.
 */
public class ResponseCheck {

    public static final String SUCCESS = "0";

    public static BankResponse getResponse(Element nbcbEBankData) {
        Element opRep = DomHelper.getChildElementNotNull(nbcbEBankData, "opRep");
        BankResponse response = new BankResponse();
        // retCode must exist and is trimmed, so a padded 0 still succeeds. A missing opRep or
        // retCode fails earlier with DomHelper's missing-node error.
        response.setResponseCode(DomHelper.getChildTextNotNull(opRep, "retCode"));
        String message = DomHelper.getChildText(opRep, "errorMsg");
        // A missing errorMsg becomes an empty message, so the failure text never shows null.
        response.setResponseMessage(message == null ? "" : message.trim());
        return response;
    }

    public static void checkResponse(Element nbcbEBankData, String tips) {
        BankResponse response = getResponse(nbcbEBankData);
        if (!SUCCESS.equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s失败，银行返回码：%2$s，返回信息：%3$s",
                    "ResponseCheck_0", "ebg-aqap-banks-nbcb-dc", new Object[0]), tips, response.getResponseCode(), response.getResponseMessage()));
        }
    }
}
