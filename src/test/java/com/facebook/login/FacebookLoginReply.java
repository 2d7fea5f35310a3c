/*
 * Builds the result Intent a finished Facebook login hands back, so a test can return a successful
 * login to the app without reaching Facebook.
 */
package com.facebook.login;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

/**
 * What the Facebook SDK's FacebookActivity hands back to the activity that started a login, as its
 * LoginFragment does: the login request it was started with and, on success, the access token.
 * (No Facebook can be reached here, so a test stands in for the user's consent there.)
 */
public final class FacebookLoginReply
{
    private FacebookLoginReply()
    {
    }

    public static Intent success(Intent loginIntent, AccessToken token)
    {
        // Reads the LoginClient.Request out of the intent the app started, so the token result
        // refers to that same request.
        LoginClient.Request request = loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        Bundle result = new Bundle();
        result.putParcelable(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
        return new Intent().putExtras(result);
    }
}
