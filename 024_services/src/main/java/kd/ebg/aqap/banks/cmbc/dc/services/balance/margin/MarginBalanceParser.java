/*
 * Turns the bank's margin-account balance reply into a one-entry balance response, in a historical
 * and a real-time variant. Both parse the XML, check for return code "0", and index each acctInfo
 * entry's balance, name and currency by a key before looking up the requested account. The
 * historical variant keys by account number alone and does not use the requested currency, while
 * the real-time variant keys by account number joined with currency. Neither pages: a missing
 * entry or empty balance throws an EBServiceException naming the account, and the balance time is
 * the moment of parsing.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.balance.margin;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Constants;
import kd.ebg.aqap.banks.cmbc.dc.services.Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class MarginBalanceParser implements Constants {

    //历史余额查询
    public static EBBankBalanceResponse parseHisBalance(BankBalanceRequest rqst, String rspStr) throws EBServiceException {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse response = Parser.parseResponse(root);
        ParserUtils.checkRspCode(rqst.getAcnt(), ResManager.loadKDString("余额查询", "MarginBalanceParser_0", "ebg-aqap-banks-cmbc-dc", new Object[0]), response, "0");
        //解析返回报文
        Element xDataBody = root.getChild("xDataBody");
        Element acctList = xDataBody.getChild("acctList");
        List<Element> acctInfos = acctList.getChildren("acctInfo");
        Map<String, Map<String,String>> balanceMap = new HashMap<>(16) ;
        for (Element element : acctInfos) {
            String accNo = JDomUtils.getChildText(element, "acctNo");//账号
            Map<String,String> balanceInfoMap = new HashMap<>(16);
            String acctBal = JDomUtils.getChildText(element, "acctBal");//账户余额
            String acctName = JDomUtils.getChildText(element, "acctName");//账户名称
            String currNo = JDomUtils.getChildText(element, "currNo");//货币代码
            balanceInfoMap.put("acctName",acctName);
            balanceInfoMap.put("acctBal",acctBal);
            balanceInfoMap.put("currNo",currNo);
            balanceMap.put(accNo, balanceInfoMap);
        }
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        /**
         * 请求报文中的账号
         */
        String rqstccNo = rqst.getAcnt().getAccNo();
        Map<String,String> value = balanceMap.get(rqstccNo);
        // A missing account yields a null balance here, so the single emptiness test below covers
        // both an absent entry and an empty acctBal.
        String balance = value == null ? null : value.get("acctBal");

        if (!StringUtils.isEmpty(balance)){
            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setBankAcnt(rqst.getAcnt());
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            // acctBal must be a plain decimal string, or the BigDecimal constructor throws
            // NumberFormatException.
            balanceInfo.setCurrentBalance(new BigDecimal(balance)); //BigDecimal型
            // This second lookup returns the same entry as value, so the currency reported is the
            // one the bank sent rather than the one requested.
            balanceInfo.setBankCurrency(balanceMap.get(rqst.getAcnt().getAccNo()).get("currNo"));
            balanceInfos.add(balanceInfo);
            EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse();
            bankBalanceResponse.setBalances(balanceInfos);
            return bankBalanceResponse;
        } else {
            throw new EBServiceException(String.format(ResManager.loadKDString("未查到:%s的余额。",
                    "MarginBalanceParser_3", "ebg-aqap-banks-cmbc-dc", new Object[0]), rqstccNo));
        }

    }

    //实时余额查询
    public static EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, String rspStr) throws EBServiceException {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse response = Parser.parseResponse(root);
        ParserUtils.checkRspCode(rqst.getAcnt(), ResManager.loadKDString("余额查询", "MarginBalanceParser_0", "ebg-aqap-banks-cmbc-dc", new Object[0]), response, "0");
        //解析返回报文
        Element xDataBody = root.getChild("xDataBody");
        Element acctList = xDataBody.getChild("acctList");
        List<Element> acctInfos = acctList.getChildren("acctInfo");
        Map<String, Map<String,String>> balanceMap = new HashMap<>(16) ;
        for (Element element : acctInfos) {
            String accNo = JDomUtils.getChildText(element, "acctNo");//帐号
            Map<String,String> balanceInfoMap = new HashMap<>(16);
            String acctBal = JDomUtils.getChildText(element, "acctBal");//帐户余额
            String acctName = JDomUtils.getChildText(element, "acctName");//账户名称
            String currNo = JDomUtils.getChildText(element, "currNo");//货币代码
            balanceInfoMap.put("acctName",acctName);
            balanceInfoMap.put("acctBal",acctBal);
            balanceInfoMap.put("currNo",currNo);
            balanceMap.put(accNo+currNo, balanceInfoMap);
        }
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        /**
         * 请求报文中的账号
         */
        String rqstccNo = rqst.getAcnt().getAccNo();
        String currency = rqst.getCurrency();
        Map<String,String> value = balanceMap.get(rqstccNo+currency);

        // Unlike the fixed-deposit parser, a miss here throws at once instead of moving to a
        // further page.
        if (value != null && !StringUtils.isEmpty(value.get("acctBal"))){
            String balance = value.get("acctBal");
            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setBankAcnt(rqst.getAcnt());
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            balanceInfo.setCurrentBalance(new BigDecimal(balance)); //BigDecimal型
            balanceInfo.setBankCurrency(value.get("currNo"));
            balanceInfos.add(balanceInfo);
            EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse();
            bankBalanceResponse.setBalances(balanceInfos);
            return bankBalanceResponse;
        } else {
            throw new EBServiceException(String.format(ResManager.loadKDString("未查到:%s的余额。",
                    "MarginBalanceParser_3", "ebg-aqap-banks-cmbc-dc", new Object[0]), rqstccNo));
        }

    }

}
