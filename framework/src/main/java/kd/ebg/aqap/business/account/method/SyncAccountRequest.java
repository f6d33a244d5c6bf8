package kd.ebg.aqap.business.account.method;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * A request to bring the gateway's data of the header's account in step with the bank's.
 */
public class SyncAccountRequest extends BankRequest {
}
