/*
 * Wraps the Facebook SDK login flow. One static CallbackManager is created at class load;
 * ensureCallbackRegistered attaches a FacebookLoginCallback to the LoginManager once, and
 * requestLogIn calls it before starting a read or publish login. The host activity must forward
 * onActivityResult here so the CallbackManager can deliver the login result. Success goes to the
 * one-shot LoginListener if set, otherwise it starts a model login; an error notifies the
 * listener, logs out when a token is current, and reports and tracks the error.
 */
package com.daltaro.utils;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.daltaro.AppToolkit;
import com.daltaro.AppUtils;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;

import java.util.Arrays;
import java.util.List;

/**
 * Helper for managing Facebook logins and callbacks.
 */
public final class FacebookLoginHelper
{
    private static final CallbackManager callbackManager;

    static
    {
        callbackManager = CallbackManager.Factory.create();
    }

    private static boolean callbackRegistered;
    private static LoginListener loginListener;

    public static boolean ensureCallbackRegistered()
    {
        if(!callbackRegistered)
        {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback());
            callbackRegistered = true;
        }

        // Always returns true, so the check in requestLogIn never skips the login request.
        return true;
    }

    public static void setLoginListener(final LoginListener listener)
    {
        loginListener = listener;
    }

    private static void requestLogIn(final Activity activity, boolean publish, final String... permissions)
    {
        List permissionList = Arrays.asList(permissions);

        if(FacebookLoginHelper.ensureCallbackRegistered())
        {
            if(!publish)
                LoginManager.getInstance().logInWithReadPermissions(activity, permissionList);
            else
                LoginManager.getInstance().logInWithPublishPermissions(activity, permissionList);
        }
    }

    public static void logInWithReadPermissions(final Activity activity)
    {
        // Read and publish permissions are requested in separate calls; hasPublishPermissions
        // checks the current token for the publish permission.
        requestLogIn(activity, false, "public_profile", "email");
    }

    public static void logInWithPublishPermissions(final Activity activity)
    {
        requestLogIn(activity, true, "publish_actions");
    }

    public static boolean isLoggedIn()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    public static boolean hasPublishPermissions()
    {
        return FacebookLoginHelper.isLoggedIn() &&
            AccessToken.getCurrentAccessToken().getPermissions()
                .contains("publish_actions");
    }

    /**
     * Without this call from the activity's own onActivityResult, none of the
     * FacebookLoginCallback methods are reached.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public interface LoginListener
    {
        void onLoginSuccess();
        void onLoginFailure();
    }

    /**
     * Callback for handling Facebook responses.
     */
    private static class FacebookLoginCallback
        implements FacebookCallback<LoginResult>
    {

        @Override
        public void onSuccess(final LoginResult loginResult)
        {
            handleLoginResult(loginResult);
        }

        public void handleLoginResult(final LoginResult loginResult)
        {
            AccessToken token = loginResult.getAccessToken();
            AccessToken.setCurrentAccessToken(token);

            if(loginListener != null)
            {
                loginListener.onLoginSuccess();
                // The listener is cleared after one use, so a later login with no new listener
                // takes the model login path below.
                loginListener = null;
            }
            else
            {
                // attempt a facebook login
                AppToolkit.getInstance().getSettings().setAccountType("facebook");
                if(token != null)
                    Model.getInstance().loginFacebook(token.getToken());
                else
                    Model.getInstance().loginFallback();
            }
        }

        @Override
        public void onCancel()
        {
            // Cancelling clears the listener without calling either of its methods.
            loginListener = null;
        }

        @Override
        public void onError(final FacebookException exception)
        {
            if(loginListener != null)
            {
                loginListener.onLoginFailure();
                loginListener = null;
            }

            Model callbacks = Model.getInstance();

            // The model is logged out only when an access token is current.
            if(AccessToken.getCurrentAccessToken() != null)
                callbacks.logout();

            AppUtils.handleError(exception);
            Requests.sendTrackingPingForAppError(callbacks.getInitData().getTracking().getError(), 1, exception.getMessage());
        } 
    }
}
