/*
 * Stand-in for the KNX / M100 gateway device that the app configures, which these machines lack.
 * Not the device: a plain program on served servers that serves one folder the way the app
 * reaches the device, on loopback only:
 *   SFTP over SSH on port 22 (Apache MINA SSHD), user root: /userdata/manufacturer.ini;
 *   FTP on port 2221 (Apache FtpServer), user deviceuser: Configuration/knxdeviceConfig.ini;
 *   the TCP command socket on port 60001: prints each message (up to CommunicationKey.EOF) and
 *   answers "ok" + EOF.
 * Usage: java standin.StandInDevice FOLDER
 */
package standin;

import com.renbevo.transassist.remote.CommunicationKey;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Starts three loopback listeners over one folder, with the SFTP and FTP servers both rooted at it
 * once its userdata and Configuration subfolders exist, then blocks forever accepting command
 * connections, one thread each. serve checks the buffer's tail against the EOF bytes after every
 * byte read, so a message ends only once the whole marker has arrived; it prints the text before
 * the marker, replies, and clears the buffer for the next message on that connection.
 */
public class StandInDevice {
    private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
    private static final byte[] EOF = CommunicationKey.EOF.getBytes(StandardCharsets.UTF_8);

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]).getAbsoluteFile();
        new File(folder, "userdata").mkdirs();
        new File(folder, "Configuration").mkdirs();

        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost(HOST);
        sshd.setPort(22);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) ->
                "root".equals(user) && "PASSWORD_PLACEHOLDER".equals(password));
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(folder.toPath()));
        sshd.start();
        System.out.println("SFTP listening on " + HOST + ":22, user root");

        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(HOST);
        listener.setPort(2221);
        ftpFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("deviceuser");
        user.setPassword("<FTP_PASSWORD>");
        user.setHomeDirectory(folder.getPath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        ftpFactory.setUserManager(users);
        ftpFactory.createServer().start();
        System.out.println("FTP listening on " + HOST + ":2221, user deviceuser");

        ServerSocket commands = new ServerSocket(60001, 50, InetAddress.getLoopbackAddress());
        System.out.println("Command socket listening on " + HOST + ":60001");
        System.out.println("Serving " + folder);
        while (true) {
            Socket client = commands.accept();
            new Thread(() -> serve(client)).start();
        }
    }

    /** Prints each message the client sends and answers each with "ok" + EOF. */
    private static void serve(Socket client) {
        try (Socket socket = client; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            ByteArrayOutputStream message = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                message.write(b);
                byte[] bytes = message.toByteArray();
                if (endsWithEof(bytes)) {
                    System.out.println("message: " + new String(bytes, 0, bytes.length - EOF.length, StandardCharsets.UTF_8));
                    out.write((CommunicationKey.RESPONSE_OK + CommunicationKey.EOF).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    message.reset();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean endsWithEof(byte[] bytes) {
        if (bytes.length < EOF.length) {
            return false;
        }
        for (int i = 0; i < EOF.length; i++) {
            if (bytes[bytes.length - EOF.length + i] != EOF[i]) {
                return false;
            }
        }
        return true;
    }
}
