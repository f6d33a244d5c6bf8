/*
 * Sends one balance statement confirmation to the bank through the ICBC SDK client and records the
 * bank's answer on the same detail object that supplied the request fields. The balance travels as
 * a yuan string in the detail and is sent to the bank in fen. A thrown exception becomes a service
 * exception and leaves the detail's state untouched, while a non-success reply is recorded as FAIL
 * rather than thrown. pack and parse return null because doBiz does the whole exchange itself.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balancereconciliation;

import java.math.BigDecimal;
import java.util.Date;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseAccountBalstmtconfirmRequestV1;
import com.icbc.api.response.MybankEnterpriseAccountBalstmtconfirmResponseV1;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceReconciliationImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

/**
 * 余额对账反馈：对一张余额对账单（BalanceStatementImpl查得）回复相符或不符。
 */
public class BalanceReconciliationImpl extends AbstractBalanceReconciliationImpl implements IBalanceReconciliation {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceReconciliationImpl.class);
    /**
     * Appended to GetStore.getBaseUrl() with no separator added, so the full address depends on
     * how the base URL ends.
     */
    private static final String URI = "mybank/enterprise/account/balstmtconfirm/V1";

    @Override
    public EBBankBalanceReconciliationResponse doBiz(BankBalanceReconciliationRequest request) {
        // This detail is read for the request fields and is also the object whose state is set and
        // returned, so the caller sees the result on its own instance.
        BalanceReconciliationDetail detail = request.getDetail();
        DefaultIcbcClient client = GetStore.getClient();
        MybankEnterpriseAccountBalstmtconfirmResponseV1 response;
        try {
            MybankEnterpriseAccountBalstmtconfirmRequestV1.MybankEnterpriseAccountBalstmtconfirmRequestBizV1 bizContent = new MybankEnterpriseAccountBalstmtconfirmRequestV1.MybankEnterpriseAccountBalstmtconfirmRequestBizV1();
            bizContent.setTransCode("BALSTMTCFM");
            // The trade date comes from TestDateUtil while the trade time comes from the system
            // clock, so the two are not taken from one source.
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(new Date(), "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            // fSeqNo and the message id passed to execute come from separate gen18Sequence calls,
            // so they are two different values.
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            bizContent.setAccountNo(detail.getAccNo());
            bizContent.setCurrency(detail.getCurrency());
            bizContent.setMonth(detail.getMonth());
            bizContent.setStatementNo(detail.getStatementNo());
            // Yuan to fen: "1234.56" times 100 gives 123456. longValue drops any fraction left
            // over, so "1.005" becomes 100. A null or non-numeric balance throws here and is
            // caught below.
            bizContent.setBalance(new BigDecimal(detail.getBalance()).multiply(PackerUtils.ONE_HUNDRED).longValue());
            // 1 balance agrees, 0 it does not
            bizContent.setCheckFlag(detail.getCheckStatus());
            MybankEnterpriseAccountBalstmtconfirmRequestV1 bankRequest = new MybankEnterpriseAccountBalstmtconfirmRequestV1();
            bankRequest.setServiceUrl(GetStore.getBaseUrl() + URI);
            bankRequest.setBizContent(bizContent);
            response = client.execute(bankRequest, Sequence.gen18Sequence());
        } catch (Exception e) {
            logger.error("balance reconciliation error :", e);
            // Reached for any exception in the try, whether it comes from building the fields or
            // from execute. The detail's state is not changed on this path.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("余额对账反馈失败 %s。",
                    "BalanceReconciliationImpl_0", "ebg-aqap-banks-icbc-opa"), e.getMessage()), e);
        }
        // On success the state is SUBMITED, not a final status, and the bank's result and message
        // are kept. On failure the numeric return code is stored as a string together with the
        // message.
        if (response.isSuccess()) {
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.SUBMITED,
                    response.getResult(), response.getReturnMsg());
        } else {
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.FAIL,
                    String.valueOf(response.getReturnCode()), response.getReturnMsg());
        }
        return new EBBankBalanceReconciliationResponse(detail);
    }

    @Override
    public String pack(BankBalanceReconciliationRequest request) {
        // Unused by doBiz, which calls the SDK directly.
        return null;
    }

    @Override
    public EBBankBalanceReconciliationResponse parse(BankBalanceReconciliationRequest request, String response) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Keep equal to the transCode set in doBiz.
        return "BALSTMTCFM";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("余额对账反馈", "BalanceReconciliationImpl_1", "ebg-aqap-banks-icbc-opa");
    }
}
