/*
 * Queries the current-day balance of one account and turns the bank's reply into a single
 * BalanceInfo. balance builds the request body with pack and sends it through DbsHelper to the URI
 * held in the bank parameter "balanceUri". It then hands the raw reply to parse, which decrypts it
 * and leaves field mapping to parseInfo. The request body holds a header, a txnInfo with type BLE
 * and an accountBalInfo, and it is PGP-encrypted before sending. Encryption and decryption
 * failures are logged and rethrown as service exceptions.
 */
package kd.ebg.aqap.banks.dbs.dc.services.balance;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.dc.services.DBS_DC_Parser;
import kd.ebg.aqap.banks.dbs.dc.services.utils.DbsHelper;
import kd.ebg.aqap.banks.dbs.dc.services.utils.PgpHelper;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 当日余额查询
 */
public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest request){
        BankAcnt acnt = request.getAcnt();
        // The account number goes to DbsHelper next to the encrypted body, and the target URI is
        // read from the current request context's bank parameters, not from the request object.
        String rspStr = DbsHelper.sendRequestAndReceive(RequestContextUtils.getBankParameterValue("balanceUri"),
                acnt.getAccNo(), pack(request));
        return parse(request,rspStr);
    }


    public String pack(BankBalanceRequest bankBalanceRequest) {
        BankAcnt acnt = bankBalanceRequest.getAcnt();
        JSONObject header = DBS_DC_Packer.createHeader(acnt.getAccNo(), acnt.getCountry());
        JSONObject txnInfo = new JSONObject();
        txnInfo.put("txnType", "BLE");
        JSONObject accountBalInfo = new JSONObject();
        accountBalInfo.put("accountNo", acnt.getAccNo());
        accountBalInfo.put("accountCcy", bankBalanceRequest.getBankCurrency());//AccountCcy传入上层传入的账户币别

        JSONObject total = new JSONObject();
        total.put("header", header);
        total.put("txnInfo", txnInfo);
        total.put("accountBalInfo", accountBalInfo);
        // Throwable is caught, so any failure inside PgpHelper.encry, errors included, leaves as a
        // service exception that keeps the original cause.
        try {
            return PgpHelper.encry(total.toJSONString());
        } catch (Throwable e) {
            logger.error("pgp加密出现异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("pgp签名加密时发生异常:",
                    "TodayBalanceImpl_0","ebg-aqap-banks-dbs-dc",new Object[0]),
                    e);
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        String origin;
        // Decryption comes first because parseInfo expects the plain JSON text that decry returns;
        // any failure here is logged and its message is put into the exception text.
        try {
            origin = PgpHelper.decry(rspStr);
        } catch (Throwable e) {
            logger.error("pgp解密验签时发生异常", e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解密验签时发生异常:%s",
                    "TodayBalanceImpl_3","ebg-aqap-banks-dbs-dc",new Object[0]),
                    e.getMessage()),
                    e);
        }
        BalanceInfo info = parseInfo(origin, bankBalanceRequest);
        // A balance query yields exactly one BalanceInfo, wrapped in a one-element list for the
        // response.
        return new EBBankBalanceResponse(Lists.newArrayList(info));
    }

    public BalanceInfo parseInfo(String origin, BankBalanceRequest bankBalanceRequest) {
        JSONObject total = JSONObject.parseObject(origin);
        // The shared error check runs on the whole reply before any balance field is read.
        DBS_DC_Parser.checkError(total);
        JSONObject accountBalResponse = total.getJSONObject("accountBalResponse");
        String enqStatus = accountBalResponse.getString("enqStatus");
        // Only ACSP counts as success, so any other status throws with the status and its
        // description, and so does a missing enqStatus, since equals on null is false.
        if (!"ACSP".equals(enqStatus)) {
            String enqStatusDescription = accountBalResponse.getString("enqStatusDescription");
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("余额查询失败 ,%1$s %2$s",
                            "TodayBalanceImpl_4","ebg-aqap-banks-dbs-dc",new Object[0]),
                            enqStatus, enqStatusDescription)
            );
        }
        // Both balances arrive as strings, and new BigDecimal throws if either is absent or not
        // numeric, so a partial reply fails instead of yielding a zero balance.
        String clsLedgerBal = accountBalResponse.getString("clsLedgerBal");
        String clsAvailableBal = accountBalResponse.getString("clsAvailableBal");

        BalanceInfo info = new BalanceInfo();
        info.setBankCurrency(bankBalanceRequest.getBankCurrency());
        info.setBankAcnt(bankBalanceRequest.getAcnt());
        info.setCurrentBalance(new BigDecimal(clsLedgerBal));//当日余额取本日余额
        info.setAvailableBalance(new BigDecimal(clsAvailableBal));//当日余额取本日可用余额
        // The balance time is the local clock at parse time, not a time taken from the bank reply.
        info.setBalanceDateTime(LocalDateTime.now());
        return info;
    }

    /**
     * These three metadata getters return null for this implementation.
     */
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
