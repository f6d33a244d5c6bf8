package kd.ebg.egf.common.framework.bank.info;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * A response built from a bank's answer.
 */
public class EBBankResponse extends EBResponse {
}
