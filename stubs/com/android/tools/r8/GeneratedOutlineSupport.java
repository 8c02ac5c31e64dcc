// Stand-in for the string helpers a code shrinker outlines.
package com.android.tools.r8;

public final class GeneratedOutlineSupport {
    private GeneratedOutlineSupport() {
    }

    public static String outline9(String a, String b) {
        return a + b;
    }

    public static StringBuilder outline16(String s) {
        return new StringBuilder(s);
    }
}
