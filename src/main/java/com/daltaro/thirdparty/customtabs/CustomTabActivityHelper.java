/*
 * Holds one CustomTabsClient once the browser's service connects, and passes connection changes to
 * an optional callback. bindCustomTabsService starts the bind and returns at once. The client
 * field is set only later, inside the connection callback, so getSession returns null until then
 * and again after a disconnect. The callback may be set before or after binding, because the
 * connection reads the field each time an event arrives.
 */
package com.daltaro.thirdparty.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

/**
 * Binds the Custom Tabs service of the installed browser that offers one, and hands out sessions
 * on the connected client. Where no browser offers the service nothing is bound, and getSession
 * returns null.
 */
public class CustomTabActivityHelper
{
    private CustomTabsClient client;
    private ConnectionCallback connectionCallback;

    public void setConnectionCallback(ConnectionCallback connectionCallback)
    {
        this.connectionCallback = connectionCallback;
    }

    /**
     * Returns a session on the connected client, or null while the service is not connected.
     */
    public CustomTabsSession getSession(CustomTabsCallback callback)
    {
        if (client == null)
        {
            return null;
        }
        return client.newSession(callback);
    }

    public void bindCustomTabsService(Context context)
    {
        // Once connected, further binds are skipped; before the first connection arrives, each
        // call starts another bind.
        if (client != null)
        {
            return;
        }

        // With no preferred packages given, the library picks an installed browser that offers the
        // service, or returns null when none does.
        String packageName = CustomTabsClient.getPackageName(context, null);
        if (packageName == null)
        {
            return;
        }

        CustomTabsServiceConnection connection = new CustomTabsServiceConnection()
        {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient)
            {
                client = customTabsClient;
                // Warming up the browser at once shortens the start of the first tab.
                client.warmup(0L);
                if (connectionCallback != null)
                {
                    connectionCallback.onCustomTabsConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                // Clearing the client makes getSession return null until a new bind connects.
                client = null;
                if (connectionCallback != null)
                {
                    connectionCallback.onCustomTabsDisconnected();
                }
            }
        };

        CustomTabsClient.bindCustomTabsService(context, packageName, connection);
    }

    /**
     * Told when the Custom Tabs service connects and disconnects.
     */
    public interface ConnectionCallback
    {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }
}
