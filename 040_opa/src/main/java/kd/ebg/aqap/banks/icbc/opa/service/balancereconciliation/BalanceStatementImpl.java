/*
 * Asks the bank for an account's balance statements over a month range and turns each row for that
 * account into a BalanceReconciliationDetail. Rows are kept in the order the bank returns them.
 * Balances arrive in fen and are stored as yuan strings, which is the reverse of the
 * multiply-by-100 done when BalanceReconciliationImpl confirms a statement. A thrown exception or
 * a non-success reply both raise a service exception, so the caller never gets a partial list.
 */
package kd.ebg.aqap.banks.icbc.opa.service.balancereconciliation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseAccountBalstmtqryRequestV1;
import com.icbc.api.response.MybankEnterpriseAccountBalstmtqryResponseV1;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.banks.icbc.opa.service.util.PackerUtils;
import kd.ebg.aqap.banks.icbc.opa.service.util.TestDateUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceStatementImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

/**
 * 查询余额对账单：账户在所查月份（yyyyMM）的对账单编号与月末余额，每月一条。
 */
public class BalanceStatementImpl extends AbstractBalanceStatementImpl implements IBalanceStatement {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceStatementImpl.class);
    /**
     * Joined to GetStore.getBaseUrl() with no separator, as in the confirmation call.
     */
    private static final String URI = "mybank/enterprise/account/balstmtqry/V1";

    @Override
    public EBBankBalanceStatementResponse doBiz(BankBalanceStatementRequest request) {
        DefaultIcbcClient client = GetStore.getClient();
        MybankEnterpriseAccountBalstmtqryResponseV1 response;
        try {
            MybankEnterpriseAccountBalstmtqryRequestV1.MybankEnterpriseAccountBalstmtqryRequestBizV1 bizContent = new MybankEnterpriseAccountBalstmtqryRequestV1.MybankEnterpriseAccountBalstmtqryRequestBizV1();
            bizContent.setTransCode("QBALSTMT");
            bizContent.setTranDate(TestDateUtil.getDate());
            bizContent.setTranTime(DateTimeUtils.format(new Date(), "HHmmssSSS"));
            bizContent.setLanguage("zh_CN");
            bizContent.setfSeqNo(Sequence.gen18Sequence());
            bizContent.setAccountNo(request.getAccNo());
            // The month bounds are passed through unchecked; the bank decides which months fall in
            // range.
            bizContent.setBeginMonth(request.getStartMonth());
            bizContent.setEndMonth(request.getEndMonth());
            MybankEnterpriseAccountBalstmtqryRequestV1 bankRequest = new MybankEnterpriseAccountBalstmtqryRequestV1();
            bankRequest.setServiceUrl(GetStore.getBaseUrl() + URI);
            bankRequest.setBizContent(bizContent);
            // The second gen18Sequence call gives the SDK message id, which is separate from
            // fSeqNo.
            response = client.execute(bankRequest, Sequence.gen18Sequence());
        } catch (Exception e) {
            logger.error("balance statement error :", e);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询余额对账单失败 %s。",
                    "BalanceStatementImpl_0", "ebg-aqap-banks-icbc-opa"), e.getMessage()), e);
        }
        // Unlike the confirmation, a bank-level failure is thrown here instead of being stored on
        // a detail.
        if (!response.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%1$s %2$s。",
                    "BalanceStatementImpl_1", "ebg-aqap-banks-icbc-opa"), response.getReturnCode(), response.getReturnMsg()));
        }
        // Stays empty when the bank returns no rows, so a null rd yields an empty response rather
        // than an error.
        List<BalanceReconciliationDetail> details = new ArrayList<>(4);
        if (response.getRd() != null) {
            for (MybankEnterpriseAccountBalstmtqryResponseV1.MybankEnterpriseAccountBalstmtqryResponseRdV1 rd : response.getRd()) {
                // Rows for any other account are skipped. request.getAccNo() must be non-null,
                // because equals is called on it.
                if (!request.getAccNo().equals(rd.getAccountNo())) {
                    continue;
                }
                BalanceReconciliationDetail detail = new BalanceReconciliationDetail();
                detail.setAccNo(rd.getAccountNo());
                detail.setCurrency(rd.getCurrency());
                detail.setMonth(rd.getMonth());
                // month-end balance in fen, kept in yuan
                detail.setBalance(new BigDecimal(rd.getBalance() == null ? 0L : rd.getBalance())
                        .divide(PackerUtils.ONE_HUNDRED, 2, BigDecimal.ROUND_UNNECESSARY).toPlainString());
                // The statement number is copied unchanged, since the confirmation sends it back
                // to identify the statement.
                detail.setStatementNo(rd.getStatementNo());
                details.add(detail);
            }
        }
        return new EBBankBalanceStatementResponse(details);
    }

    @Override
    public String pack(BankBalanceStatementRequest request) {
        // Unused by doBiz, which calls the SDK directly.
        return null;
    }

    @Override
    public EBBankBalanceStatementResponse parse(BankBalanceStatementRequest request, String response) {
        return null;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "QBALSTMT";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询余额对账单", "BalanceStatementImpl_2", "ebg-aqap-banks-icbc-opa");
    }
}
