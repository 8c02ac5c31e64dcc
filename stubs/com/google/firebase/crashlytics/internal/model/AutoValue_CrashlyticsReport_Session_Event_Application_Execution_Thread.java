// Stand-in for the crash-report model: one thread of an event; the last argument is unused.
package com.google.firebase.crashlytics.internal.model;

public final class AutoValue_CrashlyticsReport_Session_Event_Application_Execution_Thread {
    public final String name;
    public final int importance;
    public final ImmutableList<?> frames;

    public AutoValue_CrashlyticsReport_Session_Event_Application_Execution_Thread(String name, int importance, ImmutableList<?> frames, Object unused) {
        this.name = name;
        this.importance = importance;
        this.frames = frames;
    }
}
