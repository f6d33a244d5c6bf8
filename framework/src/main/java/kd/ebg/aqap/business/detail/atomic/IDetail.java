/*
 * Contract that DetailMethod calls for today's transactions, after picking the class among the
 * bank's registered IDetail services by the bank request.
 */
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Today's transactions of one account.
 */
public interface IDetail extends IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {

    EBBankDetailResponse detail(BankDetailRequest request);
}
