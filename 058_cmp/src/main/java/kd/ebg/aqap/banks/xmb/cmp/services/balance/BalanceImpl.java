/*
 * Builds the single-account balance request and turns the bank's reply into one balance entry.
 * pack puts the account number and the request currency into a body element, then wraps it under
 * the balance transaction code with a fresh sequence. parse first has ParserHelper check the reply
 * head, then reads the book and available balances from the reply body. The class keeps no state
 * between the two calls, so they only depend on the same BankBalanceRequest being passed to both.
 */
package kd.ebg.aqap.banks.xmb.cmp.services.balance;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.xmb.cmp.services.TConstants;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.PackHelper;
import kd.ebg.aqap.banks.xmb.cmp.services.helper.ParserHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 余额查询
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return packRequest(bankBalanceRequest);
    }

    private String packRequest(BankBalanceRequest bankBalanceRequest) {
        Element body = JDomUtils.createRoot("body");
        JDomUtils.addChild(body, "acctNo", bankBalanceRequest.getAcnt().getAccNo());
        JDomUtils.addChild(body, "currency", bankBalanceRequest.getBankCurrency());

        // Each call draws a new sequence number, so packing the same request twice gives two
        // different message serials.
        return PackHelper.getPackMessage(TConstants.TR_CODE_BALANCE, Sequence.genSequence(), body);
    }


    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String res) {
        return parseResponse(bankBalanceRequest, res);
    }

    private EBBankBalanceResponse parseResponse(BankBalanceRequest bankBalanceRequest, String res) {
        //判断是否成功
        ParserHelper.judgeHeadMessage(res);
        EBBankBalanceResponse bankBalanceResponse = new EBBankBalanceResponse();

        BalanceInfo balanceInfo = getBalance(bankBalanceRequest, res);

        // The response always holds exactly one entry, because the query names a single account
        // and currency.
        ArrayList<BalanceInfo> balanceInfos = new ArrayList<>();
        balanceInfos.add(balanceInfo);
        bankBalanceResponse.setBalances(balanceInfos);

        return bankBalanceResponse;
    }

    private BalanceInfo getBalance(BankBalanceRequest bankBalanceRequest, String res) {
        BalanceInfo balanceInfo = new BalanceInfo();
        Element body = ParserHelper.getBodyMessage(res);
        balanceInfo.setBankAcnt(bankBalanceRequest.getAcnt());
        balanceInfo.setBankCurrency(bankBalanceRequest.getBankCurrency()); // 使用平台币种

        // A missing or empty bookBal becomes zero instead of failing the BigDecimal parse.
        String balance = body.getChildText("bookBal");
        balanceInfo.setCurrentBalance(new BigDecimal(StringUtils.isEmpty(balance) ? "0" : balance));
        // The reply element is read under the name avaliableBal, and an empty value is treated as
        // zero like the book balance.
        String availBal = body.getChildText("avaliableBal");
        balanceInfo.setAvailableBalance(new BigDecimal(StringUtils.isEmpty(availBal) ? "0" : availBal));
        // The timestamp is the local clock at parse time, not a time read from the reply.
        balanceInfo.setBalanceDateTime(LocalDateTime.now());
        return balanceInfo;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return TConstants.TR_CODE_BALANCE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额查询", "BalanceImpl_0", "ebg-aqap-banks-xmb-cmp", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The form-encoded content type is applied after the parent's factory setup for this
        // transaction.
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded");
    }
}
