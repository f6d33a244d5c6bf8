/*
 * Queries the bank for the status of single payments: the request's payment infos are packed into
 * a query message by QueryPayPacker, and the bank's reply is handed to QueryPayParser together
 * with those same payment infos.
 */
package kd.ebg.aqap.banks.fjhxb.dc.services.payment.samebank;

import java.util.List;

import kd.ebg.aqap.banks.fjhxb.dc.services.payment.QueryPayPacker;
import kd.ebg.aqap.banks.fjhxb.dc.services.payment.QueryPayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 单笔付款申请状态查询
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    /**
     * Each status query carries exactly one payment.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return QueryPayPacker.packQueryPay(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String res) {
        // The same list given to the parser is wrapped in the response, so whatever the parser
        // sets on these PaymentInfo objects is what callers receive.
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        QueryPayParser.parseQueryPay(paymentInfos, res);
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * Uses the packer's transaction code, so the business code matches the one the query message
     * is built with.
     */
    @Override
    public String getBizCode() {
        return QueryPayPacker.TRS_CODE;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
