/*
 * Checks ValidatingSocketFactory's two refusals against a loopback TLS server whose self-signed
 * certificate is loaded from a PKCS12 test resource. The first test uses the platform's default
 * trust, so the handshake fails with a CertificateException carrying the factory's message. The
 * second makes that certificate trusted through the javax.net.ssl system properties, leaving only
 * the host name given when wrapping an existing socket to refuse it. Each server accepts one
 * connection on a daemon thread, and the test closes both ends.
 */
package com.quatevik.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class ValidatingSocketFactoryTest {

    /**
     * Loads the server key pair and certificate from the classpath; the same store supplies the
     * server's keys and, in the second test, the certificate to trust.
     */
    private static KeyStore serverKeys() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = ValidatingSocketFactoryTest.class.getResourceAsStream("/tls/server.p12");
        keys.load(in, "changeit".toCharArray());
        in.close();
        return keys;
    }

    /** A TLS server on loopback whose certificate (tls/server.p12, for localhost) signs itself. */
    private static SSLServerSocket selfSignedServer() throws Exception {
        KeyStore keys = serverKeys();
        // Only key managers are set, with null trust managers and a null random source, so the
        // server presents its certificate without asking the client for one.
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        // Port 0 picks a free port, the backlog of 1 fits the single connection, and binding to
        // loopback keeps the server local.
        final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 1,
                InetAddress.getLoopbackAddress());
        Thread accept = new Thread() {
            @Override
            public void run() {
                try {
                    // Failures are swallowed because the client is expected to abort some
                    // handshakes, and an exception on this thread must not affect the test.
                    SSLSocket socket = (SSLSocket) server.accept();
                    socket.startHandshake();
                    socket.close();
                } catch (Exception refused) {
                }
            }
        };
        // Daemon, so a server still waiting in accept never keeps the JVM alive.
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    @Test
    public void selfSignedServerIsRefusedInTheHandshake() throws Exception {
        SSLServerSocket server = selfSignedServer();
        // The factory's unconnected socket is connected by hand with a ten-second timeout, and the
        // handshake is then started explicitly.
        Socket socket = new ValidatingSocketFactory(null).createSocket();
        socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()), 10000);
        try {
            ((SSLSocket) socket).startHandshake();
            fail("handshake with a self-signed server");
        } catch (SSLHandshakeException expected) {
            // Walks the cause chain to the CertificateException, whose message is the one the
            // factory sets.
            Throwable cause = expected;
            while (!(cause instanceof CertificateException)) {
                cause = cause.getCause();
            }
            assertEquals("Certificate not valid or trusted.", cause.getMessage());
        } finally {
            socket.close();
            server.close();
        }
    }

    @Test
    public void tunnelledSocketIsCheckedAgainstTheHostName() throws Exception {
        // the platform trusts the server's certificate here: only its host name can refuse it
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store that then holds only the server certificate.
        trusted.load(null, null);
        trusted.setCertificateEntry("server", serverKeys().getCertificate("server"));
        File trustStore = File.createTempFile("trusted", ".p12");
        FileOutputStream out = new FileOutputStream(trustStore);
        trusted.store(out, "changeit".toCharArray());
        out.close();
        // The properties are set only around the constructor and cleared right after, so the
        // localhost success below depends on the factory taking its trust when it is built.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        ValidatingSocketFactory factory = new ValidatingSocketFactory(null);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");

        // localhost matches the certificate and must complete the handshake, while
        // maps.example.com must end in an SSLException; each host gets a fresh server because each
        // server accepts only once.
        for (String host : new String[] { "localhost", "maps.example.com" }) {
            SSLServerSocket server = selfSignedServer();
            // A plain TCP socket to the server plays the tunnel, which the factory wraps for the
            // given host with autoClose set to true.
            Socket tunnel = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            try {
                ((SSLSocket) factory.createSocket(tunnel, host, server.getLocalPort(), true)).startHandshake();
                assertEquals("localhost", host);
            } catch (SSLException refused) {
                assertEquals("maps.example.com", host);
            } finally {
                tunnel.close();
                server.close();
            }
        }
    }
}
