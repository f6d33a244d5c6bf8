/*
 * Turns the Head of an eb2e answer into a BankResponse for PaymentImpl and QueryPayImpl.
 */
package kd.ebg.aqap.banks.hbb.dc.util;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

/**
 * Reads the Head of the bank's eb2e answers: ReturnCode ("00000000" is success) and ReturnMsg.
 */
public class HeadParser {

    public static BankResponse parserCommonInfo(Element root) {
        Element head = root == null ? null : root.getChild("Head");
        // A null root and a root without a Head are treated alike: both throw a service exception
        // instead of giving a response with null fields.
        if (head == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的报文缺少Head节点。", "HeadParser_0", "ebg-aqap-banks-hbb-dc", new Object[0]));
        }
        BankResponse response = new BankResponse();
        // A missing ReturnCode gives null, which callers compare against "00000000" and so treat
        // as a refusal.
        response.setResponseCode(head.getChildTextTrim("ReturnCode"));
        response.setResponseMessage(head.getChildTextTrim("ReturnMsg"));
        return response;
    }
}
