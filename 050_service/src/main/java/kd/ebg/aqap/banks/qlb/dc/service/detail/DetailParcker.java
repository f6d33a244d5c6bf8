/*
 * Builds a signed detail request for one account, currency and date range. The transaction code is
 * chosen from bank configuration, and the same code goes into both the common head and the outer
 * wrapper. The XML is serialized as GBK, signed with SignHelper and wrapped by QLB_Packer.
 */
package kd.ebg.aqap.banks.qlb.dc.service.detail;

import kd.ebg.aqap.banks.qlb.dc.service.BankBusinessConfig;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Constants;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Packer;
import kd.ebg.aqap.banks.qlb.dc.service.utils.SignHelper;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class DetailParcker implements QLB_Constants {
    public static String packDetailMessage(BankDetailRequest rqst) throws EBServiceException {
        // CBE002 is the default. CBE008 is used only when the configured detail code equals
        // "CBE008" exactly, so null or any other value keeps CBE002.
        String tranCode  ="CBE002";
        if("CBE008".equals(BankBusinessConfig.getDetailCode())){
            tranCode  ="CBE008";
        }
        Element root = QLB_Packer.createCommonHead(tranCode, Sequence.genSequence());
        Element ReqParam = root.getChild("opReq").getChild("ReqParam");
        JDomUtils.addChild(ReqParam, "accountNo", rqst.getAcnt().getAccNo());
        JDomUtils.addChild(ReqParam, "currencyType", rqst.getBankCurrency());
        // Start and end dates are formatted by LocalDateUtil.formatDate from the request's
        // LocalDate values.
        JDomUtils.addChild(ReqParam, "beginDate", LocalDateUtil.formatDate(rqst.getStartDate()));
        JDomUtils.addChild(ReqParam, "endDate", LocalDateUtil.formatDate(rqst.getEndDate()));
        // Both paging fields are sent as -1, and this method issues a single request per call with
        // no page-by-page loop.
        JDomUtils.addChild(ReqParam, "turnPageBeginPos", "-1");
        JDomUtils.addChild(ReqParam, "turnPageShowNum", "-1");
        JDomUtils.addChild(ReqParam, "ReqReserved1", "");
        JDomUtils.addChild(ReqParam, "ReqReserved2", "");
        // The signature covers this GBK string, so the request tree must be complete before this
        // line.
        String xmlMsg = JDomUtils.root2String(root, "GBK");
        SignHelper signHelper = new SignHelper();
        String signData = signHelper.sign(xmlMsg);
        return QLB_Packer.packRequestMsg(tranCode, signData);
    }
}
