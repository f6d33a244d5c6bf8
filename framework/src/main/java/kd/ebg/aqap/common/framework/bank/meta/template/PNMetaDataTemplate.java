package kd.ebg.aqap.common.framework.bank.meta.template;

/**
 * Registration of a bank reached through a front machine of the bank's own (a private network
 * line); the same items as a front machine bank.
 */
public abstract class PNMetaDataTemplate extends FBEMetaDataTemplate {
}
