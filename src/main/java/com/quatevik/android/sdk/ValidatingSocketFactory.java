/*
 * Supplies TLS sockets for Apache HttpClient whose server certificates are checked by the
 * platform's default trust manager plus an explicit validity-date check on the leaf certificate.
 * The constructor builds an SSLContext around one wrapping trust manager. Both createSocket
 * overrides take sockets from that context instead of the superclass's own, and the layering
 * overload also verifies the host name.
 */
package com.quatevik.android.sdk;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class ValidatingSocketFactory extends SSLSocketFactory {

	private SSLContext sslContext;

	public ValidatingSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
			UnrecoverableKeyException {
		// The truststore is passed only to the superclass; the private context below trusts the
		// platform's default store, because initializing the factory with a null KeyStore selects
		// it.
		super(truststore);
		sslContext = SSLContext.getInstance("TLS");

		// the platform's default trust manager checks the certificate chain
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init((KeyStore) null);
		X509TrustManager systemTrustManager = null;
		for (TrustManager manager : trustManagerFactory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				systemTrustManager = (X509TrustManager) manager;
				break;
			}
		}
		final X509TrustManager defaultTrustManager = systemTrustManager;

		TrustManager validatingTrustManager = new X509TrustManager() {

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// Check the certificate chain and the validity date
				try {
					// Any failure, including a null trust manager when the platform offers no X509
					// one, is rethrown as a single CertificateException so the handshake fails.
					defaultTrustManager.checkServerTrusted(chain, authType);
					chain[0].checkValidity();
				} catch (Exception e) {
					throw new CertificateException("Certificate not valid or trusted.");
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

		};
		TrustManager[] trustManagers = new TrustManager[] { validatingTrustManager };

		// No key managers are given, so no client certificate is offered; a null SecureRandom lets
		// the provider choose its default.
		sslContext.init(null, trustManagers, null);
	}

	/*-
	 * @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// The superclass's hostname verifier throws an IOException on a mismatch, which leaves
		// this method before the socket is returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	/*-
	 * @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket()
	 */
	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}
}
