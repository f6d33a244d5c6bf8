/*
 * Bank-side service that returns an application's state.
 */
package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Asks the state of an application.
 */
public interface IQueryApply extends IBankService<BankQueryApplyRequest, EBBankQueryApplyResponse, BankQueryApplyRequest> {

    /**
     * QueryApplyMethod calls this with the voucher it received from an earlier apply.
     */
    EBBankQueryApplyResponse queryApply(BankQueryApplyRequest request);
}
