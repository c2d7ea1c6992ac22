// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams): body parameters that HttpUtils sends form-encoded (UTF-8).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** The body as application/x-www-form-urlencoded text. */
	public String toFormBody() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] param : bodyParams) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(param[1] == null ? "" : param[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
