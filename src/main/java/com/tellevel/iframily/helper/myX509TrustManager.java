/*
 * Picks the first X509TrustManager from a TrustManagerFactory set up with the default key store,
 * and forwards every check and every issuer request to it.
 */
package com.tellevel.iframily.helper;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trust manager for the SSLContext the app builds to talk to its backend. It accepts the
 * certificates the platform's own trust store accepts.
 */
public class myX509TrustManager implements X509TrustManager {

	private X509TrustManager standardTrustManager;

	public myX509TrustManager() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted CAs.
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					standardTrustManager = (X509TrustManager) tm;
					// Stops at the first X509 manager; if there is none, standardTrustManager
					// stays null and later calls throw NullPointerException.
					break;
				}
			}
		} catch (GeneralSecurityException e) {
			// Construction fails outright instead of leaving a manager that cannot check anything.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		standardTrustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// Throws CertificateException when the chain is not accepted, which ends the handshake.
		standardTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return standardTrustManager.getAcceptedIssuers();
	}
}
