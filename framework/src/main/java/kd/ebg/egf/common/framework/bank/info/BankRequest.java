package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * A request whose header is a bank header.
 */
public class BankRequest extends EBRequest<BankHeader> {
}
