/*
 * Turns a current-balance reply into a one-entry balance response for the requested account.
 * parseTodayBalance checks for an empty reply and the S0000 code, then calls getBalance, which
 * strips the header and namespace, reads the balances and checks the account. Every failure is
 * thrown as a service exception, and nothing is recorded on the entry.
 */
package kd.ebg.aqap.banks.adbc.dc.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.adbc.dc.services.Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceParser {
    EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceParser.class);

    /**
     * The entry is added to the response only after getBalance returns, so a response is produced
     * only when parsing and the account check have both succeeded.
     */
    public EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, String rspStr) {
        EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse();
        BankAcnt bankAcnt = rqst.getAcnt();
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(bankAcnt);
        // Empty replies are thrown straight away, before the response code is read.
        if (StringUtils.isEmpty(rspStr)) {
            //"返回报文为空"
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回报文为空", "TodayBalanceParser_0", "ebg-aqap-banks-adbc-dc", new Object[0]));
        }
        BankResponse bankResponse = Parser.parseResponse(rspStr);
        // Only S0000 is treated as success; any other code is thrown with the bank's code and
        // message.
        if ("S0000".equals(bankResponse.getResponseCode())) {
            getBalance(rspStr, balanceInfo, rqst.getAcnt().getAccNo());
            balanceInfo.setBankCurrency(rqst.getBankCurrency());
        } else {
            // 	本次余额查询返回了正常的返回码：{1}，返回码描述：{2}
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("本次余额查询返回了正常的返回码：%1$s 返回码描述：%2$s。", "TodayBalanceParser_4", "ebg-aqap-banks-adbc-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        balanceInfos.add(balanceInfo);
        bankBalanceResponse.setBalances(balanceInfos);
        logger.info("解析余额查询报文成功-----");
        return bankBalanceResponse;
    }

    /**
     * <Document xmlns = "eb.qry.038.1" >
     * <AccountBalance>
     * <Account>账号</Account>
     * <Balance>0.02</Balance>当前余额
     * <YesterDayBalance>-2.34</YesterDayBalance>昨收余额
     * <DoBalance>-2.34</DoBalance>可用余额
     * </AccountBalance>
     * </Document>
     */
    public void getBalance(String rspStr, BalanceInfo balanceInfo, String accNo) {
        // The header is cut at the first "}\r\n", as in the history parser; if the marker is
        // absent the whole reply is parsed.
        int index = rspStr.indexOf("}\r\n");
        // 去掉头部，获取报文xml
        String body = rspStr.substring(index + 1, rspStr.length());
        logger.info("body========" + body);
        //xmlns问题
        int xmlnsStart = body.indexOf(" xmlns");
        int valueStart = xmlnsStart < 0 ? -1 : body.indexOf('"', xmlnsStart);
        int xmlnsEnd = valueStart < 0 ? -1 : body.indexOf('"', valueStart + 1);
        // The declaration text, for example ` xmlns="eb.qry.038.1"`, is taken from its leading
        // space through the closing quote and removed so that plain-name child lookups match.
        String xmlnsDecl = xmlnsEnd < 0 ? "" : body.substring(xmlnsStart, xmlnsEnd + 1);
        logger.info("xmlns========" + xmlnsDecl);
        // 去掉xmlns声明
        String context = body.replace(xmlnsDecl, "");
        logger.info("context去掉xmlns后========" + context);
        String account = null;
        try {
            // The body is always parsed as UTF-8, whatever charset the request context uses.
            Element bankData = JDomUtils.string2Root(context, "UTF-8");
            Element accountBalance = bankData.getChild("AccountBalance");
            String str_balance = accountBalance.getChildTextTrim("Balance");
            String str_yesterDayBalance = accountBalance.getChildTextTrim("YesterDayBalance");
            String str_doBalance = accountBalance.getChildTextTrim("DoBalance");
            account = accountBalance.getChildTextTrim("Account");
            //当前余额
            BigDecimal bg_balance = BigDecimal.valueOf(0.00);
            //昨日余额
            BigDecimal bg_yesterDayBalance = BigDecimal.valueOf(0.00);
            //查询余额(可用余额)
            BigDecimal bg_doBalance = BigDecimal.valueOf(0.00);
            if (!StringUtils.isEmpty(str_balance)) {
                bg_balance = new BigDecimal(str_balance);
            }
            if (!StringUtils.isEmpty(str_yesterDayBalance)) {
                bg_yesterDayBalance = new BigDecimal(str_yesterDayBalance);
            }
            if (!StringUtils.isEmpty(str_doBalance)) {
                bg_doBalance = new BigDecimal(str_doBalance);
            }
            // The reply carries no date, so the balance is stamped with the local time of parsing.
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            //当前余额
            balanceInfo.setCurrentBalance(bg_balance);
            //可用余额
            balanceInfo.setAvailableBalance(bg_doBalance);
            logger.info("解析余额查询报文完成-----账户当前余额：" + balanceInfo.getCurrentBalance());
        } catch (Exception e) {
            //"解析余额报文失败。"
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析余额报文失败。", "TodayBalanceParser_3", "ebg-aqap-banks-adbc-dc", new Object[0]), e);
        }
        // The account check runs after the try, so the mismatch is reported as its own error.
        if (!accNo.equals(account)) {
            // If the Account element is missing, account is null, so the check fails and the
            // message shows null as the response account.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号%1$s与响应账号%2$s不一致。", "TodayBalanceParser_5", "ebg-aqap-banks-adbc-dc", new Object[0]), accNo, account));
        }
    }

}
