/*
 * Posts an email and password as a multipart form to a URL supplied by the caller, and returns the
 * parsed UserLogin with the same credentials copied onto it. The constructor splits the URL into
 * an endpoint and a path, builds the two form fields and gives them to a serializer.
 */
package com.daltaro.net;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.android.volley.ParseError;
import com.daltaro.model.festival.UserLogin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

class LoginRequest extends MultipartPost<UserLogin> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginAttr {
    }

    static final String EMAIL = "email";
    static final String PASSWORD = "password";

    private String email;
    private String password;

    public LoginRequest(String email, String password, String requestUri) {
        super(UserLogin.class);
        // Only the path becomes the request URI, and only the scheme and host become the endpoint,
        // so neither value carries a port or a query from requestUri.
        setRequestUri(Uri.parse(requestUri).getPath());
        setEndPoint(Uri.parse(requestUri).getScheme() + "://" + Uri.parse(requestUri).getHost());
        this.email = email;
        this.password = password;
        MultipartSerializer multipartSerializer = new MultipartSerializer();
        multipartSerializer.setPostData(buildLoginPostParams());
        setMultipartSerializer(multipartSerializer);

    }

    private Map<String, String> buildLoginPostParams() {
        Map<String, String> params = new ArrayMap<>();
        params.put(EMAIL, email);
        params.put(PASSWORD, password);
        return params;
    }

    @Override
    protected UserLogin processData(String response) throws ParseError {
        // The credentials are set on the parsed object after parsing, so the caller gets back
        // exactly what it sent, whatever the response holds.
        UserLogin output = super.processData(response);
        output.setEmail(email);
        output.setPassword(password);
        return output;
    }

}
