/*
 * Queries today's balance, transaction 200108, one account at a time. pack and parse handle a
 * single account: pack sends the account and currency, and parse checks the response code and that
 * the returned account matches, then builds one BalanceInfo. balance is the entry point for a list
 * of accounts. For each account it puts the account into the request header, calls doBiz and
 * gathers the results. A failure for one account in a multi-account request becomes an error entry
 * in the results, while a failure for a single account is thrown. recv runs the received text
 * through ZSB_DC_Parser.parseRecvMsg.
 */
package kd.ebg.aqap.banks.zsb.dc.services.balance;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.zsb.dc.services.ZSB_DC_Packer;
import kd.ebg.aqap.banks.zsb.dc.services.ZSB_DC_Parser;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 查询余额接口
 *
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest request) {
        // The account element here is named "acno", while the history request uses "accno".
        Element root = ZSB_DC_Packer.buildHead("200108", RequestContextUtils.getRequestContext().getBankRequestSeq());
        Element body = JDomUtils.addChild(root, "body");
        Element record = JDomUtils.addChild(body, "record");
        JDomUtils.addChild(record, "acno", request.getAcnt().getAccNo());
        JDomUtils.addChild(record, "cur_code", request.getBankCurrency());

        String encoding = RequestContextUtils.getCharset();
        String xmlStr = JDomUtils.root2StringWithoutXMLDeclaration(root, encoding);
        return ZSB_DC_Packer.buildCommonMsg(xmlStr);
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);

        BankResponse rsp = ZSB_DC_Parser.parseResponeCode(root);

        // Unlike the history parser, this code check ignores case.
        if (!"0_0000".equalsIgnoreCase(rsp.getResponseCode())) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("余额查询失败，原因：%1$s,%2$s",
                            "TodayBalanceImpl_4", "ebg-aqap-banks-zsb-dc"), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        Element body = root.getChild("body");
        // Only the first record is read. A body with no record elements throws from get(0).
        Element record = body.getChildren("record").get(0);
        String acno = record.getChildTextTrim("acno");
        String cur_code = record.getChildTextTrim("cur_code");
        String acname = record.getChildTextTrim("acname");
        String balance = record.getChildTextTrim("balance");
        String use_balance = record.getChildTextTrim("use_balance");
        String freeze_bal = record.getChildTextTrim("freeze_bal");
        // The returned account must match the requested one, ignoring case. Otherwise the result
        // is rejected, so a balance is never attached to the wrong account.
        if (!request.getAcnt().getAccNo().equalsIgnoreCase(acno)) {
            throw EBExceiptionUtil
                    .serviceException(ResManager.loadKDString("余额查询失败,原因:请求账号与银行响应的账号不一致.",
                            "TodayBalanceImpl_1", "ebg-aqap-banks-zsb-dc"));
        }

        List<BalanceInfo> balances = new ArrayList<>(1);
        BalanceInfo balanceInfo = new BalanceInfo();
        balances.add(balanceInfo);
        balanceInfo.setBankAcnt(request.getAcnt());// TODO acno?或者用请求的账号?
        balanceInfo.setBankCurrency(cur_code);
        balanceInfo.setBalanceDateTime(LocalDateTime.now());// 银行返回的信息中没有时间信息

        // The current and available balances are set only when the bank sends non-empty text, so
        // an absent value stays unset rather than becoming zero.
        if (!StringUtils.isEmpty(balance)) {
            balanceInfo.setCurrentBalance(new BigDecimal(balance));
        }

        if (!StringUtils.isEmpty(use_balance)) {
            balanceInfo.setAvailableBalance(new BigDecimal(use_balance));
        }

        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        return "200108";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("浙商银行查询余额接口", "TodayBalanceImpl_2", "ebg-aqap-banks-zsb-dc");
    }

    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        // An empty account list skips the loop and returns a response with an empty balance list.
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                // The same request object is reused: its header account is replaced before each
                // doBiz call, and after the loop it holds the last account.
                request.getHeader().setAcnt(bankAcnt);
                response = doBiz(request);
                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {// NOSONAR
                // Only EBServiceException is caught here, and other exceptions propagate. For
                // example, with three accounts where the second fails, the result has three
                // entries and the second one carries the bank error text and the request currency.
                if (bankAcntList.size() > 1) {
                    BalanceInfo balanceInfo = new BalanceInfo();
                    balanceInfo.setBankAcnt(bankAcnt);
                    balanceInfo.setBankCurrency(request.getBankCurrency());
                    balanceInfo.setError(
                            String.format(ResManager.loadKDString("查询今日余额，银行返回错误：%s。",
                                    "TodayBalanceImpl_5", "ebg-aqap-banks-zsb-dc"), e.getMessage())
                    );
                    balanceInfos.add(balanceInfo);
                } else {
                    // When there is a single account, the failure is wrapped in a new
                    // EBServiceException and rethrown, not turned into an error entry.
                    throw new EBServiceException(e);
                }
            }
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    @Override
    public String recv(InputStream inputStream) {
        // The superclass's received text is passed through ZSB_DC_Parser.parseRecvMsg before it is
        // returned.
        return ZSB_DC_Parser.parseRecvMsg(super.recv(inputStream));
    }
}
