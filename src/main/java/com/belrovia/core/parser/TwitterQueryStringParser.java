/*
 * Splits a query string into name=value pairs and answers lookups one name at a time, re-scanning
 * the stored string on each call.
 */
package com.belrovia.core.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the parameters of a callback URL's query, such as "oauth_token=a&oauth_verifier=b".
 */
public class TwitterQueryStringParser {
	private String query;

	public TwitterQueryStringParser(String query) {
		this.query = query;
	}

	/**
	 * Returns the decoded value of the first parameter with that name, or null when it is absent.
	 */
	public String getQueryParamValue(String name) {
		for (String pair : query.split("&")) {
			int equalsIndex = pair.indexOf('=');
			// A pair with no '=', such as "denied", counts as a name with an empty value.
			String key = equalsIndex == -1 ? pair : pair.substring(0, equalsIndex);
			if (key.equals(name)) {
				// Only the first '=' splits the pair, so "a=b=c" gives the value "b=c".
				String value = equalsIndex == -1 ? "" : pair.substring(equalsIndex + 1);
				try {
					// Turns "%20" and "+" into spaces.
					return URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// If the charset is missing, the raw, undecoded value is returned instead.
					return value;
				}
			}
		}
		return null;
	}
}
