// Stand-in for ExoPlayer r1.5's upstream.DefaultUriDataSource (not served; the code names it com.google.android.exoplayer.h.l): plain stand-in.
package com.google.android.exoplayer.h;

import android.content.Context;

public class l {

    public l(Context context, String userAgent) {
    }

    public l(Context context, j bandwidthMeter, String userAgent) {
    }
}
