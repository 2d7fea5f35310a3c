// Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served; the code names it io.a.a.a.c_2): a(Context, kits...) is Fabric.with; plain stand-in.
package io.a.a.a;

import android.content.Context;

public final class c_2 {

    private c_2() {
    }

    /** Fabric.with(context, kits): the kits are not started, there is no Fabric service here. */
    public static void a(Context context, Object... kits) {
    }
}
