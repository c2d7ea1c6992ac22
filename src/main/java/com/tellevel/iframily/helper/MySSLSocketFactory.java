/*
 * Extends the Apache SSLSocketFactory but builds its sockets from its own TLS context; the host
 * name is still checked with the inherited verifier on layered sockets.
 */
package com.tellevel.iframily.helper;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Apache socket factory for the backend's https calls. Its sockets check the server with
 * myX509TrustManager (the platform's trust store), whatever the given key store holds.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

	/**
	 * Created as a field before the constructor body runs, so the init call below is the only
	 * setup it needs.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		// With no key managers no client certificate is offered, and a null random lets the
		// provider choose one.
		sslContext.init(null, new TrustManager[] { new myX509TrustManager() }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify throws when the host name does not match, so the socket is never returned for the
		// wrong host.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the same context; connecting it is left to the
		// caller.
		return sslContext.getSocketFactory().createSocket();
	}
}
