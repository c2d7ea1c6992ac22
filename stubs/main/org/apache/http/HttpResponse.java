/*
 * Stand-in for Apache HttpClient's HttpResponse (org.apache.http), which android-all lacks: a response's
 * status and body.
 */
package org.apache.http;

public interface HttpResponse
{
	StatusLine getStatusLine();

	HttpEntity getEntity();
}
