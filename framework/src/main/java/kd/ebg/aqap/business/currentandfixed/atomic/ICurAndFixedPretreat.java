package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * A bank's current/fixed router: the class that carries each kind of transfer (null when the
 * bank does not offer it).
 */
public interface ICurAndFixedPretreat extends IBankService<BankCurAndFixedRequest, EBBankCurAndFixedResponse, BankCurAndFixedRequest> {

    String getCurToFixedImplClassName();

    String getFixedToCurImplClassName();

    String getCurToNoticeImplClassName();

    String getNoticeToCurImplClassName();

    String getWithDrawNoticeBalImplClassName();
}
