/*
 * Contract that DetailMethod calls once for the whole past range, after picking the class among
 * the bank's IHisDetail services by the bank request.
 */
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;

/**
 * Past days' transactions of one account.
 */
public interface IHisDetail extends IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest> {

    EBBankDetailResponse hisDetail(BankDetailRequest request);
}
