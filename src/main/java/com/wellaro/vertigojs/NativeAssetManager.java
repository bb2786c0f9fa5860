/*
 * Declares one static JNI method that takes a url string and returns a string. Native code must
 * provide it.
 */
package com.wellaro.vertigojs;

public class NativeAssetManager {
    public static native String getAssetPath(String url);
}
