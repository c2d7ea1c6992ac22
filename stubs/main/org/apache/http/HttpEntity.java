/*
 * Stand-in for Apache HttpClient's HttpEntity (org.apache.http), which android-all lacks: the body of
 * a response.
 */
package org.apache.http;

import java.io.IOException;
import java.io.InputStream;

public interface HttpEntity
{
	InputStream getContent() throws IOException;
}
