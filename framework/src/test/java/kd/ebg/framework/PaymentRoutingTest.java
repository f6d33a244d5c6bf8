/*
 * Saves one FW_TEST and one FW_ROUTER login and account, then sends payment batches through
 * PayMethod with the pay helper. One test checks routing by match(), the query that follows, a
 * repeated batch and an unknown batch; the other checks routing by amount through Pretreatment.
 */
package kd.ebg.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.banks.fwtest.FwServices;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.PayResponse;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A payment reaches the pay class whose match() takes it, or the one the bank's router names; it
 * is kept with its query class, which queryPay then runs.
 */
class PaymentRoutingTest {

    @BeforeAll
    static void settings() {
        // Port 1 is never used, since the pay and query services here set states without opening a
        // connection.
        EBTestSupport.saveBankLogin("FWP1", "FW2", "FW_TEST", 1, "HTTP");
        EBTestSupport.saveAccount("6210001", "payer", "CNY", "FW2", "FW_TEST", "FWP1");
        EBTestSupport.saveBankLogin("FWP2", "FW2", "FW_ROUTER", 1, "HTTP");
        EBTestSupport.saveAccount("6220001", "payer", "CNY", "FW2", "FW_ROUTER", "FWP2");
    }

    private static PaymentInfo payment(String detailSeqId, String subBizType, String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setDetailSeqId(detailSeqId);
        info.setSubBizType(subBizType);
        info.setAmount(new BigDecimal(amount));
        info.setIncomeAccNo("6299999");
        info.setIncomeAccName("payee");
        return info;
    }

    private static PayResponse pay(String accNo, String batch, PaymentInfo... infos) {
        PayRequest request = new PayRequest();
        request.setHeader(EBTestSupport.header("FW2", "pay", "pay", accNo, "CNY"));
        request.getBody().setBatchSeqId(batch);
        // A mutable copy, so the request's list can be changed.
        request.getBody().setPaymentInfos(new ArrayList<>(Arrays.asList(infos)));
        return EBTestSupport.call(new PayMethod(), request);
    }

    @Test
    void routedByMatchAndQueried() {
        List<PaymentInfo> paid = pay("6210001", "B1", payment("D1", "pay", "10"), payment("D2", "pay_for_salary", "20"),
                payment("D3", "pay", "30")).getBody().getPaymentInfos();
        // D1 and D3 are both "pay" and are handled in one Pay call of two, and the results come
        // back in request order.
        assertEquals("Pay:2", paid.get(0).getBankMsg());
        assertEquals("SalaryPay:1", paid.get(1).getBankMsg());
        // SalaryPay inherits its query class from Pay's defaultQueryClass.
        assertEquals(FwServices.QueryPay.class.getName(), paid.get(1).getQueryImplClassName());
        // Status is stored as the state's Integer id.
        assertEquals(Integer.valueOf(PaymentState.SUBMITED.getId()), paid.get(2).getStatus());

        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(EBTestSupport.header("FW2", "queryPay", "pay", "6210001", "CNY"));
        query.getBody().setBatchSeqId("B1");
        // Queried by batch B1 alone, which finds all three stored payments.
        List<PaymentInfo> queried = EBTestSupport.call(new QueryPayMethod(), query).getBody().getPaymentInfos();
        assertEquals(3, queried.size());
        // QueryPay sets SUCCESS on every payment it is given.
        queried.forEach(info -> assertEquals(Integer.valueOf(PaymentState.SUCCESS.getId()), info.getStatus()));

        // Sending batch B1 and detail D1 again is refused as a duplicate.
        assertThrows(EBDuplicateException.class, () -> pay("6210001", "B1", payment("D1", "pay", "10")));
        query.getBody().setBatchSeqId("NO-SUCH-BATCH");
        // A batch that was never paid fails the pre-check.
        assertThrows(EBPreCheckException.class, () -> EBTestSupport.call(new QueryPayMethod(), query));
    }

    @Test
    void routedByPretreatment() {
        // The subtypes contradict the amounts: "pay" 500 is above 100 and goes to SalaryPay, while
        // "pay_for_salary" 5 goes to Pay, so the router overrides match().
        List<PaymentInfo> paid = pay("6220001", "R1", payment("E1", "pay", "500"), payment("E2", "pay_for_salary", "5"))
                .getBody().getPaymentInfos();
        assertEquals(FwServices.SalaryPay.class.getName(), paid.get(0).getImplClassName());
        assertEquals(FwServices.Pay.class.getName(), paid.get(1).getImplClassName());
    }
}
