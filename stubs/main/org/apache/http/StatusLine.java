/*
 * Stand-in for Apache HttpClient's StatusLine (org.apache.http), which android-all lacks: the status
 * of a response.
 */
package org.apache.http;

public interface StatusLine
{
	int getStatusCode();
}
