package kd.ebg.aqap.business.account.method;

import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

/**
 * The answer to an account synchronisation (its header, and an error when it failed).
 */
public class SyncAccountResponse extends EBBankResponse {
}
