// Stand-in for the crash-report model: the charset of its text fields.
package com.google.firebase.crashlytics.internal.model;

import java.nio.charset.Charset;

public abstract class CrashlyticsReport {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
