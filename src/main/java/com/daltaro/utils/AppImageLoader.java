/*
 * Gives the app one shared instance of the library's image loader, which the nested holder class
 * creates on the first getInstance call.
 */
package com.daltaro.utils;

/**
 *
 * A singleton version of the image loader.
 *
 */
public class AppImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static class InstanceHolder {
        private static final AppImageLoader INSTANCE = new AppImageLoader();
    }

    private AppImageLoader() { }

    public static AppImageLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
