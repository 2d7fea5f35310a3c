/*
 * Delivers an unread notification count to a delegate. A null count is reported as 0 and any
 * failure as -1, so the delegate can tell an error apart from having no new notifications.
 */
package com.daltaro.net;

import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;

public class UnreadNotificationCountCallback
        <CallerType extends UnreadNotificationCountCallback.NotifcationCountDelegate>
        extends WeakCallerCallback<Integer, CallerType>
{

    public UnreadNotificationCountCallback(CallerType caller)
    {
        super(caller);
    }

    @Override
    public void onSuccessCalled(Integer numOfNewNotifications, CallerType caller)
    {
        if (numOfNewNotifications == null)
        {
            numOfNewNotifications = 0;
        }
        caller.onNotificationCount(numOfNewNotifications);
    }

    @Override
    public void onFailureCalled(ApiException exception, CallerType caller)
    {
        caller.onNotificationCount(-1);
    }

    /**
     * Implemented by callers to receive the count; -1 always means the request failed.
     */
    public interface NotifcationCountDelegate
    {
        void onNotificationCount(int numOfNewNotifications);
    }

}
