/*
 * Fetches sequences by id by appending the id to the fetch path.
 */
package com.daltaro.net;

@SuppressWarnings("deprecation")
@Deprecated
class SequenceFetchRequest extends SequenceGetRequest {

	private static final String URI = "/api/sequence/fetch/";

	public SequenceFetchRequest(final String id) {
		// The id is appended unencoded: id 42 gives /api/sequence/fetch/42.
		setRequestUri(URI + id);
	}

}
