// Stand-in for the crash-report model: one key/value attribute; the last argument is unused.
package com.google.firebase.crashlytics.internal.model;

public final class AutoValue_CrashlyticsReport_CustomAttribute {
    public final String key;
    public final String value;

    public AutoValue_CrashlyticsReport_CustomAttribute(String key, String value, Object unused) {
        this.key = key;
        this.value = value;
    }
}
