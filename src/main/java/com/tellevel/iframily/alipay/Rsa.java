/*
 * Produces the base64 RSA signature that goes with the Alipay order text.
 */
package com.tellevel.iframily.alipay;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import android.util.Base64;

/**
 * RSA signature of the Alipay order text.
 */
public class Rsa {

	/**
	 * Signs content (UTF-8) with SHA1withRSA using a PKCS8 private key given in base64, and
	 * returns the signature in base64, or null when the key can't sign.
	 */
	public static String sign(String content, String privateKey) {
		try {
			// The key text must be the base64 form of a PKCS8 encoded RSA private key.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the base64 on one line, with no line breaks in it.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, such as a bad key or a missing algorithm, is printed and ends here, so
		// callers must check for null.
		return null;
	}
}
