/*
 * Opens one SFTP session and channel to the bank login of the current context, and wraps listing,
 * fetching, uploading and removing files, one remote folder at a time. connect is the only way to
 * get an instance, and close releases the channel and then the session, so the object fits a
 * try-with-resources block. Each SftpException becomes a service exception naming the operation
 * and the remote path.
 */
package kd.ebg.aqap.proxy.oversea.utils;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * The SFTP session to the bank of the current context: host and port of its bank login, user and
 * password from the bank login's parameters sftp_user and sftp_password. The bank's files are read
 * from sftp_download_path (default /outbound) and payment files written to sftp_upload_path
 * (default /inbound). The server's key must be in the known_hosts file that sftp_known_hosts names.
 */
public class OverseaSftpClient implements AutoCloseable {

    /**
     * Names of the bank login parameters, read through RequestContextUtils.
     */
    public static final String USER = "sftp_user";
    public static final String PASSWORD = "sftp_password";
    public static final String DOWNLOAD_PATH = "sftp_download_path";
    public static final String UPLOAD_PATH = "sftp_upload_path";
    public static final String KNOWN_HOSTS = "sftp_known_hosts";

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(OverseaSftpClient.class);

    /**
     * The channel runs over this session. Both belong to this object and end in close.
     */
    private final Session session;
    private final ChannelSftp channel;

    private OverseaSftpClient(Session session, ChannelSftp channel) {
        this.session = session;
        this.channel = channel;
    }

    public static OverseaSftpClient connect() {
        EBContext context = EBContext.getContext();
        BankLogin login = SpringContextUtil.getBean(BankLoginRepository.class).findById(context.getBankLoginID(),
                context.getCustomID());
        if (login == null) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("未找到银行登录%1$s。",
                    "OverseaSftpClient_0", "ebg-aqap-proxy"), context.getBankLoginID()));
        }
        String host = login.getIp();
        // The port is stored as text. A value that is not a number throws NumberFormatException
        // here, before the try below.
        int port = Integer.parseInt(login.getPort().trim());
        // The timeout is in seconds, 60 when empty: "30" gives 30000 ms, which is used for the
        // socket, the session and the channel connect.
        int timeoutMillis = (StringUtils.isEmpty(login.getTimeout()) ? 60 : Integer.parseInt(login.getTimeout().trim())) * 1000;
        try {
            JSch jsch = new JSch();
            String knownHosts = RequestContextUtils.getBankParameterValue(KNOWN_HOSTS);
            if (StringUtils.isNotEmpty(knownHosts)) {
                // Without this parameter JSch has no known host keys, and with the strict checking
                // set below the connection is refused.
                jsch.setKnownHosts(knownHosts);
            }
            Session session = jsch.getSession(RequestContextUtils.getBankParameterValue(USER), host, port);
            session.setPassword(RequestContextUtils.getBankParameterValue(PASSWORD));
            session.setConfig("StrictHostKeyChecking", "yes");
            session.setTimeout(timeoutMillis);
            session.connect(timeoutMillis);
            ChannelSftp channel;
            // If the channel cannot open, the already connected session is closed before the error
            // is passed on; a JSchException is then wrapped by the outer catch.
            try {
                channel = (ChannelSftp) session.openChannel("sftp");
                channel.connect(timeoutMillis);
            } catch (JSchException | RuntimeException e) {
                session.disconnect();
                throw e;
            }
            logger.info("SFTP connected to " + host + ":" + port);
            return new OverseaSftpClient(session, channel);
        } catch (JSchException e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("连接银行SFTP服务器%1$s:%2$s失败：%3$s",
                    "OverseaSftpClient_1", "ebg-aqap-proxy"), host, port, e.getMessage()), e);
        }
    }

    public static String downloadPath() {
        String path = RequestContextUtils.getBankParameterValue(DOWNLOAD_PATH);
        return StringUtils.isEmpty(path) ? "/outbound" : path;
    }

    public static String uploadPath() {
        String path = RequestContextUtils.getBankParameterValue(UPLOAD_PATH);
        return StringUtils.isEmpty(path) ? "/inbound" : path;
    }

    /** Names of the plain files in the folder. */
    public List<String> listFiles(String dir) {
        try {
            List<String> names = new ArrayList<>();
            Vector<ChannelSftp.LsEntry> entries = channel.ls(dir);
            for (ChannelSftp.LsEntry entry : entries) {
                // Only regular files are named; folders and other entries are left out.
                if (entry.getAttrs().isReg()) {
                    names.add(entry.getFilename());
                }
            }
            return names;
        } catch (SftpException e) {
            throw EBExceiptionUtil.serviceException("SFTP ls " + dir + ": " + e.getMessage(), e);
        }
    }

    /** Fetches dir/name into the local file through a temporary name, so no half file is ever seen. */
    public void download(String dir, String name, File target) {
        // The partial file sits beside the target under a leading dot, so report.xml downloads as
        // .report.xml.part. The rename then stays within one folder, and where dot names count as
        // hidden, scanFiles skips the partial file.
        File part = new File(target.getParentFile(), "." + target.getName() + ".part");
        try {
            target.getParentFile().mkdirs();
            channel.get(dir + "/" + name, part.getAbsolutePath());
            // renameTo reports failure by returning false rather than by throwing.
            if (!part.renameTo(target)) {
                throw EBExceiptionUtil.serviceException("cannot rename " + part + " to " + target);
            }
        } catch (SftpException e) {
            // A failed transfer leaves no partial file behind.
            part.delete();
            throw EBExceiptionUtil.serviceException("SFTP get " + dir + "/" + name + ": " + e.getMessage(), e);
        }
    }

    public void upload(String dir, String name, byte[] content) {
        try {
            // OVERWRITE replaces a remote file of the same name.
            channel.put(new ByteArrayInputStream(content), dir + "/" + name, ChannelSftp.OVERWRITE);
        } catch (SftpException e) {
            throw EBExceiptionUtil.serviceException("SFTP put " + dir + "/" + name + ": " + e.getMessage(), e);
        }
    }

    public void delete(String dir, String name) {
        try {
            channel.rm(dir + "/" + name);
        } catch (SftpException e) {
            throw EBExceiptionUtil.serviceException("SFTP rm " + dir + "/" + name + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        // The channel is closed before the session it runs on.
        channel.disconnect();
        session.disconnect();
    }
}
