// Stand-in for the crash-report frames parser: reads one frame object into its named numbers and
// strings, skipping other values.
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Returns each frame as a map from field name to long or string and skips other values, where the
 * library's parsers build report model objects instead.
 */
public final class _$$Lambda$CrashlyticsReportJsonTransform$4s8CoJuYX6GniCnSQ9blv_x0UAE
    implements CrashlyticsReportJsonTransform.ObjectParser {
  public static final _$$Lambda$CrashlyticsReportJsonTransform$4s8CoJuYX6GniCnSQ9blv_x0UAE INSTANCE =
      new _$$Lambda$CrashlyticsReportJsonTransform$4s8CoJuYX6GniCnSQ9blv_x0UAE();

  @Override
  public final Object parse(JsonReader reader) throws IOException {
    Map<String, Object> frame = new LinkedHashMap<>();
    reader.beginObject();
    while (reader.hasNext()) {
      String name = reader.nextName();
      JsonToken token = reader.peek();
      if (token == JsonToken.NUMBER) {
        frame.put(name, reader.nextLong());
      } else if (token == JsonToken.STRING) {
        frame.put(name, reader.nextString());
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();
    return frame;
  }
}
