/*
 * Queries today's balance from the bank, one account at a time. balance loops over the requested
 * accounts, points the request at each one and calls doBiz, which uses pack to build the XML
 * message and parse to turn the reply into a BalanceInfo. A service error on one account becomes
 * an error entry for that account instead of stopping the loop, so the response can hold a mix of
 * balances and errors.
 */
package kd.ebg.aqap.banks.jnb.dc.service.balance;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jnb.dc.service.Packer;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request) {
        // The same request object is reused for every account, and its header account is
        // overwritten on each pass.
        List<BankAcnt> bankAcntList = request.getBankAcntList();
        EBBankBalanceResponse ebBankBalanceResponse = new EBBankBalanceResponse();
        List<BalanceInfo> balanceInfos = new ArrayList<>(16);
        EBBankBalanceResponse response = null;
        for (BankAcnt bankAcnt : bankAcntList) {
            try {
                // This must come before doBiz, because pack and parse read the account from the
                // request.
                request.getHeader().setAcnt(bankAcnt);
                response = doBiz(request);
                balanceInfos.addAll(response.getBalances());
            } catch (EBServiceException e) {
                BalanceInfo balanceInfo = new BalanceInfo();
                balanceInfo.setBankAcnt(bankAcnt);
                balanceInfo.setBankCurrency(request.getCurrency());
                balanceInfo.setError(String.format(ResManager.loadKDString("查询今日余额，银行返回错误：%s。","TodayBalanceImpl_0","ebg-aqap-banks-jnb-dc",
                        new Object[0]),e.getMessage()));
                balanceInfos.add(balanceInfo);
            }
        }
        ebBankBalanceResponse.setBalances(balanceInfos);
        return ebBankBalanceResponse;
    }

    @Override
    public String pack(BankBalanceRequest request) {
        // Builds Message/Head with the transaction code and a timestamp, then
        // Message/Body/List/Map holding one AcNo, so each message asks about a single account.
        Element root = JDomUtils.createRoot("Message");
        Element head = JDomUtils.addChild(root,"Head");
        JDomUtils.addChild(head,"TransCode","B2EActBalQry");
        JDomUtils.addChild(head,"ERPTrsTimestamp", LocalDateTime.now().format(Packer.DATE_TIME_SEPARATION_FORMATTER));
        Element body = JDomUtils.addChild(root,"Body");
        Element list = JDomUtils.addChild(body,"List");
        Element map = JDomUtils.addChild(list,"Map");
        JDomUtils.addChild(map,"AcNo",request.getAcnt().getAccNo());
        // The text is encoded with the context charset, and parse decodes the reply with that same
        // charset.
        return JDomUtils.root2String(root,EBContext.getContext().getCharsetName());
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String responseStr) {
        BankAcnt acnt = request.getAcnt();
        Element root = JDomUtils.string2Root(responseStr,EBContext.getContext().getCharsetName());
        Element head = root.getChild("Head");
        String iBSReturnCode = head.getChildTextTrim("IBSReturnCode");
        String iBSReturnMsg = head.getChildTextTrim("IBSReturnMsg");

        // Any return code other than "000000" is a failure; the code and message are joined with a
        // space into the exception text.
        if (!"000000".equals(iBSReturnCode)){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额查询失败 :%s。","TodayBalanceImpl_7","ebg-aqap-banks-jnb-dc",
                    new Object[0]), StringUtils.catWithSpace(iBSReturnCode, iBSReturnMsg)));
        }
        Element body = root.getChild("Body");
        Element list = body.getChild("List");
        // A missing or empty List is a failure; otherwise only its first child is read and any
        // further entries are ignored.
        if (null == list || list.getChildren().isEmpty()){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("余额查询失败 :银行返回<List>接口为空。","TodayBalanceImpl_2","ebg-aqap-banks-jnb-dc",
                    new Object[0]));
        }

        Element map =list.getChildren().get(0);
        String acNo = map.getChildTextTrim("AcNo");
        String currency = map.getChildTextTrim("Currency");
        String balance = map.getChildTextTrim("Balance");
        String availBal = map.getChildTextTrim("AvailBal");
        // The account number in the reply must equal the one queried, or the whole reply is
        // rejected.
        if (!acnt.getAccNo().equals(acNo)){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("返回数据错误 :返回的账号%s。","TodayBalanceImpl_8","ebg-aqap-banks-jnb-dc",
                    new Object[0]),acNo)+
                    String.format(ResManager.loadKDString("不是查询账号%s。","TodayBalanceImpl_9","ebg-aqap-banks-jnb-dc",
                            new Object[0]),acnt.getAccNo()));
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.setBankAcnt(acnt);
        // The current balance is required, while the available balance below is optional and stays
        // unset when empty. Both are parsed with new BigDecimal, so a value such as "1234.56"
        // keeps its scale.
        if (StringUtils.isEmpty(balance)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回的当前余额为空。","TodayBalanceImpl_5","ebg-aqap-banks-jnb-dc",
                    new Object[0]));
        }
        balanceInfo.setCurrentBalance(new BigDecimal(balance));
        // The time is taken from the local clock when the reply is parsed, not from the reply.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        balanceInfo.setBankCurrency(currency);
        if (!StringUtils.isEmpty(availBal)){
            balanceInfo.setAvailableBalance(new BigDecimal(availBal));
        }

        return new EBBankBalanceResponse(Lists.newArrayList(balanceInfo));
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        // Same code that pack writes into TransCode.
        return "B2EActBalQry";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额查询","TodayBalanceImpl_6","ebg-aqap-banks-jnb-dc",
                new Object[0]);
    }
}
