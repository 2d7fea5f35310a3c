// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served); plain stand-in.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Fabric's own with starts the kits passed to it.
 */
public final class Fabric {

    private Fabric() {
    }

    /** The kits are not started, there is no Fabric service here. */
    public static void with(Context context, Object... kits) {
    }
}
