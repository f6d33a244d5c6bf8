package kd.ebg.aqap.banks.cmb.opa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedMethod;
import kd.ebg.aqap.business.currentandfixed.method.CurAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.testsupport.EBTestSupport;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.banks.cmb.CmbOpaStandIn;

/** A CMB_OPA fixed-to-current transfer, whose class sets no state, comes back submitted. */
class CmbOpaRoutingTest {

    static final String CUSTOM = "route-cmbopa", LOGIN = "T18351", ACC = "755900000000091", UID = "U755000091", KEY = "k-route";
    static CmbOpaStandIn bank;

    @BeforeAll
    static void start() throws Exception {
        bank = new CmbOpaStandIn().register(UID, KEY);
        bank.start(0);
        EBTestSupport.saveBankLogin(LOGIN, CUSTOM, "CMB_OPA", bank.port(), "HTTP");
        EBTestSupport.saveBankProperty(LOGIN, "uid", UID, null);
        EBTestSupport.saveBankProperty(LOGIN, "sign_key", KEY, null);
        EBTestSupport.saveAccount(ACC, "Route Shenzhen", "CNY", CUSTOM, "CMB_OPA", LOGIN);
    }

    @AfterAll
    static void stop() {
        bank.stop();
    }

    static CurAndFixedInfo transfer(String kind, String fixedAccNo, String term) {
        CurAndFixedInfo info = new CurAndFixedInfo();
        info.setDetailSeqId("R" + kind);
        info.setFixedAccNo(fixedAccNo);
        info.setCurrency("10");
        info.setAmount("20000");
        info.setDepositTermValue(term);
        CurAndFixedRequest req = new CurAndFixedRequest();
        req.setHeader(EBTestSupport.header(CUSTOM, "currentAndFixed", kind, ACC, "CNY"));
        req.getBody().setBatchSeqId("R-" + kind);
        req.getBody().setCafInfos(List.of(info));
        return EBTestSupport.call(new CurAndFixedMethod(), req).getBody().getDetails().get(0);
    }

    @Test
    void fixedToCurrentIsSubmitted() {
        String fixed = transfer("CTF", null, "12").getFixedAcntBank();
        assertEquals(CurAndFixedState.SUBMITED.getId(), transfer("FTC", fixed, null).getStatus());
    }
}
