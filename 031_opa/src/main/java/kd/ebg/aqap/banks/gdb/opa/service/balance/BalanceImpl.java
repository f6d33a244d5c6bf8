/*
 * Queries one account's balance. doBiz packs the request, sends it through SendUtil under the code
 * acctBalanceQuery, and parses the answer, turning any exception into a service exception. parse
 * checks the Header through Parser and then the Body's bizRetCode. It also checks that the
 * returned account equals the requested one before building a single BalanceInfo.
 */
package kd.ebg.aqap.banks.gdb.opa.service.balance;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gdb.opa.util.Packer;
import kd.ebg.aqap.banks.gdb.opa.util.Parser;
import kd.ebg.aqap.banks.gdb.opa.util.SendUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 查询账户余额 (acctBalanceQuery): one account per request, in the Header/Body JSON of this
 * version, sent through SendUtil like the detail query.
 */
public class BalanceImpl extends AbstractBalanceImpl implements IBalance {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceImpl.class);

    @Override
    public EBBankBalanceResponse doBiz(BankBalanceRequest rqst) {
        try {
            // The service code becomes the path, e.g. /api/acctBalanceQuery.
            return parse(rqst, SendUtil.send(getBizCode(), pack(rqst)));
        } catch (Exception e) {
            // Service exceptions thrown by parse are wrapped here again.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public String pack(BankBalanceRequest request) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Header", Packer.createHeader());
        JSONObject body = new JSONObject();
        body.put("account", request.getAcnt().getAccNo());
        // The currency sent is the request's bank currency.
        body.put("ccyType", request.getBankCurrency());
        jsonObject.put("Body", body);
        return jsonObject.toString();
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest request, String s) {
        JSONObject jsonObject = JSONObject.parseObject(s);
        // The Header is checked first: a missing Header, or a sysRetCode other than "000000",
        // throws before the Body is read.
        Parser.parseHeader(jsonObject.getJSONObject("Header"), getBizDesc());
        // A missing Body fails at getString below, and doBiz wraps that error.
        JSONObject body = jsonObject.getJSONObject("Body");
        String bizRetCode = body.getString("bizRetCode");
        // Any other code, e.g. "100001", is put into the message with the service description and
        // bizRetInfo, logged, and thrown.
        if (!"000000".equals(bizRetCode)) {
            String errorMsg = String.format(ResManager.loadKDString("本次%1$s业务失败，异常返回码:%2$s,异常信息：%3$s", "BalanceImpl_1", "ebg-aqap-banks-gdb-opa", new Object[0]), getBizDesc(), bizRetCode, body.getString("bizRetInfo"));
            logger.info(errorMsg);
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        // Equals is called on the requested account, so an answer with no account also fails here.
        if (!request.getAcnt().getAccNo().equals(body.getString("account"))) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("请求账号[%1$s]与返回账号[%2$s]不一致。", "BalanceImpl_2", "ebg-aqap-banks-gdb-opa", new Object[0]), request.getAcnt().getAccNo(), body.getString("account")));
        }
        BalanceInfo info = new BalanceInfo();
        info.setBankAcnt(request.getAcnt());
        info.setBankCurrency(request.getBankCurrency());
        // A missing or non-numeric balance or availBalance throws here, and doBiz wraps it.
        info.setCurrentBalance(new BigDecimal(body.getString("balance")));
        info.setAvailableBalance(new BigDecimal(body.getString("availBalance")));
        // The balance time is the gateway's local time when parsing; it is not read from the
        // answer.
        info.setBalanceDateTime(LocalDateTime.now());
        // Capacity 1, since each request covers only one account.
        List<BalanceInfo> balances = new ArrayList<>(1);
        balances.add(info);
        return new EBBankBalanceResponse(balances);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "acctBalanceQuery";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询账户余额", "BalanceImpl_0", "ebg-aqap-banks-gdb-opa", new Object[0]);
    }
}
