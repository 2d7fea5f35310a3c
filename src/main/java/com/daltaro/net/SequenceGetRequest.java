/*
 * Base for GET requests that return a list of sequences. Before the result reaches the caller, it
 * drops every sequence that has neither a category nor a stream content type.
 */
package com.daltaro.net;

import com.android.volley.ParseError;
import com.daltaro.model.Sequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests a List of {@link Sequence}s from the backend.
 */
@SuppressWarnings("deprecation")
@Deprecated abstract class SequenceGetRequest extends ApiRequest<List<Sequence>> {

	public SequenceGetRequest() {
		// The final 0 selects GET, as the trailing comment says.
		super(Sequence.class, true, false, 0); // GET
	}

	@Override protected List<Sequence> processData(final String data) throws ParseError {
		final List<Sequence> sequences = (List<Sequence>) super.processData(data);
		final List<Sequence> filteredSequenceList = new ArrayList<>();
		for (final Sequence sequence : sequences) {
			// Keeps a sequence if either field is non-null. One with a category but no stream type
			// is kept; one with both null is dropped.
			if (sequence.getCategory() != null || sequence.getStreamContentType() != null) {
				filteredSequenceList.add(sequence);
			}
		}
		return filteredSequenceList;
	}

	@Override
	protected final Map<String, String> getParams() {
		return null; // GET Calls can take parameters in the url.
	}

}
