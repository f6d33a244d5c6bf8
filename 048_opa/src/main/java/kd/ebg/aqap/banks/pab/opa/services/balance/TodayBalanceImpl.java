/*
 * Queries one account's current-day balance with business code 4001. pack sends the account
 * number, an empty currency type and the bank currency code. It wraps them in a header that uses
 * the bank request sequence from the context and the customer ID from the request header. parse
 * checks the response code, reads the body, confirms that the returned account matches the
 * requested one and builds a single BalanceInfo. The book balance goes into the current balance,
 * and the optional available balance is set only when present.
 */
package kd.ebg.aqap.banks.pab.opa.services.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.opa.services.PackerHelper;
import kd.ebg.aqap.banks.pab.opa.services.PageUtil;
import kd.ebg.aqap.banks.pab.opa.services.ParserHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    @Override
    public String pack(BankBalanceRequest request) {
        Element Result = new Element("Result");
        JDomUtils.addChild(Result, "Account", request.getAcnt().getAccNo());
        JDomUtils.addChild(Result, "CcyType", "");
        JDomUtils.addChild(Result, "CcyCode", request.getBankCurrency());

        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(Result, RequestContextUtils.getCharset());

        // Unlike the apply services, this reuses the sequence already held in EBContext, so that
        // context must be set before pack runs.
        return PackerHelper.createReqMsgWithHead(EBContext.getContext().getBankRequestSeq(), "4001", xmlStr, request.getHeader().getCustomerID());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        BankResponse bankRsp = new BankResponse();
        PageUtil pageUtil = ParserHelper.parseResponse(responseStr, bankRsp);
        // Any code other than "000000" throws before the body is read, so no balance is built from
        // an error reply.
        if (!"000000".equalsIgnoreCase(bankRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("余额查询失败 :%s。", "TodayBalanceImpl_6", "ebg-aqap-banks-pab-opa"), StringUtils.catWithSpace(bankRsp.getResponseCode(), bankRsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element root = JDomUtils.string2Root(pageUtil.getXmlStr(), RequestContextUtils.getCharset());

        // 帐号
        String account = root.getChildTextTrim("Account");
        // 货币代码
        String ccyCode = root.getChildTextTrim("CcyCode");
        String ccyType = root.getChildTextTrim("CcyType");
        // 账户名称
        String acctName = root.getChildTextTrim("AccountName");
        // 可用余额
        String bal = root.getChildTextTrim("Balance");
        // 账面余额
        String totalAmount = root.getChildTextTrim("TotalAmount");
        // 账户类型
        String acctType = root.getChildTextTrim("AccountType");
        // 账户状态
        String acctStatus = root.getChildTextTrim("AccountStatus");
        String holdBalance = root.getChildTextTrim("HoldBalance");
        String stopBalance = root.getChildTextTrim("StopBalance");
        // 上日余额
        String lastBalance = root.getChildTextTrim("LastBalance");
        String hRate1 = root.getChildTextTrim("HRate1");
        String xdRate2 = root.getChildTextTrim("XDRate2");

        // The account numbers are compared case-insensitively. A missing Account (null) or a
        // different number, for example requested "123" against returned "124", throws a service
        // exception.
        if (!request.getAcnt().getAccNo().equalsIgnoreCase(account)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号[%1$s]与返回账号[%2$s]不一致。", "TodayBalanceImpl_7", "ebg-aqap-banks-pab-opa"), request.getAcnt().getAccNo(), account));
        }
        BalanceInfo balance = new BalanceInfo();
        balance.setBankAcnt(request.getAcnt());
        // The currency is taken from the response, not from the request.
        balance.setBankCurrency(ccyCode);
        // The book balance (TotalAmount) becomes the current balance. The BigDecimal constructor
        // throws on a null or non-numeric value, so a reply without TotalAmount fails at this
        // point.
        balance.setCurrentBalance(new BigDecimal(totalAmount));
        // bal 可用余额可为空
        if (!StringUtils.isEmpty(bal)) {
            // When Balance is empty, the available balance stays unset rather than being given
            // zero; "1200.50" gives 1200.50.
            balance.setAvailableBalance(new BigDecimal(bal));
        }
        // The timestamp is the local time at which the reply is parsed, not a time reported by the
        // bank.
        balance.setBalanceDateTime(LocalDateTime.now());
        // The response always holds exactly one balance entry.
        return new EBBankBalanceResponse(Lists.newArrayList(balance));
    }

    @Override
    public String getDeveloper() {
        return "wang wu";
    }

    @Override
    public String getBizCode() {
        // Unlike the apply services, this returns localized text that contains the code, not the
        // bare code.
        return ResManager.loadKDString("企业帐户单帐户余额查询 [4001]", "TodayBalanceImpl_4", "ebg-aqap-banks-pab-opa");
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询当日余额", "TodayBalanceImpl_5", "ebg-aqap-banks-pab-opa");
    }
}
