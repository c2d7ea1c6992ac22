/*
 * Encodes bytes to Base64 with NO_WRAP, so the text never contains line breaks.
 */
package com.tellevel.iframily.util;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line (it is put into a JSON string).
 */
public class BASE64 {

	public byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
