package kd.ebg.aqap.banks.qlb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.math.BigDecimal;
import java.time.LocalDate;

import com.alibaba.fastjson.JSONObject;

import kd.ebg.aqap.business.detail.method.DetailMethod;
import kd.ebg.aqap.business.detail.method.DetailRequest;
import kd.ebg.aqap.business.payment.method.PayMethod;
import kd.ebg.aqap.business.payment.method.PayRequest;
import kd.ebg.aqap.business.payment.method.QueryPayMethod;
import kd.ebg.aqap.business.payment.method.QueryPayRequest;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.qlb.QlbFrontStandIn;

/** The KD flag of a QLB_DC payment stays on its detail line after DetailParser sets the line's jsonMap. */
class QlbDcRoutingTest {

    static final String CUSTOM = "route-qlb", LOGIN = "qlb-route", ACC = "86611001000123499";
    static QlbFrontStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = (QlbFrontStandIn) new QlbFrontStandIn().start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "QLB_DC", bank.port(), "HTTP", "GBK");
        EBTestSupport.saveBankProperty(LOGIN, "CST_NO", "QL0009", null);
        EBTestSupport.saveBankProperty(LOGIN, "QLB_DC_IS_ADDKDFLAG", "true", null);
        EBTestSupport.saveAccount(ACC, "齐鲁测试", "CNY", CUSTOM, "QLB_DC", LOGIN);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    @Test
    void kdFlagStaysOnTheDetailLine() {
        assumeFalse(QlbFrontStandIn.quiet(LocalDate.now()), "the stand-in answers no transactions on this day");
        PaymentInfo info = new PaymentInfo();
        info.setIncomeAccNo("6222020200001299");
        info.setIncomeAccName("收款单位");
        info.setAmount(new BigDecimal("10.00"));
        info.setExplanation("货款");
        info.setSameBank(true);
        PayRequest pay = new PayRequest();
        pay.setHeader(EBTestSupport.header(CUSTOM, "pay", "pay", ACC, "CNY"));
        pay.getBody().getPaymentInfos().add(info);
        PaymentInfo paid = EBTestSupport.call(new PayMethod(), pay).getBody().getPaymentInfos().get(0);
        QueryPayRequest query = new QueryPayRequest();
        query.setHeader(EBTestSupport.header(CUSTOM, "queryPay", "pay", ACC, "CNY"));
        query.getBody().setBatchSeqId(paid.getBatchSeqId());
        EBTestSupport.call(new QueryPayMethod(), query);
        DetailRequest detail = new DetailRequest();
        detail.setHeader(EBTestSupport.header(CUSTOM, "detail", "pay", ACC, "CNY"));
        assertEquals(1, EBTestSupport.call(new DetailMethod(), detail).getBody().getDetails().stream()
                .filter(d -> paid.getBankDetailSeqID().equals(JSONObject.parseObject(d.getJsonMap()).getString("KDRetFlag"))).count());
    }
}
