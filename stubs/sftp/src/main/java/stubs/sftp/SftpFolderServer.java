// Stand-in for a bank's SFTP server: serves a local folder over SFTP on this machine's loopback
// address with a real SFTP server library, and writes its host key where the client looks for it.
// Not a bank's software.
package stubs.sftp;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Collections;
import java.util.function.Consumer;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * One SFTP server over one folder (the folder is the root "/" the client sees). It lets in one user
 * with one password and, when a client closes a file it wrote, hands that file's real path to the
 * upload listener.
 */
public class SftpFolderServer implements Closeable {

    private final SshServer server;

    private SftpFolderServer(SshServer server) {
        this.server = server;
    }

    /**
     * Starts the server on 127.0.0.1 at the port (0: a free one) and writes its host key, as a
     * known_hosts line, to the knownHosts file.
     */
    public static SftpFolderServer start(int port, Path folder, String user, String password, Path knownHosts,
            Consumer<Path> uploaded) throws IOException {
        Path root = Files.createDirectories(folder).toAbsolutePath();
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
        SftpSubsystemFactory sftp = new SftpSubsystemFactory.Builder().build();
        sftp.addSftpEventListener(new SftpEventListener() {
            @Override
            public void closed(ServerSession session, String remoteHandle, Handle localHandle, Throwable thrown) {
                if (thrown == null && uploaded != null && localHandle instanceof FileHandle
                        && localHandle.getAttribute(WRITTEN) != null) {
                    uploaded.accept(root.resolve(localHandle.getFile().toString().substring(1)));
                }
            }

            @Override
            public void written(ServerSession session, String remoteHandle, FileHandle localHandle, long offset,
                    byte[] data, int dataOffset, int dataLen, Throwable thrown) {
                localHandle.setAttribute(WRITTEN, Boolean.TRUE);
            }
        });
        sshd.setSubsystemFactories(Collections.singletonList(sftp));
        sshd.start();
        try {
            PublicKey key = sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
            Files.writeString(knownHosts, "[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(key) + "\n");
        } catch (GeneralSecurityException e) {
            sshd.stop(true);
            throw new IOException(e);
        }
        return new SftpFolderServer(sshd);
    }

    private static final org.apache.sshd.common.AttributeRepository.AttributeKey<Boolean> WRITTEN =
            new org.apache.sshd.common.AttributeRepository.AttributeKey<>();

    public int port() {
        return server.getPort();
    }

    @Override
    public void close() throws IOException {
        server.stop(true);
    }
}
