/*
 * Turns the bank's reply to a balance query into an EBBankBalanceResponse holding one BalanceInfo
 * for the request's account. parseTodayBalance rejects an empty reply and reads the response code
 * through Parser.parseResponse. Only on "000000" does it hand the raw text to getBalance, which
 * parses the XML after the first '#' and fills that BalanceInfo in place. Any other code, and any
 * parse failure, ends in an EBServiceException.
 */
package kd.ebg.aqap.banks.czccb.dc.service.balace;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.czccb.dc.service.Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceParser {
    public EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, String rspStr) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceParser.class);
        logger.info("获得余额查询报文-----" + rspStr);
        EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse();
        BankAcnt bankAcnt = rqst.getAcnt();
        BalanceInfo balanceInfo = new BalanceInfo();
        // Only one BalanceInfo is ever added; the list exists because setBalances takes a list.
        List<BalanceInfo> balanceInfos = new ArrayList(16);
        balanceInfo.setBankAcnt(bankAcnt);
        // An empty reply fails before any parsing, so Parser.parseResponse never sees it.
        if (StringUtils.isEmpty(rspStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回报文为空", "TodayBalanceParser_0", "ebg-aqap-banks-czccb-dc", new Object[0]));
        }
        BankResponse bankResponse =  Parser.parseResponse(rspStr);
        if ("000000".equalsIgnoreCase(bankResponse.getResponseCode())) {
            // getBalance fills balanceInfo in place, and that object already carries the account,
            // so it must run before the info is added to the list.
            this.getBalance(rqst, rspStr, balanceInfo);
            balanceInfos.add(balanceInfo);
            bankBalanceResponse.setBalances(balanceInfos);
            logger.info("解析余额查询报文成功-----");
            return bankBalanceResponse;
        } else {
            // A non-success code carries the bank's code and message in the exception text instead
            // of returning an empty response.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("本次查询返回了正常的返回码：%1$s 返回码描述：%2$s。", "TodayBalanceParser_4", "ebg-aqap-banks-czccb-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }
    }
    public void getBalance(BankBalanceRequest rqst, String rspStr, BalanceInfo balanceInfo) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceParser.class);
        // If the reply has no '#', indexOf gives -1 and substring(0) keeps the whole text as the
        // XML body.
        int index = rspStr.indexOf("#");
        String body = rspStr.substring(index+1, rspStr.length());
        try {
            Element bankDate = JDomUtils.string2Root(body, "UTF-8");
            Element opRep = bankDate.getChild("opRep");
            Element opResult = opRep.getChild("opResult");
            String str_balance = opResult.getChildTextTrim("Balance");
            String str_currentBalance = opResult.getChildTextTrim("CurrentBalance");
            String str_freeBalance = opResult.getChildTextTrim("FreeBalance");
            // A missing or empty amount element leaves its value at zero rather than failing; for
            // example, an empty FreeBalance yields 0.0.
            BigDecimal bg_balance = BigDecimal.valueOf(0.0D);
            BigDecimal bg_currentBalance = BigDecimal.valueOf(0.0D);
            BigDecimal bg_freeBalance = BigDecimal.valueOf(0.0D);
            if (!StringUtils.isEmpty(str_balance)) {
                bg_balance = new BigDecimal(str_balance);
            }
            if (!StringUtils.isEmpty(str_currentBalance)) {
                bg_currentBalance = new BigDecimal(str_currentBalance);
            }
            if (!StringUtils.isEmpty(str_freeBalance)) {
                bg_freeBalance = new BigDecimal(str_freeBalance);
            }
            balanceInfo.setBankCurrency(rqst.getBankCurrency());
            // The timestamp is the local time of parsing, not a value read from the reply.
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            // Balance becomes the available balance, CurrentBalance the current balance and
            // FreeBalance the last-day available balance.
            balanceInfo.setAvailableBalance(bg_balance);
            balanceInfo.setCurrentBalance(bg_currentBalance);
            balanceInfo.setLastDayAvlBalance(bg_freeBalance);
            logger.info("解析余额查询报文完成-----可用余额：" + balanceInfo.getCurrentBalance());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析报文失败", "TodayBalanceParser_3", "ebg-aqap-banks-czccb-dc", new Object[0]), e);
        }
    }
}
