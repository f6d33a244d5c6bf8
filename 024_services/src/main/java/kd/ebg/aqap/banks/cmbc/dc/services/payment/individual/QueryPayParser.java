package kd.ebg.aqap.banks.cmbc.dc.services.payment.individual;

import java.util.Arrays;

import kd.ebg.aqap.banks.cmbc.dc.services.payment.PaymentParser;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * The answer of qryXfer for the payments of one package: each gets its state through
 * PaymentParser.parseQueryPay (statusCode 0 success, 2 failure, 4 in process; E1602 no such
 * transfer).
 */
public class QueryPayParser {

    private QueryPayParser() {
    }

    public static EBBankPayResponse parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) {
        for (PaymentInfo info : paymentInfos) {
            PaymentParser.parseQueryPay(info, rspStr);
        }
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }
}
