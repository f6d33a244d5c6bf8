/*
 * Queries the bank for one account's balance on a past date and turns the reply into a single
 * balance record. getSendRoot sends the account number and the request's start date. getrecvRoot
 * parses the JSON reply into a header-and-body Root. recvStrategy checks the header, then reads
 * the current and actual balances from the first returned bill. The single result is wrapped in an
 * EBBankBalanceResponse.
 */
package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Receive;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Send;
import kd.ebg.aqap.banks.bsz.dc.bean.OPCB000063_Receive;
import kd.ebg.aqap.banks.bsz.dc.bean.OPCB000063_Send;
import kd.ebg.aqap.banks.bsz.dc.bean.Root;
import kd.ebg.aqap.banks.bsz.dc.utils.Utils;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;

/**
 * 查询历史余额
 */
public class OPCB000063 implements IMiniService<Root<Header4Send, OPCB000063_Send>, Root<Header4Receive, OPCB000063_Receive>, BankBalanceRequest, EBBankBalanceResponse> {
    /**
     * Holder creates the shared instance lazily, on the first getInstance call.
     */
    private static class Holder {
        private static final OPCB000063 instance = new OPCB000063();
    }

    public static EBGLogger logger = EBGLogger.getInstance().getLogger(OPCB000063.class);
    public static OPCB000063 getInstance() {
        return Holder.instance;
    }

    public static String transCode = "OPCB000063";

    @Override
    public Root<Header4Send, OPCB000063_Send> getSendRoot(BankBalanceRequest rqst) throws Exception {
        Root<Header4Send, OPCB000063_Send> root = new Root<>();
        OPCB000063_Send body = new OPCB000063_Send();
        body.setClientAcctNo(rqst.getAcnt().getAccNo());
        // The request's start date is the only date sent, so the query covers a single day.
        body.setDataDate(LocalDateUtil.formatDate(rqst.getStartDate()));
        root.setBody(body);
        return root;
    }

    @Override
    public Root<Header4Receive, OPCB000063_Receive> getrecvRoot(String body) {
        return JSON.parseObject(body,
                new TypeReference<Root<Header4Receive, OPCB000063_Receive>>() {
                });
    }

    @Override
    public String getTransCode() {
        return transCode;
    }

    @Override
    public EBBankBalanceResponse recvStrategy(Root<Header4Receive, OPCB000063_Receive> root, BankBalanceRequest bankBalanceRequest) throws Exception {
        BalanceInfo balance = new BalanceInfo();
        Header4Receive header = root.getHeader();
        OPCB000063_Receive body = root.getBody();
        String headStatusCode = Utils.nullAsBlank(header.getRET_CODE());
        String headStatusMsg = Utils.nullAsBlank(header.getRET_MSG());
        // The success code is compared here as the literal "000000", so the header must match it
        // exactly before the body is used.
        Utils.checkRspCode(headStatusCode, headStatusMsg, "000000");
        if (Utils.allfieldIsNUll(body)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文header状态为000000，但body为空，需详询银行！", "OPCB000003_0", "ebg-aqap-banks-bsz-dc", new Object[0]));
        }
        List<OPCB000063_Receive.Bill> billList = body.getBillList();
        // Account, currency and timestamp are filled in before the empty check, so even the error
        // result identifies what was queried.
        balance.setBankAcnt(bankBalanceRequest.getAcnt());
        balance.setBankCurrency(bankBalanceRequest.getCurrency());
        // The balance is stamped at midnight of the queried day: start date D becomes D at 00:00.
        balance.setBalanceDateTime(bankBalanceRequest.getStartDate().atTime(0, 0));
        // An empty bill list is not thrown as an error. It returns one BalanceInfo with an error
        // text and no amounts, naming the formatted date.
        if (billList.isEmpty()) {
            balance.setError(String.format(ResManager.loadKDString("查询%s历史余额，银行未返回记录。", "OPCB000063_1", "ebg-aqap-banks-bsz-dc", new Object[0]), LocalDateUtil.formatDate(bankBalanceRequest.getStartDate())));
            return new EBBankBalanceResponse(Lists.newArrayList(balance));
        }
        // 取第一条记录
        OPCB000063_Receive.Bill bill = billList.get(0);
        // Both amounts arrive as strings. new BigDecimal throws NumberFormatException for
        // non-numeric text and NullPointerException for a missing value.
        String balanceStr = bill.getBalance();
        String availableBalanceStr = bill.getActualBal();
        // The bank's actual balance is used as the available balance. For example, "1200.50"
        // becomes 1200.50, keeping its scale of 2.
        balance.setAvailableBalance(new BigDecimal(availableBalanceStr));
        balance.setCurrentBalance(new BigDecimal(balanceStr));
        return new EBBankBalanceResponse(Lists.newArrayList(balance));
    }
}
