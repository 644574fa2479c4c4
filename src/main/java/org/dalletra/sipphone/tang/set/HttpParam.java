package org.dalletra.sipphone.tang.set;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One request parameter; toString() gives "name=value", URL-encoded in UTF-8.
 */
public class HttpParam {

	private String name;
	private String value;

	public HttpParam(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		try {
			return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
