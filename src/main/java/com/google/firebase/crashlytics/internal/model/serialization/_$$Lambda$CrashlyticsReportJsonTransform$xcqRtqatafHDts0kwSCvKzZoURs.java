/*
 * Parses a JSON object holding a key string and a value string into a Crashlytics custom
 * attribute. Other keys are skipped. If either field is missing once the object closes, an
 * IllegalStateException names each absent one.
 */
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.JsonReader;

import com.google.firebase.crashlytics.internal.model.AutoValue_CrashlyticsReport_CustomAttribute;

import java.io.IOException;

public final class _$$Lambda$CrashlyticsReportJsonTransform$xcqRtqatafHDts0kwSCvKzZoURs
    implements CrashlyticsReportJsonTransform.ObjectParser {
  public static final _$$Lambda$CrashlyticsReportJsonTransform$xcqRtqatafHDts0kwSCvKzZoURs INSTANCE =
      new _$$Lambda$CrashlyticsReportJsonTransform$xcqRtqatafHDts0kwSCvKzZoURs();

  @Override
  public final Object parse(JsonReader reader) throws IOException {
    // The reader must be positioned at the start of an object, or beginObject throws.
    reader.beginObject();
    String key = null;
    String value = null;
    while (reader.hasNext()) {
      String nextName = reader.nextName();
      if (nextName.equals("key")) {
        key = reader.nextString();
        if (key == null) {
          throw new NullPointerException("Null key");
        }
      } else if (nextName.equals("value")) {
        value = reader.nextString();
        if (value == null) {
          throw new NullPointerException("Null value");
        }
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();
    // If both fields are missing this builds " key value", so the message reads "Missing required
    // properties: key value".
    String str = key == null ? " key" : "";
    if (value == null) {
      str += " value";
    }
    if (str.isEmpty()) {
      return new AutoValue_CrashlyticsReport_CustomAttribute(key, value, null);
    }
    throw new IllegalStateException("Missing required properties:" + str);
  }
}
