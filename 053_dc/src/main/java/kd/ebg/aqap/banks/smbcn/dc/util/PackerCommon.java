/*
 * Static helpers that build the JDOM pieces of outgoing bank messages. getHeaderElement fills the
 * reqInfo header from bank parameters on the request context, a date-prefixed package number and
 * the local request time. getReqElement(root, transCode) attaches that header and an empty req to
 * a root. getBaseElement then adds the account block that getReqElement(accno, currency) builds
 * from the account's configured branch code and GL subcode. getOpAccProElement builds the payee
 * block from a PaymentInfo.
 */
package kd.ebg.aqap.banks.smbcn.dc.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.smbcn.dc.SmbcnDcBankBusinessConfig;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.frame.Sequence;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PackerCommon {
    /**
     * 组装报文头 reqInfo：交易码、版本号、企业参数、包序号和请求时间
     */
    public static Element getHeaderElement(String transCode) {
        Element reqInfo = new Element("reqInfo");
        JDomUtils.addChild(reqInfo, "transCode", transCode);
        JDomUtils.addChild(reqInfo, "verNo", "1.0");
        JDomUtils.addChild(reqInfo, "corpNo", RequestContextUtils.getBankParameterValue("corpNo"));
        JDomUtils.addChild(reqInfo, "operater", RequestContextUtils.getBankParameterValue("operater"));
        JDomUtils.addChild(reqInfo, "vOperater", RequestContextUtils.getBankParameterValue("vOperater"));
        // pkgNo joins the yyMMdd date of this call with the value of
        // Sequence.getAutoincrementNumber(6), so the counter part restarts its meaning under each
        // day's prefix.
        String prefix = DateTimeUtils.format(new Date(), "yyMMdd");
        JDomUtils.addChild(reqInfo, "pkgNo", prefix + Sequence.getAutoincrementNumber(6));

        // Date and time are both taken from one LocalDateTime, so the two halves of reqTime cannot
        // fall on different sides of midnight. The result has the form yyyy-MM-ddTHH:mm:ss with no
        // zone.
        LocalDateTime now = LocalDateTime.now();
        String date = now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        String timeStr = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));

        JDomUtils.addChild(reqInfo, "reqTime", date + "T" + timeStr);

        return reqInfo;
    }


    /**
     * Adds the header first and req second under root, then returns req so callers can append
     * business fields to it.
     */
    public static Element getReqElement(Element root, String transCode) {
        Element reqInfo = PackerCommon.getHeaderElement(transCode);
        JDomUtils.addChild(root, reqInfo);
        Element req = new Element("req");
        JDomUtils.addChild(root, req);
        return req;
    }

    /**
     * Throws a service exception when the account has no branch code or GL subcode in its extra
     * attributes. Otherwise it returns accPro with the branch, account, currency and GL subcode.
     */
    public static Element getReqElement(String accno, String currency) {
        Element accPro = new Element("accPro");
        String brchCode = SmbcnDcBankBusinessConfig.getbrchCode(accno);
        if (StringUtils.isEmpty(brchCode)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("账号分行代码不能为空，请在账号附加属性维护。", "PackerCommon_0", "ebg-aqap-banks-smbcn-dc", new Object[0]));
        }
        JDomUtils.addChild(accPro, "brchCode", brchCode);
        JDomUtils.addChild(accPro, "accNo", accno);
        JDomUtils.addChild(accPro, "currCode", currency);
        String glSubCode = SmbcnDcBankBusinessConfig.getGLSUBCD(accno);
        if (StringUtils.isEmpty(glSubCode)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("账号 GLSUBCD不能为空，请在账号附加属性维护。", "PackerCommon_1", "ebg-aqap-banks-smbcn-dc", new Object[0]));
        }
        JDomUtils.addChild(accPro, "glSubCode", glSubCode);
        // The four reserved fields are always sent, present but empty.
        JDomUtils.addChild(accPro, "reserved1", "");
        JDomUtils.addChild(accPro, "reserved2", "");
        JDomUtils.addChild(accPro, "reserved3", "");
        JDomUtils.addChild(accPro, "reserved4", "");
        return accPro;
    }

    public static Element getOpAccProElement(PaymentInfo info) {
        Element opAccPro = new Element("opAccPro");
        JDomUtils.addChild(opAccPro, "accNo", info.getIncomeAccNo());
        JDomUtils.addChild(opAccPro, "accName", info.getIncomeAccName());
        JDomUtils.addChild(opAccPro, "bankName", info.getIncomeBankName());
        // An empty payee province is replaced by the localized text 其他, so district is never sent
        // blank.
        if (StringUtils.isEmpty(info.getIncomeProvince())) {
            JDomUtils.addChild(opAccPro, "district", ResManager.loadKDString("其他", "PackerCommon_2", "ebg-aqap-banks-smbcn-dc", new Object[0]));
        } else {
            JDomUtils.addChild(opAccPro, "district", info.getIncomeProvince());//区域名称	district	一级省市名称
        }
        return opAccPro;
    }

    /**
     * Returns req with accPro already its first child; anything the caller adds comes after the
     * account block.
     */
    public static Element getBaseElement(Element root, String transCode, String accno, String currency) {
        Element req = getReqElement(root, transCode);
        Element accPro = PackerCommon.getReqElement(accno, currency);
        JDomUtils.addChild(req, accPro);
        return req;
    }
}
