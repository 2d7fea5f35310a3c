/*
 * Sends a GET to /api/tos and returns the response body as a string.
 */
package com.daltaro.net;

import com.android.volley.ParseError;

import java.util.Map;

class TOSRequest extends GetRequest<String> {

	private static final String URI = "/api/tos";

	public TOSRequest() {
		super(Map.class, true);
		setRequestUri(URI);
	}

	@Override
	protected String processData(String aData) throws ParseError {
		// Skips the parent's parsing and returns the body unchanged.
		return aData;
	}

}
