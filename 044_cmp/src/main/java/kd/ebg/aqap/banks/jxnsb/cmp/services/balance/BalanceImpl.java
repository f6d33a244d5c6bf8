/*
 * Builds the single-account balance request (200108) and turns the bank's reply into one
 * BalanceInfo. pack fills the common head from Packer, adds the account number and bank currency
 * to the body, and wraps the serialized XML with the transaction code. parse checks the head's
 * response code first, then checks that the echoed account matches the request before it reads any
 * balance. A non-success code or an account mismatch raises a service exception rather than
 * returning an empty result.
 */
package kd.ebg.aqap.banks.jxnsb.cmp.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Constants;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Packer;
import kd.ebg.aqap.banks.jxnsb.cmp.services.Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 余额查询（200108）：一次查询一个账号。
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest request) {
        // Each call gets a fresh sequence number; unlike the payment request, which reuses the
        // package id, nothing later looks this request up by its sequence.
        Element root = Packer.createCommonHead(Constants.CODE_QueryBalance, Sequence.genSequence(), "0");
        Element body = root.getChild(Constants.XML_body);
        JDomUtils.addChild(body, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(body, "cur_code", request.getBankCurrency());
        String xml = JDomUtils.root2StringWithoutXMLDeclaration(root, Constants.ENCODING);
        return Packer.packRequestMsg(Constants.CODE_QueryBalance, xml);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String response) {
        BankResponse head = Parser.parserCommonHead(response);
        if (!Constants.BIZ_SUCCESS.equals(head.getResponseCode())) {
            // The bank's code and message are put into the exception text so the caller sees why
            // the query failed.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败，银行返回：%1$s %2$s", "BalanceImpl_0", "ebg-aqap-banks-jxnsb-cmp"),
                    head.getResponseCode(), head.getResponseMessage()));
        }
        Element body = Parser.parseRootElement(response).getChild(Constants.XML_body);
        // The trimmed acno must equal the requested account exactly; a missing acno gives null,
        // which also fails, so a reply for another account is never reported as this one's
        // balance.
        if (!request.getAcnt().getAccNo().equals(body.getChildTextTrim("acno"))) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的账号与请求账号不一致。", "BalanceImpl_1", "ebg-aqap-banks-jxnsb-cmp"));
        }
        BalanceInfo info = new BalanceInfo();
        info.setBankAcnt(request.getAcnt());
        String currency = body.getChildTextTrim("cur_code");
        // Falls back to the requested currency when the bank omits cur_code or sends it blank.
        info.setBankCurrency(StringUtils.isEmpty(currency) ? request.getBankCurrency() : currency);
        // 银行不返回余额时间，取解析时的本地时间
        info.setBalanceDateTime(LocalDateTime.now());
        String balance = body.getChildTextTrim("balance");
        String useBalance = body.getChildTextTrim("use_balance");
        // Each balance is set only when present, so a missing value stays unset rather than
        // becoming zero; non-numeric text makes new BigDecimal throw NumberFormatException.
        if (!StringUtils.isEmpty(balance)) {
            info.setCurrentBalance(new BigDecimal(balance));
        }
        if (!StringUtils.isEmpty(useBalance)) {
            info.setAvailableBalance(new BigDecimal(useBalance));
        }
        // Always a one-element list, because one request covers one account.
        return new EBBankBalanceResponse(Lists.newArrayList(info));
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return Constants.CODE_QueryBalance;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额查询", "BalanceImpl_2", "ebg-aqap-banks-jxnsb-cmp");
    }
}
