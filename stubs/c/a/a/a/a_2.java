// Stand-in for fresco-processors' jp.wasabeef.fresco.processors.BlurPostprocessor (not served; the code names it c.a.a.a.a_2): plain stand-in, it leaves the image unblurred.
package c.a.a.a;

import android.content.Context;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class a_2 extends BasePostprocessor {

    public a_2(Context context) {
    }
}
