/*
 * Turns a CBE001 reply into a balance response with one entry. The common head is checked first.
 * Only response code 0000 lets parsing go on to opRep/opResult. There, CurrentBalance and
 * FreeBalance become the current and available balances. The account and currency are copied from
 * the request rather than read from the reply.
 */
package kd.ebg.aqap.banks.qlb.dc.service.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Constants;
import kd.ebg.aqap.banks.qlb.dc.service.QLB_Parser;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

/**
 * 余额查询解析器
 */
public class BalanceParser implements QLB_Constants {
    public static EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, String rspStr) throws EBServiceException {
        BankResponse resp = QLB_Parser.parserCommonHead(rspStr);
        // Any other code, including a missing one, throws with the head's text in the message, and
        // the body is never read.
        if (!"0000".equals(resp.getResponseCode())) {
            throw new EBServiceException(String.format(ResManager.loadKDString("本次余额查询失败, 异常信息为:%s", "BalanceParser_1", "ebg-aqap-banks-qlb-dc",new Object[0]), resp.toString()));
        }
        // The raw reply is parsed a second time here to reach the body, separately from the head
        // parse above.
        Element root = QLB_Parser.parseRootElement(rspStr);

        Element opResult = root.getChild("opRep").getChild("opResult");

        // If either element is absent, the text is null and the BigDecimal constructors below
        // throw. Non-numeric text throws NumberFormatException.
        String currentBalance = opResult.getChildTextTrim("CurrentBalance");
        String freeBalance = opResult.getChildTextTrim("FreeBalance");

        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(rqst.getAcnt());
        balanceInfo.setBankCurrency(rqst.getBankCurrency());
        // This timestamp is the local clock at parse time, not a time taken from the bank's reply.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        balanceInfo.setCurrentBalance(new BigDecimal(currentBalance));
        balanceInfo.setAvailableBalance(new BigDecimal(freeBalance));
        List<BalanceInfo> infos = new ArrayList<>(1);
        infos.add(balanceInfo);
        return new EBBankBalanceResponse(infos);
    }
}
