/*
 * Reads the HEAD child of a bank reply's root element into a BankResponse with trimmed RET_CODE
 * and RET_MSG. A missing HEAD raises a service exception instead.
 */
package kd.ebg.aqap.banks.scnx.dc.services.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

/**
 * 公共响应头解析：ROOT/HEAD 的 RET_CODE（000000 为成功）和 RET_MSG。
 */
public class CommonParser {

    public static BankResponse parserHead(Element root) {
        Element head = root.getChild("HEAD");
        if (head == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行响应报文缺少HEAD节点。", "CommonParser_0", "ebg-aqap-banks-scnx-dc", new Object[0]));
        }
        BankResponse response = new BankResponse();
        // getChildTextTrim yields null when RET_CODE is absent, so callers comparing the code must
        // allow for null.
        response.setResponseCode(head.getChildTextTrim("RET_CODE"));
        response.setResponseMessage(head.getChildTextTrim("RET_MSG"));
        return response;
    }
}
