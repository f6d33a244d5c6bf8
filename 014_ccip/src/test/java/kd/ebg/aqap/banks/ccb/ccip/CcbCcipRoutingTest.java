package kd.ebg.aqap.banks.ccb.ccip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.method.BalanceMethod;
import kd.ebg.aqap.business.balance.method.BalanceRequest;
import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedMethod;
import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.method.QueryCurAndFixedMethod;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.ccb.CcbCcipStandIn;

/**
 * A single ordinary CCB_CCIP account, which TodayBalanceImpl (treasury only) refuses, goes to
 * BatchBalanceImpl; each transfer of a status query gets its state.
 */
class CcbCcipRoutingTest {

    static final String CUSTOM = "t-ccb-r", LOGIN = "t-ccb-route", ACC = "8210999900011";
    static CcbCcipStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CcbCcipStandIn();
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CCB_CCIP", bank.port(), "HTTP");
        EBTestSupport.saveAccount(ACC, "CCB Test Co.", "CNY", CUSTOM, "CCB_CCIP", LOGIN);
        EBTestSupport.saveBankProperty(LOGIN, "custid", "BJ11000000000000000000000R1", null);
        EBTestSupport.saveBankProperty(LOGIN, "cusopr", "OP1", null);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    @Test
    void singleOrdinaryAccountGoesToBatchClass() {
        BalanceRequest request = new BalanceRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, "balance", null, ACC, "CNY"));
        BalanceInfo balance = EBTestSupport.call(new BalanceMethod(), request).getBody().getBalances().get(0);
        assertNotNull(balance.getLastDayAvlBalance(), "BatchBalanceImpl gives the last day's balance");
    }

    static CurAndFixedRequest transfers(String bizType, List<CurAndFixedInfo> infos) {
        CurAndFixedRequest request = new CurAndFixedRequest();
        request.setHeader(EBTestSupport.header(CUSTOM, bizType, "CTF", ACC, "CNY"));
        request.getBody().setBatchSeqId("CFR1");
        request.getBody().setCafInfos(infos);
        return request;
    }

    @Test
    void everyTransferOfAQueryGetsItsState() {
        List<CurAndFixedInfo> infos = new ArrayList<>();
        for (String n : new String[]{"1", "2"}) {
            CurAndFixedInfo caf = new CurAndFixedInfo();
            caf.setDetailSeqId("CFR1-" + n);
            caf.setFixedAccNo(ACC + "-F" + n);
            caf.setAmount("10000.00");
            caf.setDepositTermValue("3M");
            infos.add(caf);
        }
        List<CurAndFixedInfo> sent = EBTestSupport.call(new CurAndFixedMethod(), transfers("currentAndFixed", infos)).getBody().getDetails();
        sent.stream().filter(caf -> caf.getTranDate() == null).forEach(caf -> caf.setTranDate(LocalDateTime.now()));
        List<CurAndFixedInfo> queried = EBTestSupport.call(new QueryCurAndFixedMethod(),
                transfers("queryCurrentAndFixed", new ArrayList<>(sent))).getBody().getDetails();
        assertEquals(List.of(2, 2), queried.stream().map(CurAndFixedInfo::getStatus).toList());
    }
}
