/*
 * Bank service interface for asking the state of submitted transfers; AbstractQueryCAFImpl offers
 * a same-signature method that runs doBiz.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Asks the state of submitted current/fixed transfers.
 */
public interface IQueryCurAndFixed extends IBankService<BankCurAndFixedRequest, EBBankCurAndFixedResponse, BankCurAndFixedRequest> {

    EBBankCurAndFixedResponse queryCurrentAndFixed(BankCurAndFixedRequest request);
}
