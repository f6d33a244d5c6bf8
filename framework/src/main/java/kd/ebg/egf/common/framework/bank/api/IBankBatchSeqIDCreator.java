package kd.ebg.egf.common.framework.bank.api;

/**
 * A bank's own rule for the batch serial number sent with a payment package.
 */
public interface IBankBatchSeqIDCreator {

    String getBankBatchSeqID();

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
