/*
 * Queries the current balance of one DBS account. balance packs a JSON request, sends it through
 * DbsHelper to the URI held in the bank parameter balanceUri, and hands the reply to parse. pack
 * and parse mirror each other around PGP: pack encrypts and signs the whole JSON message, and
 * parse decrypts and verifies the reply before parseInfo reads it. The response holds exactly one
 * BalanceInfo, built from the reply's closing ledger and available balances.
 */
package kd.ebg.aqap.banks.dbs.hkn.services.balance;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Packer;
import kd.ebg.aqap.banks.dbs.hkn.services.DBS_DC_Parser;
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

public class TodayBalanceImpl extends AbstractBalanceImpl implements IBalance {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalanceImpl.class);

    @Override
    public EBBankBalanceResponse balance(BankBalanceRequest bankBalanceRequest) {
        BankAcnt acnt = bankBalanceRequest.getAcnt();
        // pack runs before anything is sent, so a PGP failure surfaces here as a service exception
        // and no request goes out; the account number travels alongside the encrypted body.
        String rspStr = DbsHelper.sendRequestAndReceive(
                RequestContextUtils.getBankParameterValue("balanceUri"), acnt.getAccNo(), pack(bankBalanceRequest));

        return parse(bankBalanceRequest, rspStr);
    }

    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        BankAcnt acnt = bankBalanceRequest.getAcnt();

        // 创建报文头
        JSONObject header = DBS_DC_Packer.createHeader(acnt.getAccNo(), acnt.getCountry());

        // txnType BLE selects the enquiry kind, while the account and currency to query travel in
        // the separate accountBalInfo block, both taken from the request.
        JSONObject txnInfo = new JSONObject();
        txnInfo.put("txnType", "BLE");

        JSONObject accountBalInfo = new JSONObject();
        accountBalInfo.put("accountNo", acnt.getAccNo());
        accountBalInfo.put("accountCcy", bankBalanceRequest.getBankCurrency());

        JSONObject total = new JSONObject();
        total.put("header", header);
        total.put("txnInfo", txnInfo);
        total.put("accountBalInfo", accountBalInfo);

        // 对整个json报文进行加密、签名
        try {
            // Any Throwable from encryption, errors included, is logged and rethrown as a service
            // exception that keeps the cause.
            return PgpHelper.encry(total.toJSONString());
        } catch (Throwable e) {
            logger.error("pgp加密出现异常", e);
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("pgp签名加密时发生异常:", "TodayBalanceImpl_0", "ebg-aqap-banks-dbs-hkn"), e);
        }
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String rspStr) {
        // 解密
        String origin;
        try {
            origin = PgpHelper.decry(rspStr);
        } catch (Throwable e) {
            logger.error("pgp解密验签时发生异常", e);
            // The cause's message is folded into the localised text so the caller can see why
            // decryption or signature checking failed.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解密验签时发生异常:%s", "TodayBalanceImpl_1", "ebg-aqap-banks-dbs-hkn"), e.getMessage()), e);
        }
        // 解析json
        BalanceInfo info = parseInfo(origin, bankBalanceRequest);
        // 返回
        return new EBBankBalanceResponse(Lists.newArrayList(info));
    }

    /**
     * Header errors are checked before the body, so a rejected message fails inside
     * DBS_DC_Parser.checkError before accountBalResponse is read.
     */
    public BalanceInfo parseInfo(String origin, BankBalanceRequest bankBalanceRequest) {
        JSONObject total = JSONObject.parseObject(origin);

        // 先检验header报文是否有错误
        DBS_DC_Parser.checkError(total);

        JSONObject accountBalResponse = total.getJSONObject("accountBalResponse");
        String enqStatus = accountBalResponse.getString("enqStatus");
        // ACSP表示查询成功
        if (!"ACSP".equals(enqStatus)) {
            // Any status other than ACSP, including a missing one, aborts with both the status
            // code and the bank's description in the message.
            String enqStatusDescription = accountBalResponse.getString("enqStatusDescription");
            throw EBExceiptionUtil
                    .serviceException(
                            String.format(ResManager.loadKDString("余额查询失败 ,%1$s %2$s", "TodayBalanceImpl_2", "ebg-aqap-banks-dbs-hkn"), enqStatus, enqStatusDescription));
        }

        String clsLedgerBal = accountBalResponse.getString("clsLedgerBal");
        String clsAvailableBal = accountBalResponse.getString("clsAvailableBal");

        BalanceInfo info = new BalanceInfo();
        info.setBankCurrency(bankBalanceRequest.getBankCurrency());
        info.setBankAcnt(bankBalanceRequest.getAcnt());
        // Both balances are parsed from strings with BigDecimal, so no rounding occurs:
        // clsLedgerBal becomes the current balance and clsAvailableBal the available one.
        info.setCurrentBalance(new BigDecimal(clsLedgerBal));
        info.setAvailableBalance(new BigDecimal(clsAvailableBal));
        // The timestamp is the local time at parsing, not a time reported by the bank.
        info.setBalanceDateTime(LocalDateTime.now());
        return info;
    }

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
