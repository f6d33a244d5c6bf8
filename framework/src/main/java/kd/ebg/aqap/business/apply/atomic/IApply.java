package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Applies to a bank for a service of an account.
 */
public interface IApply extends IBankService<BankApplyRequest, EBBankApplyResponse, BankApplyRequest> {

    EBBankApplyResponse apply(BankApplyRequest request);
}
