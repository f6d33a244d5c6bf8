package kd.ebg.aqap.banks.cib.dc.services;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Reads a CIB direct-link (FOX) answer.
 */
public class CIB_DC_Parser {

    /**
     * The root (FOX) of an answer in the login's charset. An empty answer throws.
     */
    public static Element parseString2Root(String rspStr) {
        if (StringUtils.isEmpty(rspStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文为空。", "CIB_DC_Parser_0", "ebg-aqap-banks-cib-dc", new Object[0]));
        }
        return JDomUtils.string2Root(rspStr.trim(), RequestContextUtils.getCharset());
    }

    /**
     * Throws when the sign-on block reports a code other than 0.
     */
    public static void checkSignOn(Element root) {
        Element signon = root.getChild("SIGNONMSGSRSV1");
        if (signon == null || signon.getChild("SONRS") == null) {
            return;
        }
        Element status = signon.getChild("SONRS").getChild("STATUS");
        String code = status == null ? null : status.getChildTextTrim("CODE");
        if (code != null && !"0".equals(code)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("登录响应状态异常：%1$s（期望值：0），状态信息：%2$s。", "CIB_DC_Parser_1", "ebg-aqap-banks-cib-dc", new Object[0]),
                    code, status.getChildTextTrim("MESSAGE")));
        }
    }

    /**
     * The answer's transaction element SECURITIES_MSGSRSV1/&lt;name&gt;, after the sign-on check.
     * A missing one throws.
     */
    public static Element getTransaction(Element root, String name) {
        checkSignOn(root);
        Element msg = root.getChild("SECURITIES_MSGSRSV1");
        Element trn = msg == null ? null : msg.getChild(name);
        if (trn == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回报文缺少节点%s。", "CIB_DC_Parser_2", "ebg-aqap-banks-cib-dc", new Object[0]), name));
        }
        return trn;
    }

    /**
     * STATUS/CODE (0 on success) and MESSAGE of a transaction element.
     */
    public static BankResponse getStatus(Element trn) {
        Element status = trn.getChild("STATUS");
        BankResponse response = new BankResponse();
        response.setResponseCode(status == null ? null : status.getChildTextTrim("CODE"));
        response.setResponseMessage(status == null ? null : status.getChildTextTrim("MESSAGE"));
        return response;
    }
}
