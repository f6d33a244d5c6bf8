/*
 * Queries one account's balance. The request is packed into a JSON payload, signed as a JWT into
 * the headers and sent to the balance endpoint. The reply's accounts array is then turned into
 * balance records. doBiz runs these steps in order and advances the context's process flag at each
 * stage, so a failure shows which stage it reached. Any exception is recorded on the context and
 * rethrown as a service exception.
 */
package kd.ebg.aqap.banks.uob.dc.services.balance;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.uob.dc.services.Api;
import kd.ebg.aqap.banks.uob.dc.utils.UOBUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class BalanceImpl extends AbstractBalanceImpl implements IBalance {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);


    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest request) {
        try {
            EBContext ebContext = EBContext.getContext();
            // The flag moves before each stage runs, so after a failure the context holds the last
            // stage reached.
            ebContext.setProcessFlag(PROCESS_PACK);
            String requestStr = pack(request);
            ebContext.setProcessFlag(PROCESS_CONNECTION);
            // This check runs after the flag has moved to the connection stage, so a null payload
            // is reported as a connection-stage failure.
            Preconditions.checkNotNull(requestStr, MultiLang.getBankRequestDataEmptyTip());
            ConnectionFactory factory = this.getConnectionFactory();
            // The JWT is built from the same string later sent as the body, and it goes into the
            // headers along with the GET method.
            UOBUtil.setReqHeader(factory, "GET", UOBUtil.generateJWT(requestStr));
            String path = Api.BALANCE.getName();
            factory.setUri(path);
            IConnection conn = this.getConnection(factory);
            this.openConnection(conn);
            ebContext.setProcessFlag(PROCESS_CONNECTED);
            // Both streams stay open until parse returns; the input stream closes first.
            try (OutputStream out = this.getOutputStream(conn)) {
                this.send(out, requestStr);
                try (InputStream in = this.getInputStream(conn)) {
                    String responseStr = this.recv(in);
                    ebContext.setProcessFlag(PROCESS_PARSE);
                    return this.parse(request, responseStr);
                }
            }
        } catch (Exception e) {
            // Failures from pack, the connection and parse all end up here, including a reply with
            // no accounts array.
            EBContext.getContext().setExceptionMsg(e);
            String errorMsg = ResManager.loadKDString("查询余额出现异常。", "BalanceImpl_0", "ebg-aqap-banks-uob-dc", new Object[0]);
            throw EBExceiptionUtil.serviceException(errorMsg, e);
        }

    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Sets the same balance path and GET header that doBiz sets for itself.
        factory.setUri(Api.BALANCE.getName());
        factory.setHttpHeader("Request Method", "GET");
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        BankAcnt acnt = bankBalanceRequest.getAcnt();

        // Example: account 123 in CNY gives an empty transactionReference plus one accounts entry
        // with accountNumber 123, accountCurrency CNY and accountType D.
        JSONObject root = new JSONObject();
        // 交易参考为空
        root.put("transactionReference", "");

        JSONArray accounts = new JSONArray();
        JSONObject account = new JSONObject();
        account.put("accountNumber", acnt.getAccNo());
        account.put("accountCurrency", bankBalanceRequest.getBankCurrency());
        account.put("accountType", "D");

        accounts.add(account);

        root.put("accounts", accounts);

        String r = root.toJSONString();
        // The payload is logged before it is signed and sent.
        logger.info("Payload为{}", r);

        return r;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String s) {

        // Sized for the single account that pack sends, but every entry in the reply becomes a
        // record.
        List<BalanceInfo> balanceInfos = new ArrayList<>(1);

        JSONObject root = JSONObject.parseObject(s);
        JSONArray accounts = root.getJSONArray("accounts");
        // Every entry is attached to the request's account, so a reply with two entries yields two
        // records for the same account.
        for (int i = 0; i < accounts.size(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            // fastjson returns null for a missing field, so an absent balance becomes a null
            // amount, not an error.
            BigDecimal availableBalance = account.getBigDecimal("availableBalance");
            BigDecimal accountBalance = account.getBigDecimal("accountBalance");

            BalanceInfo info = new BalanceInfo();
            info.setBankCurrency(bankBalanceRequest.getCurrency());
            info.setBankAcnt(bankBalanceRequest.getAcnt());
            info.setCurrentBalance(accountBalance);
            info.setAvailableBalance(availableBalance);
            // Uses the local time of parsing, because no date is read from the reply.
            info.setBalanceDateTime(LocalDateTime.now());

            balanceInfos.add(info);
        }

        return new EBBankBalanceResponse(balanceInfos);
    }
}
