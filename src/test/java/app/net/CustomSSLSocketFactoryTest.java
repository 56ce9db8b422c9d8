/*
 * Generates a self-signed EC key pair for other.example with the running JDK's keytool, serves TLS
 * with it on a loopback port, and layers CustomSSLSocketFactory over plain sockets to that port,
 * using a trust store that holds only that certificate. The handshake must succeed when the host
 * argument is other.example and fail with SSLException when it is localhost.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.junit.Test;

/** TLS over a socket already open (as through a proxy), to a server whose certificate names other.example. */
public class CustomSSLSocketFactoryTest {

    @Test
    public void layeredSocketAcceptsOnlyTheHostTheCertificateNames() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        File p12 = new File(dir, "server.p12");
        // deleteOnExit removes files in reverse order of registration, so the keystore is deleted
        // before its directory, which is then empty.
        dir.deleteOnExit();
        p12.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "EC", "-dname", "CN=other.example", "-ext", "SAN=dns:other.example",
                "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "secret").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // Port 0 picks any free port, and the server accepts only loopback connections.
        ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serve = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept()) {
                    // Writing the byte drives the handshake; a failed one, as for localhost,
                    // throws here and the loop goes on to the next accept.
                    client.getOutputStream().write(1);
                } catch (Exception e) {
                    // Closing the server makes accept throw, and this check ends the thread so the
                    // join below returns.
                    if (server.isClosed()) {
                        return;
                    }
                }
            }
        });
        serve.start();

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // Loading with a null stream makes an empty store, which then trusts just the server's
        // certificate.
        trusted.load(null, null);
        trusted.setCertificateEntry("server", keys.getCertificate("server"));
        CustomSSLSocketFactory factory = new CustomSSLSocketFactory(trusted);
        try {
            try (Socket tls = factory.createSocket(new Socket(server.getInetAddress(), server.getLocalPort()), "other.example", server.getLocalPort(), true)) {
                assertEquals(1, tls.getInputStream().read());
            }
            try (Socket tls = factory.createSocket(new Socket(server.getInetAddress(), server.getLocalPort()), "localhost", server.getLocalPort(), true)) {
                fail("trusted for other.example, accepted for localhost");
            } catch (SSLException expected) {
            }
        } finally {
            server.close();
            serve.join();
        }
    }
}
