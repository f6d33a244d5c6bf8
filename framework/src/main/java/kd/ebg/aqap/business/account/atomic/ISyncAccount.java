package kd.ebg.aqap.business.account.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * Keeps the gateway's account data in step with the bank's.
 */
public interface ISyncAccount extends IBankService<BankRequest, EBBankResponse, BankRequest> {
}
