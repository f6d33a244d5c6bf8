/*
 * Parses the bank's fixed-deposit balance reply into a balance response for the one account and
 * currency in the request. Each balInfo entry is indexed by account number joined with currency
 * code, and the requested pair is looked up. A hit yields one BalanceInfo stamped with the current
 * time. A miss either advances the "pageKey" offset by 20 and returns an empty response while
 * records remain, or throws when none do. That offset lives in the request context, so "pageKey"
 * must already be set there before this method runs.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.balance.fixed;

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
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 定期户余额查询
 */
public class FixedBalanceParser implements Constants {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(FixedBalanceParser.class);

    /**
     * 实时余额查询
     */
    public static EBBankBalanceResponse parseTodayBalance(BankBalanceRequest request, String rspStr) throws EBServiceException {
        log.info("民生银行-账号：{}-定期户余额查询-queryRegularList接口-响应参数：{}", request.getAcnt().getAccNo(), rspStr);

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse response = Parser.parseResponse(root);
        // The shared check is given "0" as the success code and runs before any body element is
        // read.
        ParserUtils.checkRspCode(request.getAcnt(), ResManager.loadKDString("余额查询", "FixedBalanceParser_0", "ebg-aqap-banks-cmbc-dc", new Object[0]), response, "0");
        Element xDataBody = root.getChild("xDataBody");
        //获取返回的账号相关信息
        String totalNum = xDataBody.getChildTextTrim("totalNum");
        // totalNum is the bank's record count across all pages and is compared with the page
        // offset below; a missing or non-numeric value makes parseInt throw.
        int total = Integer.parseInt(totalNum);
        Element acctList = xDataBody.getChild("balList");
        List<Element> acctInfos = acctList.getChildren("balInfo");
        Map<String, Map<String,String>> balanceMap = new HashMap<>(16) ;
        for (Element element : acctInfos) {
            String accNo = JDomUtils.getChildText(element, "account");
            Map<String,String> balanceInfoMap = new HashMap<>(16);
            String acctBal = JDomUtils.getChildText(element, "acctBal");//账户余额
            String acctName = JDomUtils.getChildText(element, "acctName");//账户名称
            String currNo = JDomUtils.getChildText(element, "currCode");//货币代码
            balanceInfoMap.put("acctName",acctName);
            balanceInfoMap.put("acctBal",acctBal);
            balanceInfoMap.put("currNo",currNo);
            // The key joins account and currency with no separator, e.g. account "6226" and
            // currency "01" give "622601"; a later entry with the same pair replaces the earlier
            // one.
            balanceMap.put(accNo+currNo, balanceInfoMap);
        }
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        /**
         * 请求账号
         */
        String rqstccNo = request.getAcnt().getAccNo();
        String currency = request.getCurrency();
        Map<String,String> value = balanceMap.get(rqstccNo+currency);

        // An entry whose balance is empty is handled like a missing one and falls through to the
        // paging branch.
        if (value != null && !StringUtils.isEmpty(value.get("acctBal"))) {
            log.info("存在该账号该币种的信息，准备解析");
            String balance = value.get("acctBal");
            BalanceInfo balanceInfo = new BalanceInfo();
            balanceInfo.setBankAcnt(request.getAcnt());
            balanceInfo.setBalanceDateTime(LocalDateTime.now());
            balanceInfo.setCurrentBalance(new BigDecimal(balance));
            balanceInfo.setBankCurrency(value.get("currNo"));
            balanceInfos.add(balanceInfo);
            EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse();
            bankBalanceResponse.setBalances(balanceInfos);
            return bankBalanceResponse;
        } else {
            // pageKey holds the start offset of the page just parsed, and each page is taken as 20
            // records, e.g. 0 becomes 20.
            int current = Integer.parseInt(RequestContextUtils.getRunningParam("pageKey"));
            int nextTag = current+20;
            // With total 35 and current 0 another page exists, so the offset moves to 20 and an
            // empty list goes back for the caller to query again; at current 40 the account is
            // reported not found.
            if (total>current){
                RequestContextUtils.setRunningParam("lastPageKey",String.valueOf(false));
                RequestContextUtils.setRunningParam("pageKey", String.valueOf(nextTag));//下一页起始位置
                List<BalanceInfo> balances = new ArrayList<>(16);
                return new EBBankBalanceResponse(balances);
            }else {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("没有找到该账号余额。", "FixedBalanceParser_1", "ebg-aqap-banks-cmbc-dc", new Object[0]));
            }
        }
    }
}
