/*
 * Queries the daily historical balances of one account over the request's date range. hisBalance
 * builds a QHISBAL body holding the transaction date and time, a new sequence number, the account,
 * the currency, and the start and end dates as eight-digit yyyyMMdd strings. It sends the request
 * through the shared client and base URL from GetStore, logs request and response as JSON, and
 * lets BalanceParser.parseHisBalanceBalance turn the returned records into one balance entry each.
 * Any exception is logged and wrapped unchanged into a service exception.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balance;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseAccountMeahisbalqryRequestV1;
import com.icbc.api.response.MybankEnterpriseAccountMeahisbalqryResponseV1;

import java.time.LocalDate;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.balance.atomic.AbstractBalanceImpl;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

import net.sf.json.JSONObject;

/**
 * 查询历史余额
 */
public class HistoryBalanceImpl extends AbstractBalanceImpl implements IHisBalance {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(HistoryBalanceImpl.class);

    @Override
    public String getDeveloper() {
        return "jdoe";
    }
    @Override
    public String getBizCode() {
        return "QHISBAL";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询历史余额", "HistoryBalanceImpl_0", "ebg-aqap-banks-icbc-opa");
    }

    @Override
    public EBBankBalanceResponse hisBalance(BankBalanceRequest rqst) {
        // Joined with URI by plain concatenation, so the base URL has to end with a slash.
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/account/meahisbalqry/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {
            MybankEnterpriseAccountMeahisbalqryRequestV1.MybankEnterpriseAccountMeahisbalqryRequestBizV1 bizContent = new MybankEnterpriseAccountMeahisbalqryRequestV1.MybankEnterpriseAccountMeahisbalqryRequestBizV1();
            Date date = new Date();
            BankAcnt acnt = rqst.getAcnt();
            bizContent.setTransCode("QHISBAL");
            bizContent.setTranDate(TestDateUtil.getDate());
            // Millisecond time with no separators, the same format the current-day query uses.
            bizContent.setTranTime(DateTimeUtils.format(date, "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // Separate from the message id that execute receives below; each comes from its own
            // gen18Sequence call.
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            bizContent.setAccountNo(acnt.getAccNo());
            bizContent.setCurrency(rqst.getBankCurrency());
            // Both range ends are sent as digits only with no separators; a null start or end date
            // makes formatting fail and ends in the catch block.
            bizContent.setBeginDate(LocalDateUtil.formatDate(rqst.getStartDate(), "yyyyMMdd"));
            bizContent.setEndDate(LocalDateUtil.formatDate(rqst.getEndDate(), "yyyyMMdd"));
            MybankEnterpriseAccountMeahisbalqryRequestV1 request = new MybankEnterpriseAccountMeahisbalqryRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("历史余额查询银行请求参数:\n" + JSONObject.fromObject(request).toString());
            // Transport and SDK failures from this call are handled by the catch block below.
            MybankEnterpriseAccountMeahisbalqryResponseV1 response = client.execute(request, Sequence.gen18Sequence());
            logger.info("历史余额查询银行返回参数:\n" + JSONObject.fromObject(response).toString());
            // The parser throws a service exception when the gateway reports failure, and the
            // catch below wraps it again.
            return new BalanceParser().parseHisBalanceBalance(rqst, response);
        } catch (Exception e) {
            logger.error("balance error :", e);
            // The whole exception is wrapped as is, unlike the current-day query, which builds a
            // message from the error and its cause.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * hisBalance builds and reads SDK objects directly and never calls pack or parse.
     */
    @Override
    public String pack(BankBalanceRequest bankBalanceRequest) {
        return null;
    }

    @Override
    public EBBankBalanceResponse parse(BankBalanceRequest bankBalanceRequest, String responseStr) {
        return null;
    }

    @Override
    public LocalDate limitDate() {
        return null;
    }
}
