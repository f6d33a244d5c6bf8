/*
 * Builds one page request of the account detail query and returns it as text in the request
 * charset.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.detail;

import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.DateHelper;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * One page of the account detail query: detailLoad, or B2EVirtualTransDetailQryNew for a virtual
 * account; the page starts at the 1-based row pageTag and holds NewDetailPage.PAGE_SIZE rows.
 */
public class NewDetailPacker {

    private NewDetailPacker() {
    }

    public static String packTodayDetail(BankDetailRequest rqst, String pageTag) {
        String accNo = rqst.getAcnt().getAccNo();
        // The transaction code is chosen per account from its bank_accType value.
        String trnCode = BankBusinessConfig.isVirtualAccount(accNo) ? "B2EVirtualTransDetailQryNew" : "detailLoad";
        Element root = Packer.createMessageWithHead(trnCode);
        Element body = JDomUtils.addChild(root, "xDataBody");
        // A new trnId is made for each page request.
        JDomUtils.addChild(body, "trnId", Sequence.genSequence());
        JDomUtils.addChild(body, "acntNo", accNo);
        JDomUtils.addChild(body, "currency", rqst.getBankCurrency());
        // Null dates become empty elements through formatDate.
        JDomUtils.addChild(body, "dateFrom", DateHelper.formatDate(rqst.getStartDate()));
        JDomUtils.addChild(body, "dateTo", DateHelper.formatDate(rqst.getEndDate()));
        // pageTag is written as given, with no check or conversion.
        JDomUtils.addChild(body, "startNo", pageTag);
        JDomUtils.addChild(body, "queryRows", String.valueOf(NewDetailPage.PAGE_SIZE));
        return JDomUtils.root2String(root, RequestContextUtils.getCharset());
    }
}
