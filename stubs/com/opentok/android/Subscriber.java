// Stand-in for OpenTok's com.opentok.android.Subscriber (opentok-android-sdk not usable here): plain stand-in.
package com.opentok.android;

import android.content.Context;

public class Subscriber extends SubscriberKit {

    public Subscriber(Context context, Stream stream) {
        super(context, stream);
    }
}
