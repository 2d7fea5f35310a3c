// Stand-in for Leanplum's GCM push com.leanplum.LeanplumPushService (no served artifact has setGcmSenderId): plain stand-in.
package com.leanplum;

public class LeanplumPushService {

    private LeanplumPushService() {
    }

    public static void setGcmSenderId(String senderId) {
    }
}
