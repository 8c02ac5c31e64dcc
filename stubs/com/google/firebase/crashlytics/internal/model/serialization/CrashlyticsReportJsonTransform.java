// Stand-in for the crash-report JSON reader: the parser type and the array reader the app's
// parsers call.
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.JsonReader;

import com.google.firebase.crashlytics.internal.model.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class CrashlyticsReportJsonTransform {
    public interface ObjectParser {
        Object parse(JsonReader reader) throws IOException;
    }

    private CrashlyticsReportJsonTransform() {
    }

    /** Reads a JSON array, each element with the given parser. */
    public static ImmutableList<Object> parseArray(JsonReader reader, ObjectParser parser) throws IOException {
        List<Object> items = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            items.add(parser.parse(reader));
        }
        reader.endArray();
        return ImmutableList.from(items);
    }
}
