package com.allevia.quran.util;

import android.content.Context;

/**
 * The app's hidden strings pass through here. This build decodes nothing: coco returns its text
 * unchanged, so the hidden addresses reach no server.
 */
public final class StringDecoder {
    /** Turns a stored string into the one to use. */
    public interface Transform {
        String apply(String s);
    }

    public static Transform transform;

    private StringDecoder() {
    }

    /** Keeps the transform the app hands in. */
    public static void initialize(Context context, Transform t) {
        transform = t;
    }

    public static String coco(String s) {
        return s;
    }
}
