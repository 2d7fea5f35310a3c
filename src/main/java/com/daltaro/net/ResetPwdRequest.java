/*
 * Posts a password reset with the new password, the reset token and the device token, and returns
 * the parsed UserLogin with the new password filled in.
 */
package com.daltaro.net;

import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;
import com.daltaro.AppUtils;
import com.daltaro.model.festival.UserLogin;

import java.util.Map;

class ResetPwdRequest extends PostRequest<UserLogin> {

	private static final String URI = "/api/password_reset";

	private final String pwd;
	private final String token;
	private final String deviceToken;

	public ResetPwdRequest(final String pwd, final String token, final String deviceToken) {
		super(UserLogin.class, true);

		this.pwd = pwd;
		this.token = token;
		this.deviceToken = deviceToken;

		setRequestUri(URI);
	}

	@Override
	protected Map<String, String> getParams() {
		final Map<String, String> params = new ArrayMap<>(3);
		// new_password is omitted when pwd is empty, so the map may hold only two entries. The
		// token and device token are always put, even when null.
		if (!AppUtils.isEmpty(pwd)) {
			params.put("new_password", pwd);
		}
		params.put("user_token", token);
		params.put("device_token", deviceToken);

		return params;
	}

	@Override protected UserLogin processData(final String data) throws ParseError {
		final UserLogin userLogin = super.processData(data);
		// Copies pwd onto the parsed login so callers hold the password that was just set.
		userLogin.setPassword(pwd);
		return userLogin;
	}

}
