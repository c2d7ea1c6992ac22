/*
 * Stand-in for Apache HttpClient's HttpClient (org.apache.http.client), which android-all lacks: runs
 * a request and returns the response.
 */
package org.apache.http.client;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public interface HttpClient
{
	HttpResponse execute(HttpGet request) throws IOException;
}
