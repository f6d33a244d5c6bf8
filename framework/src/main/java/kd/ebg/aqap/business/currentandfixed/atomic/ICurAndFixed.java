/*
 * Bank service interface for submitting current/fixed or notice deposit transfers carried in a
 * BankCurAndFixedRequest, answered with their states.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Submits current/fixed (or notice) deposit transfers.
 */
public interface ICurAndFixed extends IBankService<BankCurAndFixedRequest, EBBankCurAndFixedResponse, BankCurAndFixedRequest> {

    EBBankCurAndFixedResponse currentAndFixed(BankCurAndFixedRequest request);
}
