package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * Registration of a bank that exchanges files with the gateway over SFTP: it lists the
 * handlers of the files it delivers (getOverseaHandlerClasses).
 */
public abstract class SFTPMetaDataTemplate extends FBEMetaDataTemplate {

    private static final String RES = "ebg-aqap-framework";

    /**
     * The SFTP server's items: address, port, user and password, the folders files are fetched
     * from and put into, the known hosts file, and the files' charset.
     */
    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        init();
        List<BankLoginConfig> configs = new ArrayList<>(8);
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("ip", new MultiLangEnumBridge("SFTP服务器地址", "SFTPMetaDataTemplate_0", RES),
                host, false, false));
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("port", new MultiLangEnumBridge("SFTP端口号", "SFTPMetaDataTemplate_1", RES),
                new MultiLangEnumBridge("SFTP端口号", "SFTPMetaDataTemplate_1", RES), port <= 0 ? 22 : port, false, false));
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("sftp_user", new MultiLangEnumBridge("SFTP用户名", "SFTPMetaDataTemplate_2", RES),
                "", false, false));
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("sftp_password", new MultiLangEnumBridge("SFTP密码", "SFTPMetaDataTemplate_3", RES),
                "", false, true, "password"));
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("sftp_download_path",
                new MultiLangEnumBridge("银行文件下载目录", "SFTPMetaDataTemplate_4", RES), "/outbound", false, false));
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("sftp_upload_path",
                new MultiLangEnumBridge("付款文件上传目录", "SFTPMetaDataTemplate_5", RES), "/inbound", false, false));
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("sftp_known_hosts",
                new MultiLangEnumBridge("SFTP known_hosts文件", "SFTPMetaDataTemplate_6", RES), "", false, true));
        configs.add(BankLoginConfigUtil.getMlBankLoginConfig("charset", new MultiLangEnumBridge("字符集", "SFTPMetaDataTemplate_7", RES),
                charset).set2ReadOnly());
        return configs;
    }

    /**
     * Whether a file fetched from the bank's folder is deleted there; by default it stays.
     */
    public boolean isNeedDeleteSftpFile() {
        return false;
    }
}
