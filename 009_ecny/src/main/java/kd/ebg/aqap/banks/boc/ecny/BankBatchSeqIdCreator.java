/*
 * Generates bank batch and detail sequence numbers for the BOC_ECNY version, both taken from
 * Sequence.gen8Sequence, and gives a localized description of the generator.
 */
package kd.ebg.aqap.banks.boc.ecny;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;

public class BankBatchSeqIdCreator implements IBankBatchSeqIDCreator,IBankDetailSeqIDCreator {

	@Override
	public String getBankBatchSeqID() {
		return Sequence.gen8Sequence();
	}

	@Override
	public String getBankDetailSeqID() {
		return Sequence.gen8Sequence();
	}

	@Override
	public String getDeveloper() {
		// No developer or business code is supplied, so callers receive null for both.
		return null;
	}

	@Override
	public String getBizCode() {
		return null;
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("中国银行自定义流水号生成器。","BankBatchSeqIdCreator_0","ebg-aqap-banks-boc-ecny",new Object[0]);
	}
}
