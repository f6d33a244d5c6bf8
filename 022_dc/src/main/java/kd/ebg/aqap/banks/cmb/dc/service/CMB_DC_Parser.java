package kd.ebg.aqap.banks.cmb.dc.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

/**
 * Reads the INFO block of a CMB answer: RETCOD (0 when the request was taken) and ERRMSG.
 */
public class CMB_DC_Parser {

    public static BankResponse parseINFO(Element root) {
        Element info = root == null ? null : root.getChild("INFO");
        if (info == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("招行返回报文缺少INFO节点。", "CMB_DC_Parser_0", "ebg-aqap-banks-cmb-dc"));
        }
        BankResponse response = new BankResponse();
        response.setResponseCode(info.getChildTextTrim("RETCOD"));
        response.setResponseMessage(info.getChildTextTrim("ERRMSG"));
        return response;
    }
}
