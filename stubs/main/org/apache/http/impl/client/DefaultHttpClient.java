/*
 * Stand-in for Apache HttpClient's DefaultHttpClient (org.apache.http.impl.client), which android-all
 * lacks: runs the GET with HttpURLConnection; the response's entity streams the body.
 */
package org.apache.http.impl.client;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DefaultHttpClient implements HttpClient
{
	/**
	 * Only a GET runs here, unlike Apache's DefaultHttpClient, whose execute takes any
	 * HttpUriRequest.
	 */
	@Override
	public HttpResponse execute(HttpGet request) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) request.getURI().toURL().openConnection();
		final int code = conn.getResponseCode();
		final InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		return new HttpResponse()
		{
			@Override
			public StatusLine getStatusLine()
			{
				return new StatusLine()
				{
					@Override
					public int getStatusCode()
					{
						return code;
					}
				};
			}

			@Override
			public HttpEntity getEntity()
			{
				return new HttpEntity()
				{
					@Override
					public InputStream getContent()
					{
						return body;
					}
				};
			}
		};
	}
}
