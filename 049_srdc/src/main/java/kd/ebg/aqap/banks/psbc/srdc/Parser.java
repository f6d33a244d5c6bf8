/*
 * Extracts the status fields from the Head element of a bank reply into a BankResponse.
 * checkResponse only copies OpRetCode and OpRetMsg. Deciding whether the code means success is
 * left to the caller.
 */
package kd.ebg.aqap.banks.psbc.srdc;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.psbc.srdc.util.DomHelper;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Parser {
    private final static Logger log = LoggerFactory.getLogger(Parser.class);


    public static BankResponse checkResponse(Element element, String tips) {
        Element Head = DomHelper.getChildElementNotNull(element, "Head");

        // tips is formatted into the label given to the NotNull lookup of the required return
        // code.
        String OpRetCode = DomHelper.getChildTextNotNull(Head, "OpRetCode",
                String.format(ResManager.loadKDString("%s 返回码", "Parser_1", "ebg-aqap-banks-psbc-srdc", new Object[0]), tips));

        // A missing message is read through the NullAsBlank helper, unlike the code, which goes
        // through the NotNull lookup.
        String OpRetMsg = DomHelper.getChildTextNullAsBlank(Head, "OpRetMsg");

        BankResponse bankResponse = new BankResponse();
        bankResponse.setResponseCode(OpRetCode);
        bankResponse.setResponseMessage(OpRetMsg);
        return bankResponse;

    }
}
