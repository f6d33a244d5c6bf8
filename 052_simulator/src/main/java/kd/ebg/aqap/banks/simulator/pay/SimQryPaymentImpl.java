/*
 * Resolves the final state of payments that the simulator's pay implementations submitted. For
 * each payment it first honours a recorded "fail" message, then a recorded "unknown" message.
 * Otherwise it settles the transfer through QueryUtil.tx and reports success with both resulting
 * balances.
 */
package kd.ebg.aqap.banks.simulator.pay;

import java.util.List;

import kd.ebg.aqap.banks.simulator.utils.Constants;
import kd.ebg.aqap.banks.simulator.utils.QueryUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * @Description: 实时付款查询
 * @ProjectName: ebg
 **/
public class SimQryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    public int getBatchSize() {
        return 0;
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        for (PaymentInfo paymentInfo : paymentInfos) {
            // A recorded failure takes precedence over an unknown mark when both fields are set.
            String failed = PaymentInfoSysFiled.get(paymentInfo, "fail");
            String unknown = PaymentInfoSysFiled.get(paymentInfo, "unknown");
            if (StringUtils.isNotEmpty(failed)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, failed, "", failed);
            } else if (StringUtils.isNotEmpty(unknown)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, unknown, "", unknown);
            } else {
                // Any op other than "pay" settles the amount. With a payer balance of 1000, 200
                // locked and an amount of 200, the payer ends at 800 with 0 locked and the payee
                // gains 200.
                Constants.BalPair bal = QueryUtil.tx(paymentInfo, "Query");
                // Both balances are stored as plain decimal strings in the system fields "bal" and
                // "payeeBal".
                PaymentInfoSysFiled.set(paymentInfo, "bal", bal.getPayer().toPlainString());
                PaymentInfoSysFiled.set(paymentInfo, "payeeBal", bal.getPayee().toPlainString());
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", "", "");
            }
        }
        return new EBBankPayResponse(paymentInfos);
    }


    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        return null;
    }

    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }

}
