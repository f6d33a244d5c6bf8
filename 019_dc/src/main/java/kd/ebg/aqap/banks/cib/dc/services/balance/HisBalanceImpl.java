/*
 * Builds a history-balance query for one account over a date range, and turns the bank's XML reply
 * into one balance entry per returned day. pack rejects accounts whose configured type is "fixed",
 * uses the request sequence as TRNUID, and sends only the start and end dates. parse checks an
 * optional sign-on status first, then the transaction status, then that the returned account
 * matches the requested one, and only then reads the DETAIL rows. The two methods share no state:
 * each call works only from the request and the string passed to it.
 */
package kd.ebg.aqap.banks.cib.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 历史余额
 * 只需要传输日期，无需指定时间
 */
public class HisBalanceImpl extends AbstractBalanceImpl implements IHisBalance {

    @Override
    public String pack(BankBalanceRequest request) {
        // The account type is looked up by account number and compared ignoring case, so "FIXED"
        // is also rejected, before any XML is built.
        if ("fixed".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(request.getAcnt().getAccNo()))) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("请求错误，不是资金上划，也不是资金下拨", "HisBalanceImpl_0", "ebg-aqap-banks-cib-dc", new Object[0]));
        }

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element in = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element st = JDomUtils.addChild(in, "HISBALQUERYTRNRQ");

        // The bank request sequence from the current request context becomes TRNUID, so a request
        // context must be set before pack is called.
        String packageID = RequestContextUtils.getRequestContext().getBankRequestSeq();
        JDomUtils.addChild(st, "TRNUID", packageID);

        Element rd = JDomUtils.addChild(st, "HISBALQUERYRQ");

        Element ad = JDomUtils.addChild(rd, "HISBALQUERYINFO");
        JDomUtils.addChild(ad, "ACCTID", request.getAcnt().getAccNo());
        // Only the date part is sent: a four-digit year, then the month and day as two digits
        // each, joined by hyphens, with no time.
        JDomUtils.addChild(ad, "DTSTART", request.getStartDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        JDomUtils.addChild(ad, "DTEND", request.getEndDate().format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));

        // The document is serialized in the charset taken from the same request context that
        // supplied TRNUID.
        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }


    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        Element root = CIB_DC_Parser.parseString2Root(responseStr);

        // The sign-on block is optional. When it is present, its SONRS/STATUS CODE must be "0"
        // after trimming. A missing SONRS, STATUS or CODE raises a NullPointerException instead of
        // the service exception.
        Element SIGNONMSGSRSV1 = root.getChild("SIGNONMSGSRSV1");
        if (SIGNONMSGSRSV1 != null) {
            //登录处理
            String CODE = (((SIGNONMSGSRSV1.getChild("SONRS")).getChild("STATUS"))).getChildText("CODE");
            String MESSAGE = (((SIGNONMSGSRSV1.getChild("SONRS")).getChild("STATUS"))).getChildText("MESSAGE");
            if (!"0".equals(CODE.trim())) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("登录响应状态异常：%1$s（期望值：0），状态信息：%2$s。", "HisBalanceImpl_8",
                                "ebg-aqap-banks-cib-dc", new Object[0]), CODE, MESSAGE));
            }
        }

        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        // Unlike the sign-on block, SECURITIES_MSGSRSV1 and HISBALQUERYTRNRS are required: if
        // either is absent, the next call throws a NullPointerException.
        Element eb = eb1.getChild("HISBALQUERYTRNRS");
        Element status = eb.getChild("STATUS");
        // getChildTextTrim trims the text, so " 0 " counts as success; a missing CODE gives null,
        // which fails the check below and throws.
        String iRetCode = status.getChildTextTrim("CODE");
        String msg = status.getChildTextTrim("MESSAGE");

        List<BalanceInfo> result = new ArrayList<>(16);
        if (!"0".equals(iRetCode)) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("请求错误，不是资金上划，也不是资金下拨", "HisBalanceImpl_9",
                            "ebg-aqap-banks-cib-dc", new Object[0]) + iRetCode + " " + msg);
        } else {
            Element rs = eb.getChild("HISBALQUERYRS");
            Element info = JDomUtils.getChildElement(rs, "HISBALQUERYINFO");
            String accNo = JDomUtils.getChildText(info, "ACCTID");

            BankAcnt acnt = request.getAcnt();
            // The account comparison is exact and case-sensitive. A missing ACCTID is null, which
            // never matches, so it raises the mismatch exception.
            if (!acnt.getAccNo().equals(accNo)) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("银行返回账号[%1$s]与请求账号[%2$s]不一致。", "HisBalanceImpl_10",
                                "ebg-aqap-banks-cib-dc", new Object[0]), accNo, acnt.getAccNo()));
            } else {
                Element details = JDomUtils.getChildElement(info, "DETAILS");
                // An empty DETAILS element yields an empty response list rather than an error.
                List<Element> detailList = details.getChildren("DETAIL");
                for (Element detail : detailList) {
                    String hisBalanceStr = JDomUtils.getChildText(detail, "HISBALANCE");
                    String dateStr = JDomUtils.getChildText(detail, "DTFLOW");
                    BalanceInfo balance = new BalanceInfo();
                    balance.setBankAcnt(acnt);
                    // The currency comes from the request; the response is not read for it.
                    balance.setBankCurrency(request.getBankCurrency());

                    // DTFLOW must be in yyyy-MM-dd form. Appending "235959" stamps each balance at
                    // 23:59:59 of that day. Any other DTFLOW shape throws a
                    // DateTimeParseException.
                    balance.setBalanceDateTime(LocalDateTime
                            .parse(dateStr + "235959", DateTimeFormatter.ofPattern("yyyy-MM-ddHHmmss")));
                    // An empty or non-numeric HISBALANCE throws a NumberFormatException and aborts
                    // the whole parse, discarding the rows already read.
                    balance.setCurrentBalance(new BigDecimal(hisBalanceStr));
                    result.add(balance);
                }
            }
        }
        return new EBBankBalanceResponse(result);
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "kingdee";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史余额", "HisBalanceImpl_7", "ebg-aqap-banks-cib-dc", new Object[0]);
    }
}
