package kd.ebg.aqap.banks.cmbc.dc.services.payment.individual.sub;

import java.util.Arrays;

import kd.ebg.aqap.banks.cmbc.dc.services.payment.PaymentParser;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * The answer of a single cost reimbursement (CostReimb, CostReimbGroup): each payment gets its
 * state through PaymentParser.parsePay (code 0 taken, W3076/10109/usage errors refused, other
 * codes unknown).
 */
public class PayParser {

    private PayParser() {
    }

    public static EBBankPayResponse parsePay(PaymentInfo[] paymentInfos, String rspStr) {
        for (PaymentInfo info : paymentInfos) {
            PaymentParser.parsePay(info, rspStr);
        }
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }
}
