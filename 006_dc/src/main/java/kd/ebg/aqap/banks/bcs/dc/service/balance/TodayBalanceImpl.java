/*
 * Asks the bank for one account's current balance and turns the reply into a single BalanceInfo.
 * pack builds the common XML head with a new sequence, adds the account and currency in the body,
 * and frames it with Packer.packRequestMsg. parse rejects a head code other than success, or a
 * reply for another account, before it reads the book and available balances.
 */
package kd.ebg.aqap.banks.bcs.dc.service.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bcs.dc.util.Constants;
import kd.ebg.aqap.banks.bcs.dc.util.Packer;
import kd.ebg.aqap.banks.bcs.dc.util.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 账户余额查询 (200108): today's book and available balance of one account.
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest request) {
        // A new sequence is generated every time a request is packed.
        Element root = Packer.createCommonHead(Constants.TODAY_BALANCE, Sequence.genSequence(), "0");
        Element body = JDomUtils.getChildElement(root, "body");
        JDomUtils.addChild(body, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.CHARSET);
        return Packer.packRequestMsg(Constants.TODAY_BALANCE, xml);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
        BankResponse bankResponse = Parser.parserCommonHead(response);
        if (!Constants.SUCCESS_CODE.equals(bankResponse.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败，银行返回：%1$s %2$s。", "TodayBalanceImpl_0", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
        }
        Element body = Parser.parseRootElement(response).getChild("body");
        String accNo = body == null ? null : body.getChildTextTrim("acno");
        // This check also catches a reply without a body or without acno. accNo is then null and
        // never equals the requested number, so body is non-null past this point.
        if (!request.getAcnt().getAccNo().equals(accNo)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号%1$s与响应账号%2$s不一致。", "TodayBalanceImpl_1", "ebg-aqap-banks-bcs-dc", new Object[0]),
                    request.getAcnt().getAccNo(), accNo));
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(request.getAcnt());
        balanceInfo.setBankCurrency(request.getBankCurrency());
        // The balance time is the moment of parsing, not a time supplied by the bank.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        String balance = body.getChildTextTrim("balance");
        String useBalance = body.getChildTextTrim("use_balance");
        // An empty balance field leaves that value unset rather than zero. A non-numeric one makes
        // new BigDecimal throw NumberFormatException and fails the parse.
        if (!StringUtils.isEmpty(balance)) {
            balanceInfo.setCurrentBalance(new BigDecimal(balance));
        }
        if (!StringUtils.isEmpty(useBalance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(useBalance));
        }
        // The response always holds exactly one entry, for the requested account.
        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // The bizCode is the same transaction code that goes into the message head.
        return Constants.TODAY_BALANCE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("账户余额查询", "TodayBalanceImpl_2", "ebg-aqap-banks-bcs-dc", new Object[0]);
    }
}
