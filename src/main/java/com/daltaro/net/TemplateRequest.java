/*
 * Fetches the app template. After parsing it into InitData, it stores the raw response in the
 * local cache database and records the current time as the template timestamp.
 */
package com.daltaro.net;

import com.android.volley.ParseError;
import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.InitData;
import com.daltaro.utils.CacheDatabaseHelper;

import java.io.IOException;

class TemplateRequest extends GetRequest<InitData> {

	private static final String URI = "/api/template";

	public TemplateRequest() {
		super(InitData.class, true);
		setRequestUri(URI);
	}

	@Override protected InitData processData(final String data) throws ParseError {

		// Parsing runs first, so a ParseError propagates before anything is cached or timestamped.
		final InitData init = super.processData(data);

		// A failed save is passed to AppUtils.handleError but does not fail the request, and the
		// timestamp below is still updated.
		try {
			final CacheDatabaseHelper cdbh = new CacheDatabaseHelper(VictoriousApp.getAppContext());
			CacheDatabaseHelper.saveTemplate(data, cdbh);
			cdbh.close();
		} catch (final IOException e) {
			AppUtils.handleError(e);
		}
		UserPreferences.getInstance().setTemplateTimestamp(System.currentTimeMillis());
		return init;

	}
}
