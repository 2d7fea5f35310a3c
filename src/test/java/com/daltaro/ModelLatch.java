/*
 * A one-shot latch for tests. The constructor registers it with the Model singleton for a single
 * event, so it must be created before the call that fires that event, or the event can pass
 * unseen. Either callback unregisters it, stores any failure, and counts down once, which releases
 * the waiting caller.
 */
package com.daltaro;

import com.daltaro.model.Model;
import com.daltaro.model.festival.User;

import java.util.concurrent.CountDownLatch;

/**
 * Counts down once the app's Model reports the event (changed or failed), then stops listening; the failure, if any,
 * is kept.
 */
public final class ModelLatch extends CountDownLatch implements Model.ModelListener
{
    public static final long WAIT_MILLIS = 20000;

    /**
     * Stays null on success and while still waiting. It is set only in onModelFailure, and before
     * countDown, so a released caller can read it.
     */
    public Throwable error;

    public ModelLatch(Model.Event event)
    {
        super(1);
        Model.getInstance().addListener(this, event);
    }

    /**
     * Signs up (and so logs in) through the Model, as the login screen does; returns the new user's id.
     */
    public static String signUp(AppLauncher launcher, String email, String name) throws InterruptedException
    {
        User user = new User();
        user.setEmail(email);
        user.setPassword("secret1");
        user.setName(name);
        // Created before register, because register is the call that fires LOGIN.
        ModelLatch loggedIn = new ModelLatch(Model.Event.LOGIN);
        Model.getInstance().register(user);
        launcher.await(loggedIn, WAIT_MILLIS);
        return Model.getInstance().getUserLogin().getId();
    }

    @Override
    public void onModelChanged(Model model, Model.Event event, Object arg)
    {
        model.removeListener(this, event);
        countDown();
    }

    @Override
    public void onModelFailure(Model model, Model.Event event, Throwable t)
    {
        error = t;
        model.removeListener(this, event);
        countDown();
    }
}
