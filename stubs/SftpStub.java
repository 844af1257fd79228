/*
 * Stand-in for the service's SFTP server, on 127.0.0.1:2222 (Apache SSHD). Users log in with the
 * password of stubs/data/users.json and all share one root, <run folder>/sftp, which holds
 * <userId>/repository and <userId>/repository_output. Run it with the test class path:
 * java -cp <test classpath> stubs/SftpStub.java
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class SftpStub {
    public static void main(String[] args) throws Exception {
        Path here = Paths.get("stubs").toAbsolutePath();
        Path root = Paths.get(System.getenv().getOrDefault("STUB_ROOT", here.resolve("run").toString())).toAbsolutePath();
        Path sftpRoot = Files.createDirectories(root.resolve("sftp"));
        JSONArray users = new JSONArray(Files.readString(here.resolve("data/users.json")));

        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(Integer.parseInt(System.getenv().getOrDefault("STUB_SFTP_PORT", "2222")));
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolve("hostkey.ser")));
        server.setPasswordAuthenticator((username, password, session) -> {
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (user.getString("username").equalsIgnoreCase(username)) {
                    return user.getString("password").equals(password);
                }
            }
            return false;
        });
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
        server.start();
        System.out.println("sftp stub on 127.0.0.1:" + server.getPort() + ", root " + sftpRoot);
        Thread.currentThread().join();
    }
}
