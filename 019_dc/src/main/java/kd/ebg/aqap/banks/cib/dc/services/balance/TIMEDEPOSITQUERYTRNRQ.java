/*
 * Builds and parses a time-deposit balance query through two static methods that share no state.
 * pack puts only the account number inside RQBODY and uses the context's request sequence as
 * TRNUID. parse checks the status code, compares TIMEACCTID with the requested account ignoring
 * case, and returns a single balance taken from BALAMT. No sign-on block is examined here.
 */
package kd.ebg.aqap.banks.cib.dc.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TIMEDEPOSITQUERYTRNRQ {

    /**
     * Needs a current request context for both the request sequence and the output charset.
     */
    public static String pack(BankBalanceRequest rqst) {

        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element in = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element timedepositquerytrnrq = JDomUtils.addChild(in, "TIMEDEPOSITQUERYTRNRQ");

        String packageID = RequestContextUtils.getRequestContext().getBankRequestSeq();
        JDomUtils.addChild(timedepositquerytrnrq, "TRNUID", packageID);

        Element rQBODYElement = JDomUtils.addChild(timedepositquerytrnrq, "RQBODY");
        // No date or range is sent, so the reply carries a single balance figure for the account.
        JDomUtils.addChild(rQBODYElement, "ACCTID", rqst.getAcnt().getAccNo());

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(cms, encoding);
    }

    public static EBBankBalanceResponse parse(BankBalanceRequest rqst, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);

        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element eb = eb1.getChild("TIMEDEPOSITQUERYTRNRS");

        Element status = eb.getChild("STATUS");
        String iRetCode = status.getChildTextTrim("CODE");
        String msg = status.getChildTextTrim("MESSAGE");
        // The code is trimmed before comparison; a missing CODE is null and throws with a null
        // code in the message.
        if (!"0".equalsIgnoreCase(iRetCode)) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("银行返回状态码：%1$s（期望值：0），状态信息：%2$s。",
                            "TodayBalanceParser_7",
                            "ebg-aqap-banks-cib-dc",
                            new Object[0]), iRetCode, msg));
        }
        Element rsBody = eb.getChild("RSBODY");

        String timeacctid = rsBody.getChildTextTrim("TIMEACCTID");
        // The comparison ignores case. A missing TIMEACCTID is null and raises the mismatch
        // exception; a missing RSBODY throws a NullPointerException one line earlier.
        if (!rqst.getAcnt().getAccNo().equalsIgnoreCase(timeacctid)) {
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("银行返回账号[%1$s]与请求账号[%2$s]不一致。", "BalanceImpl_9",
                            "ebg-aqap-banks-cib-dc",
                            new Object[0]), timeacctid, rqst.getAcnt().getAccNo()));
        }
        String balanceStr = rsBody.getChildTextTrim("BALAMT");
        // An empty or non-numeric BALAMT throws a NumberFormatException instead of a service
        // exception.
        BigDecimal balance = new BigDecimal(balanceStr);

        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(rqst.getAcnt());
        balanceInfo.setCurrentBalance(balance);
        // The timestamp is the local clock at parse time, not a value sent by the bank.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        balanceInfo.setBankCurrency(rqst.getBankCurrency());
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

}
