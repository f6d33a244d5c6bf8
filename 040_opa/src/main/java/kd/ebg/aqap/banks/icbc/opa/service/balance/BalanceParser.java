/*
 * Turns SDK balance responses into EBBankBalanceResponse lists of BalanceInfo. parseTodayBalance
 * first checks gateway success, then the return code of the first record, and only for code 0
 * builds one entry stamped with the local time of parsing. parseHisBalanceBalance builds one entry
 * per returned record, each dated at midnight of the record's date, and sets the available balance
 * only for cash-pool accounts. Both divide the bank's cent amounts by one hundred to get yuan and
 * report failures as service exceptions. Apart from the logger the class keeps no state, and
 * callers create a new instance for each response.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balance;

import com.icbc.api.response.MybankEnterpriseAccountMeahisbalqryResponseV1;
import com.icbc.api.response.MybankEnterpriseAccountQaccbalResponseV1;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.utils.BigDecimalHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 解析
 */
class BalanceParser {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceParser.class);

    public EBBankBalanceResponse parseTodayBalance(BankBalanceRequest rqst, MybankEnterpriseAccountQaccbalResponseV1 response) {
        // Gateway-level success only; the business result is checked per record below.
        if (response.isSuccess()) {
            List<MybankEnterpriseAccountQaccbalResponseV1.MybankEnterpriseAccountQaccbalResponseV1Rd> responseRds = response.getRd();
            // Only the first record is read; an empty list throws IndexOutOfBoundsException, which
            // the calling balance method wraps as a service exception.
            MybankEnterpriseAccountQaccbalResponseV1.MybankEnterpriseAccountQaccbalResponseV1Rd rd = responseRds.get(0);
            int code = rd.getiRetCode();
            String msg = rd.getiRetMsg();
            // 返回码：0的时候，表示交易成功
            if ("0".equals(code + "")) {
                BalanceInfo info = new BalanceInfo();
                // Currency is taken from the bank's record, whereas the history parser uses the
                // request's currency.
                info.setBankCurrency(rd.getCurrency());
                BigDecimal current = rd.getBalance();
                logger.info("返回的当前余额为：" + current);
                BigDecimal avaible = rd.getUsableBalance();
                logger.info("返回的可用余额为：" + avaible);

                // 银行返回金额以分为单位，转换为元
                info.setCurrentBalance(BigDecimalHelper.div(current, PackerUtils.ONE_HUNDRED));
                info.setAvailableBalance(BigDecimalHelper.div(avaible, PackerUtils.ONE_HUNDRED));
                // The time is when the response was parsed, not a time returned by the bank.
                info.setBalanceDateTime(LocalDateTime.now());
                info.setBankAcnt(rqst.getAcnt());
                List<BalanceInfo> result = new ArrayList<>(16);
                result.add(info);
                return new EBBankBalanceResponse(result);
            } else {
                // Carries the record's own return code and message.
                throw EBExceiptionUtil.serviceException(
                        String.format(ResManager.loadKDString("查询失败 业务返回码：%1$s，业务返回码描述：%2$s。", "BalanceParser_5", "ebg-aqap-banks-icbc-opa"),
                                code, msg));
            }
        } else {
            // Raised when the gateway itself reports failure, before any record is read.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString(
                            "查询失败 网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s。", "BalanceParser_6", "ebg-aqap-banks-icbc-opa"),
                            response.getReturnMsg(), response.getReturnCode(), response.getReturnMsg()));
        }
    }

    public EBBankBalanceResponse parseHisBalanceBalance(BankBalanceRequest rqst, MybankEnterpriseAccountMeahisbalqryResponseV1 response) {
        if (response.isSuccess()) {
            List<MybankEnterpriseAccountMeahisbalqryResponseV1.MybankEnterpriseAccountMeahisbalqryResponseRdV1> responseRds = response.getRd();
            // One slot per returned record; an empty record list gives an empty balance response.
            BalanceInfo[] balances = new BalanceInfo[responseRds.size()];
            for (int i = 0; i < responseRds.size(); i++) {
                // The amount is unboxed by new BigDecimal below, so a null amount throws
                // NullPointerException.
                Long amount = responseRds.get(i).getAmount();

                balances[i] = new BalanceInfo();
                balances[i].setBankAcnt(rqst.getAcnt());
                balances[i].setBankCurrency(rqst.getBankCurrency());
                String transDate = responseRds.get(i).getDate();
                // The bank date is expected as yyyy-MM-dd; appending "000000" fits the pattern and
                // sets the time to 00:00:00.
                balances[i].setBalanceDateTime(LocalDateTime.parse(transDate + "000000", DateTimeFormatter.ofPattern("yyyy-MM-ddHHmmss")));
                // 金额以分为单位，转换为元
                balances[i].setCurrentBalance(BigDecimalHelper.div(new BigDecimal(amount), PackerUtils.ONE_HUNDRED));

                // Only cash-pool accounts get an available balance from poolAmt; for other
                // accounts it stays unset.
                if (BankBusinessConfig.isCashPool(rqst.getAcnt().getAccNo())) {
                    Long avail = responseRds.get(i).getPoolAmt();

                    balances[i].setAvailableBalance(BigDecimalHelper.div(new BigDecimal(avail), PackerUtils.ONE_HUNDRED));
                }
            }
            // Arrays.asList gives a fixed-size list backed by the balances array.
            return new EBBankBalanceResponse(Arrays.asList(balances));
        } else {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString(
                            "查询失败 网关返回码描述：%1$s，业务返回码：%2$s，业务返回码描述：%3$s。", "BalanceParser_6", "ebg-aqap-banks-icbc-opa"),
                            response.getReturnMsg(), response.getReturnCode(), response.getReturnMsg()));
        }
    }
}
