package kd.ebg.aqap.banks.boc.net.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * The front machine's answer to a message it could not take (trn-b2eerror-rs): thrown as a
 * service exception with the bank's code and message.
 */
public class Parser {

    public static void parserB2eError(Element root) {
        Element trans = root.getChild("trans");
        if (trans == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文缺少trans节点。", "Parser_0", "ebg-aqap-banks-boc-net", new Object[0]));
        }
        Element error = trans.getChild("trn-b2eerror-rs");
        if (error != null) {
            Element status = error.getChild("status");
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回：%1$s,%2$s", "Parser_1", "ebg-aqap-banks-boc-net", new Object[0]),
                    status.getChildTextTrim("rspcod"), status.getChildTextTrim("rspmsg")));
        }
    }
}
