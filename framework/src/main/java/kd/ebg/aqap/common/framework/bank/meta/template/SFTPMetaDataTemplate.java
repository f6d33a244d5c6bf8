package kd.ebg.aqap.common.framework.bank.meta.template;

/**
 * Registration of a bank that exchanges files with the gateway over SFTP: it lists the
 * handlers of the files it delivers (getOverseaHandlerClasses).
 */
public abstract class SFTPMetaDataTemplate extends FBEMetaDataTemplate {

    /**
     * Whether a file fetched from the bank's folder is deleted there; by default it stays.
     */
    public boolean isNeedDeleteSftpFile() {
        return false;
    }
}
