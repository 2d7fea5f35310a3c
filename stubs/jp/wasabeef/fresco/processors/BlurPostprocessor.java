// Stand-in for fresco-processors' jp.wasabeef.fresco.processors.BlurPostprocessor (not served): plain stand-in, it leaves the image unblurred.
package jp.wasabeef.fresco.processors;

import android.content.Context;

import com.facebook.imagepipeline.request.BasePostprocessor;

public class BlurPostprocessor extends BasePostprocessor {

    /**
     * The fresco-processors version blurs each image it processes.
     */
    public BlurPostprocessor(Context context) {
    }
}
