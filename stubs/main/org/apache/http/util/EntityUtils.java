/*
 * Stand-in for Apache HttpClient's EntityUtils (org.apache.http.util), which android-all lacks: reads
 * a response body.
 */
package org.apache.http.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class EntityUtils
{
	public static byte[] toByteArray(HttpEntity entity) throws IOException
	{
		// A null body stream throws here, unlike HttpClient's EntityUtils, which returns null.
		InputStream in = entity.getContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
		{
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
