/*
 * Stand-in for Apache HttpClient's HttpGet (org.apache.http.client.methods), which android-all lacks:
 * a GET request for an address.
 */
package org.apache.http.client.methods;

import java.net.URI;

public class HttpGet
{
	private final URI uri;

	public HttpGet(String uri)
	{
		this.uri = URI.create(uri);
	}

	public URI getURI()
	{
		return uri;
	}
}
