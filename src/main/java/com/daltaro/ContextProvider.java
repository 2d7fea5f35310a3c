/*
 * A single, eagerly built instance that returns the application context from VictoriousApp on
 * every call; it holds no context of its own.
 */
package com.daltaro;

import android.content.Context;

import com.daltaro.application.VictoriousApp;

/**
 * Hands out the application context to code that has no context of its own.
 */
public class ContextProvider {

    private static final ContextProvider INSTANCE = new ContextProvider();

    private ContextProvider() {
    }

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return VictoriousApp.getAppContext();
    }
}
