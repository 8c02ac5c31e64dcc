/*
 * Parses a JSON object holding a filename and base64-encoded contents into a Crashlytics
 * files-payload file entry, skipping any other keys. Both fields are required, and if either is
 * absent once the object closes, an IllegalStateException lists the missing ones.
 */
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.Base64;
import android.util.JsonReader;

import com.google.firebase.crashlytics.internal.model.AutoValue_CrashlyticsReport_FilesPayload_File;

import java.io.IOException;

public final class _$$Lambda$CrashlyticsReportJsonTransform$gtp7HVGCmfilv97Jnlfp7uKMByE
    implements CrashlyticsReportJsonTransform.ObjectParser {
  public static final _$$Lambda$CrashlyticsReportJsonTransform$gtp7HVGCmfilv97Jnlfp7uKMByE INSTANCE =
      new _$$Lambda$CrashlyticsReportJsonTransform$gtp7HVGCmfilv97Jnlfp7uKMByE();

  @Override
  public final Object parse(JsonReader reader) throws IOException {
    reader.beginObject();
    String filename = null;
    byte[] contents = null;
    while (reader.hasNext()) {
      String nextName = reader.nextName();
      if (nextName.equals("filename")) {
        filename = reader.nextString();
        if (filename == null) {
          throw new NullPointerException("Null filename");
        }
      } else if (nextName.equals("contents")) {
        // Contents arrive as base64 text and are stored as the decoded bytes; malformed base64
        // makes Base64.decode throw IllegalArgumentException.
        contents = Base64.decode(reader.nextString(), 2);
        if (contents == null) {
          throw new NullPointerException("Null contents");
        }
      } else {
        reader.skipValue();
      }
    }
    reader.endObject();
    // For example, an object with only contents ends in "Missing required properties: filename".
    String str = filename == null ? " filename" : "";
    if (contents == null) {
      str += " contents";
    }
    if (str.isEmpty()) {
      return new AutoValue_CrashlyticsReport_FilesPayload_File(filename, contents, null);
    }
    throw new IllegalStateException("Missing required properties:" + str);
  }
}
