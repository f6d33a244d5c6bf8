/*
 * Parses the reply to a current-day balance query into one balance entry holding the ledger
 * balance and, when the bank sends one, the available balance. It checks an optional sign-on
 * status, then the required SCUSTSTMTTRNRS status, reads the amounts, and verifies the account
 * before converting them. The currency is read from the response's CURDEF, whereas the other two
 * parsers take it from the request.
 */
package kd.ebg.aqap.banks.cib.dc.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 兴业银行(企业直连)当日余额返回报文解析器
 */
public class TodayBalanceParser {

    /**
     * Besides the declared service exception, a missing required element such as
     * SECURITIES_MSGSRSV1, SCUSTSTMTRS or ACCTFROM surfaces as a NullPointerException.
     */
    public EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, String rspStr)
            throws EBServiceException {

        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        Element SIGNONMSGSRSV1 = root.getChild("SIGNONMSGSRSV1");
        if (null != SIGNONMSGSRSV1) {
            //登录处理
            String CODE = (((SIGNONMSGSRSV1.getChild("SONRS")).getChild("STATUS"))).getChildText("CODE");
            String MESSAGE = (((SIGNONMSGSRSV1.getChild("SONRS")).getChild("STATUS"))).getChildText("MESSAGE");
            // The code is trimmed first, so " 0 " passes; a missing CODE throws a
            // NullPointerException on trim.
            if (!"0".equalsIgnoreCase(CODE.trim())) {
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("登录响应状态异常：%1$s（期望值：0），状态信息：%2$s。",
                                "TodayBalanceParser_6", "ebg-aqap-banks-cib-dc", new Object[0]), CODE,
                                MESSAGE));
            }
        }

        Element eb1 = root.getChild("SECURITIES_MSGSRSV1");
        Element eb = eb1.getChild("SCUSTSTMTTRNRS");

        Element status = eb.getChild("STATUS");
        String iRetCode = status.getChildTextTrim("CODE");
        String msg = status.getChildTextTrim("MESSAGE");
        if (!"0".equalsIgnoreCase(iRetCode)) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("银行返回状态码：%1$s（期望值：0），状态信息：%2$s。",
                            "TodayBalanceParser_7",
                            "ebg-aqap-banks-cib-dc",
                            new Object[0]), iRetCode, msg));
        }
        Element stmtrs = eb.getChild("SCUSTSTMTRS");

        // If CURDEF is absent, this is null and is stored as the currency unchanged.
        String CurrType = stmtrs.getChildText("CURDEF");//币种

        Element acctfom = stmtrs.getChild("ACCTFROM");
        String AccNo = acctfom.getChildText("ACCTID");//账号
        // The LEDGERBAL element must exist, or reading BALAMT below throws a
        // NullPointerException. The AVAILBAL element may be absent.
        Element ledgerBal = stmtrs.getChild("LEDGERBAL");
        Element availbal = stmtrs.getChild("AVAILBAL");

        BalanceInfo balance = new BalanceInfo();
        String currentBalance = ledgerBal.getChildTextTrim("BALAMT");//账面余额
        // A missing AVAILBAL element and an empty BALAMT both leave the available balance unset
        // further down.
        String availBalance = availbal == null ? null : availbal.getChildTextTrim("BALAMT");//可用余额

        BankAcnt acnt = rqst.getAcnt();
        // The account is checked before any amount is converted, so a mismatched account is
        // reported even when the amounts are malformed.
        if (!acnt.getAccNo().equalsIgnoreCase(AccNo)) {
            throw EBExceiptionUtil.serviceException(String
                    .format(ResManager.loadKDString("银行返回账号[%1$s]与请求账号[%2$s]不一致。", "TodayBalanceParser_8",
                            "ebg-aqap-banks-cib-dc",
                            new Object[0]), AccNo, acnt.getAccNo()));
        }

        balance.setBankAcnt(acnt);
        balance.setCurrentBalance(new BigDecimal(currentBalance));
        // The empty check covers both null and "". The ledger amount on the line above has no such
        // guard and throws on empty text.
        if (!StringUtils.isEmpty(availBalance)) {
            balance.setAvailableBalance(new BigDecimal(availBalance));
        }
        balance.setBankCurrency(CurrType);
        // Both the ledger and available balances are stamped with the local clock at parse time.
        balance.setBalanceDateTime(LocalDateTime.now());

        return new EBBankBalanceResponse(Lists.newArrayList(balance));
    }

}
