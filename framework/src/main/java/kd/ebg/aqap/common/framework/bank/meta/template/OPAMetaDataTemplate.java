package kd.ebg.aqap.common.framework.bank.meta.template;

/**
 * Registration of a bank reached through its open platform API over the internet: the
 * login configuration names the API's host and port; the bank usually overrides getBankLoginConfig.
 */
public abstract class OPAMetaDataTemplate extends FBEMetaDataTemplate {
}
