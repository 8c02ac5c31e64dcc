/*
 * Parses a JSON object describing a loaded binary image into the Crashlytics binary-image model,
 * skipping unknown keys. baseAddress, size and name are required, while uuid is optional and
 * passed as null when it is absent. The uuid arrives as base64 text, which is decoded and turned
 * back into a UTF-8 string before it is stored.
 */
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.Base64;
import android.util.JsonReader;

import com.google.firebase.crashlytics.internal.model.AutoValue_CrashlyticsReport_Session_Event_Application_Execution_BinaryImage;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.IOException;

public final class _$$Lambda$CrashlyticsReportJsonTransform$hVOu_kNYq4tUb1ixgTLpG9DeCdc
    implements CrashlyticsReportJsonTransform.ObjectParser {
  public static final _$$Lambda$CrashlyticsReportJsonTransform$hVOu_kNYq4tUb1ixgTLpG9DeCdc INSTANCE =
      new _$$Lambda$CrashlyticsReportJsonTransform$hVOu_kNYq4tUb1ixgTLpG9DeCdc();

  @Override
  public final Object parse(JsonReader reader) throws IOException {
    reader.beginObject();
    // Boxed Longs instead of primitives, so that null can mark a field that never appeared in the
    // object.
    Long baseAddress = null;
    Long size = null;
    String name = null;
    String uuid = null;
    while (reader.hasNext()) {
      String nextName = reader.nextName();
      switch (nextName) {
        case "name":
          name = reader.nextString();
          if (name == null) {
            throw new NullPointerException("Null name");
          }
          break;
        case "size":
          size = reader.nextLong();
          break;
        case "uuid":
          // The decoded bytes are read back as UTF-8 text, so the model holds a string and not raw
          // bytes.
          byte[] decode = Base64.decode(reader.nextString(), 2);
          uuid = new String(decode, CrashlyticsReport.UTF_8);
          break;
        case "baseAddress":
          baseAddress = reader.nextLong();
          break;
        default:
          reader.skipValue();
          break;
      }
    }
    reader.endObject();
    // uuid is not checked here, so an object without it still builds, with uuid left null.
    String str = baseAddress == null ? " baseAddress" : "";
    if (size == null) {
      str += " size";
    }
    if (name == null) {
      str += " name";
    }
    if (str.isEmpty()) {
      // Unboxing cannot meet null here, because an empty message proves that both Longs were set.
      return new AutoValue_CrashlyticsReport_Session_Event_Application_Execution_BinaryImage(baseAddress.longValue(), size.longValue(), name, uuid, null);
    }
    throw new IllegalStateException("Missing required properties:" + str);
  }
}
