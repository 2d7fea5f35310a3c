/*
 * Collects macro name/value pairs and applies them to tracking URLs through UriParser.addMacro.
 * Add macros with addTrackingMacro first, because each prepare call reads the map as it stands at
 * that moment. One builder can then prepare many URLs with the same values.
 */
package com.daltaro.net;

import com.daltaro.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackingBuilder {

	/**
	 * Re-adding a macro replaces its value. As a HashMap, it applies macros in no fixed order.
	 */
	private Map<String, String> macroMap;

	public TrackingBuilder() {
		macroMap = new HashMap<>();
	}

	public List<String> prepareTrackingUrls(List<String> urls) {
		final List<String> trackingUrls;
		// Null or empty input gives a new empty list, never null.
		if (AppUtils.isEmpty(urls)) {
			trackingUrls = new ArrayList<>();
		} else {
			trackingUrls = new ArrayList<>();
			for (String url : urls) {
				trackingUrls.add(prepareTrackingUrl(url));
			}
		}
		return trackingUrls;
	}

	public String prepareTrackingUrl(String url) {
		final String trackingUrl;
		// An empty URL gives an empty string instead of being parsed.
		if (AppUtils.isEmpty(url)) {
			trackingUrl = "";
		} else {
			UriParser parser = new UriParser(url);
			for (Map.Entry<String, String> entry : macroMap.entrySet()) {
				// addMacro's return value is reassigned, so this works whether UriParser returns
				// itself or a new instance.
				parser = parser.addMacro(entry.getKey(), entry.getValue());
			}
			trackingUrl = parser.parse();
		}
		return trackingUrl;
	}

	public TrackingBuilder addTrackingMacro(String macro, String value) {
		macroMap.put(macro, value);
		return this;
	}
}
