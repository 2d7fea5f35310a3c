// Stand-in for play-services-gcm's com.google.android.gms.gcm.GoogleCloudMessaging (not served): no push server, so register hands back a registration id made here; plain stand-in.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static GoogleCloudMessaging instance;

    /** The registration id handed out for each sender id, kept as GCM keeps one per app and sender. */
    private final Map<String, String> registrations = new HashMap<>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }

    /** The message type of a received push intent: its message_type extra, else a plain message. */
    public String getMessageType(Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return null;
        }
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** A registration id for the sender ids: the sender id and a random UUID, the same on each call. */
    public synchronized String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IllegalArgumentException("No senderIds");
        }
        // The id is made here and this never fails, unlike the library, which asks the push
        // service and can throw IOException when it is unavailable.
        String sender = String.join(",", senderIds);
        String registration = registrations.get(sender);
        if (registration == null) {
            registration = senderIds[0] + ":" + UUID.randomUUID();
            registrations.put(sender, registration);
        }
        return registration;
    }
}
