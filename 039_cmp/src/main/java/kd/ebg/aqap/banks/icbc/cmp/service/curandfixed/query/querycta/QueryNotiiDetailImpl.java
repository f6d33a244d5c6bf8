/*
 * Fetches the terms of one fixed account and copies them onto the first info of the request. pack
 * asks, under biz code QRYTZINFO, for that info's fixed account and currency over the single day
 * of its transaction date. parse keeps only the rd rows whose CheckNo matches the info's request
 * number without its tag. For those rows it copies the dates and rates, plus the Balance held on
 * the out element. QueryCurToNotiiImpl calls this query after storing the status reply's CheckNo
 * through the tagged setter. This parse never changes the info's state, so the state set by the
 * caller stays.
 */
package kd.ebg.aqap.banks.icbc.cmp.service.curandfixed.query.querycta;

import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Packer;
import kd.ebg.aqap.banks.icbc.cmp.service.ICBC_CMP_Parser;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

public class QueryNotiiDetailImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The base setup runs first, and then the Content-Type header is set to form-urlencoded.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        org.jdom2.Element root = ICBC_CMP_Packer.createICBCCMPRootForPay(getBizCode(), cafInfos.get(0).getBatchSeqId());
        org.jdom2.Element eb = root.getChild("eb");
        org.jdom2.Element in = JDomUtils.addChild(eb, "in");
        // The request is keyed by the fixed account number and currency, not by a query serial as
        // in the status query.
        JDomUtils.addChild(in, "AcctNo", curAndFixedInfo.getFixedAccNo());
        JDomUtils.addChild(in, "CurrType", curAndFixedInfo.getCurrency());
        JDomUtils.addChild(in, "BeginDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomUtils.addChild(in, "EndDate", curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // An empty continuation tag asks for the first page only.
        JDomUtils.addChild(in, "NextTag", "");//续传标识
        JDomUtils.addChild(in, "ReqReserved1", "");
        JDomUtils.addChild(in, "ReqReserved2", "");
        String encoding = "GBK";
        String reqstMsg = JDomUtils.root2String(root, encoding);
        return ICBC_CMP_Packer.createMessageWithHeadForPay(reqstMsg, getBizCode(), "0.0.0.1", 0, cafInfos.get(0).getBatchSeqId());
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspMsg) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        String retMsgDecoded = ICBC_CMP_Parser.decodeRsp(rspMsg, true);
        EBContext context = EBContext.getContext();
        String encoding = context.getCharsetName();
        org.jdom2.Element root = JDomUtils.string2Root(retMsgDecoded, encoding);
        org.jdom2.Element eb = root.getChild("eb");
        org.jdom2.Element pub = eb.getChild("pub");
        BankResponse headRsp = ICBC_CMP_Parser.parseHeader(pub);
        org.jdom2.Element out = eb.getChild("out");
        // When the header code is not "0" or no out element exists, the list is returned
        // unchanged.
        if ("0".equalsIgnoreCase(headRsp.getResponseCode()) && (out != null)) {
            List rds = out.getChildren("rd");
            // Balance is read once from out, not from each row, so every matching row stores the
            // same balance.
            String bal = out.getChildTextTrim("Balance");
            for (int i = 0; i < rds.size(); i++) {
                org.jdom2.Element rd = (org.jdom2.Element) rds.get(i);
                String checkNo = rd.getChildTextTrim("CheckNo");
                // The match ignores case. If several rows match, each overwrites the same info and
                // the last one wins.
                if (checkNo.equalsIgnoreCase(curAndFixedInfo.getReqNbrWithoutTag())) {
                    String openDate = rd.getChildTextTrim("OpenDate");
                    String beginDebtDate = rd.getChildTextTrim("BeginDebtDate");
                    String rate = rd.getChildTextTrim("Rate");
                    String dealLine = rd.getChildTextTrim("DealLine");
                    String closeDate = rd.getChildTextTrim("CloseDate");
                    String cRate = rd.getChildTextTrim("CRate");
                    // Hyphens are stripped from each date, so a hyphen-separated date is stored as
                    // digits only.
                    curAndFixedInfo.setOpenDate(openDate.replace("-", ""));
                    curAndFixedInfo.setRateDate(beginDebtDate.replace("-", ""));
                    // CRate is stored as received, without the scaling applied to Rate.
                    curAndFixedInfo.setCloseInt(cRate);
                    // Rate must be numeric text. Unlike QueryCurToFixedImpl there is no empty
                    // check, so an empty Rate makes this constructor throw NumberFormatException.
                    BigDecimal rateBig = new BigDecimal(rate);
                    // The rate is divided by one million to five decimals, and rounding mode 1
                    // (ROUND_DOWN) truncates. For example, "2250000" becomes 2.25000, and
                    // "1234567" becomes 1.23456.
                    BigDecimal divide = rateBig.divide(new BigDecimal("1000000"), 5, 1);
                    curAndFixedInfo.setRate(divide.toString());
                    // DealLine is stored as the info's end date.
                    curAndFixedInfo.setEndDate(dealLine.replace("-", ""));
                    curAndFixedInfo.setCloseDate(closeDate.replace("-", ""));
                    curAndFixedInfo.setAccBal(bal);
                }
            }
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        } else {
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        }

    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "QRYTZINFO";
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
