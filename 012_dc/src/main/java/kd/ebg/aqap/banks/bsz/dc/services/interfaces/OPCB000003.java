/*
 * Fetches an account's current balance. Unlike the payment trades, it implements IMiniService
 * directly. getSendRoot fills only the body and leaves the header unset. getrecvRoot parses the
 * answer text into a typed header and a raw JSON body. recvStrategy checks the header code,
 * rejects an empty body and then scans ACCT_ARRAY for the asked account.
 */
package kd.ebg.aqap.banks.bsz.dc.services.interfaces;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Receive;
import kd.ebg.aqap.banks.bsz.dc.bean.Header4Send;
import kd.ebg.aqap.banks.bsz.dc.bean.Root;
import kd.ebg.aqap.banks.bsz.dc.constants.BSZConstants;
import kd.ebg.aqap.banks.bsz.dc.utils.Utils;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 查询账户当日余额: the account's entries (ACCT_ARRAY) with the present balance and today's
 * available amount; the entry of the asked account gives the balance.
 */
public class OPCB000003 implements IMiniService<Root<Header4Send, Map<String, Object>>, Root<Header4Receive, JSONObject>,
        BankBalanceRequest, EBBankBalanceResponse> {

    /**
     * A holder class creates the single instance on the first call to getInstance.
     */
    private static class Holder {
        private static final OPCB000003 instance = new OPCB000003();
    }

    public static OPCB000003 getInstance() {
        return Holder.instance;
    }

    public static String transCode = "OPCB000003";

    @Override
    public Root<Header4Send, Map<String, Object>> getSendRoot(BankBalanceRequest request) {
        Root<Header4Send, Map<String, Object>> root = new Root<>();
        Map<String, Object> body = new LinkedHashMap<>();
        // The trade code is also written into the body itself, next to the account and currency.
        body.put(BSZConstants.TRAN_CODE, transCode);
        body.put(BSZConstants.CLIENT_ACCT_NO, request.getAcnt().getAccNo());
        body.put(BSZConstants.CCY, request.getBankCurrency());
        root.setBody(body);
        return root;
    }

    @Override
    public Root<Header4Receive, JSONObject> getrecvRoot(String rspStr) {
        // The anonymous TypeReference subclass keeps the generic arguments at run time. fastjson
        // therefore builds a Header4Receive for the header and a JSONObject for the body, rather
        // than plain maps.
        return JSON.parseObject(rspStr, new TypeReference<Root<Header4Receive, JSONObject>>() {
        });
    }

    @Override
    public EBBankBalanceResponse recvStrategy(Root<Header4Receive, JSONObject> root, BankBalanceRequest request) throws Exception {
        Header4Receive header = root.getHeader();
        // The header code is compared with HSUCCESS. Nulls are blanked first, so the check always
        // receives strings.
        Utils.checkRspCode(Utils.nullAsBlank(header.getRET_CODE()), Utils.nullAsBlank(header.getRET_MSG()), BSZConstants.HSUCCESS);
        JSONObject body = root.getBody();
        // A success header with a body whose fields are all empty is turned into a service
        // exception. No balance is made up in that case.
        if (Utils.allfieldIsNUll(body)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回报文header状态为000000，但body为空，需详询银行！", "OPCB000003_0", "ebg-aqap-banks-bsz-dc", new Object[0]));
        }
        JSONArray accounts = body.getJSONArray(BSZConstants.ACCT_ARRAY);
        String accNo = request.getAcnt().getAccNo();
        // A null ACCT_ARRAY skips the loop, and the code falls through to the "no balance"
        // exception below.
        for (int i = 0; accounts != null && i < accounts.size(); i++) {
            JSONObject acct = accounts.getJSONObject(i);
            // The match is exact string equality on the account number, and the first matching
            // entry wins. For example, if the entries are [A, B] and B was asked for, A is skipped
            // and B's balance is returned.
            if (!accNo.equals(acct.getString(BSZConstants.CLIENT_ACCT_NO))) {
                continue;
            }
            BalanceInfo balance = new BalanceInfo();
            balance.setBankAcnt(request.getAcnt());
            balance.setBankCurrency(request.getBankCurrency());
            // PRESENT_BALANCE becomes the current balance and TODAY_AVAIL_AMT the available
            // balance. Both go through Utils.notNullBigDecimalBalance.
            balance.setCurrentBalance(Utils.notNullBigDecimalBalance(acct.getString(BSZConstants.PRESENT_BALANCE)));
            balance.setAvailableBalance(Utils.notNullBigDecimalBalance(acct.getString(BSZConstants.TODAY_AVAIL_AMT)));
            // The time stamp is this machine's clock at parse time, not a time sent by the bank.
            balance.setBalanceDateTime(LocalDateTime.now());
            return new EBBankBalanceResponse(Lists.newArrayList(balance));
        }
        // This is reached when no entry carries the asked account. The message names the account
        // through String.format.
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行未返回账号%s的余额。", "OPCB000003_1", "ebg-aqap-banks-bsz-dc", new Object[0]), accNo));
    }

    @Override
    public String getTransCode() {
        return transCode;
    }
}
