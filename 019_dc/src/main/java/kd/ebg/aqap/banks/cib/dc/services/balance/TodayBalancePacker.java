/*
 * Builds the XML request for one account's current balance. It takes the shared FOX sign-on frame,
 * appends a SCUSTSTMTTRNRQ statement request for the account with transactions excluded, and
 * serializes the whole tree in the request charset. The request sequence from the current request
 * context becomes TRNUID.
 */
package kd.ebg.aqap.banks.cib.dc.services.balance;

import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 兴业银行(企业直连)当日余额请求报文: the statement request SCUSTSTMTTRNRQ of one account without
 * transactions (INCTRAN/INCLUDE N), answered with LEDGERBAL and AVAILBAL (TodayBalanceParser).
 */
public class TodayBalancePacker {

    public String packTodayBalance(BankBalanceRequest request) {
        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element in = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element trnrq = JDomUtils.addChild(in, "SCUSTSTMTTRNRQ");
        JDomUtils.addChild(trnrq, "TRNUID", RequestContextUtils.getRequestContext().getBankRequestSeq());
        Element rq = JDomUtils.addChild(trnrq, "SCUSTSTMTRQ");
        Element from = JDomUtils.addChild(rq, "ACCTFROM");
        JDomUtils.addChild(from, "ACCTID", request.getAcnt().getAccNo());
        Element inctran = JDomUtils.addChild(rq, "INCTRAN");
        JDomUtils.addChild(inctran, "INCLUDE", "N");
        // cms is the FOX root, so it serializes directly without walking up from a transaction
        // element.
        return JDomUtils.root2String(cms, RequestContextUtils.getCharset());
    }
}
