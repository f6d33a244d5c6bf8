package kd.ebg.egf.common.framework.bank.api;

/**
 * A bank's own rule for the serial number of each payment in a package.
 */
public interface IBankDetailSeqIDCreator {

    String getBankDetailSeqID();

    String getDeveloper();

    String getBizCode();

    String getBizDesc();
}
