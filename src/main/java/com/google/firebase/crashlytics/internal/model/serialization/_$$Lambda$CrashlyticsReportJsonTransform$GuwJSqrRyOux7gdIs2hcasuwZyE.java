/*
 * Parses one JSON object describing a thread into a Crashlytics execution-thread model, reading
 * name, importance and a frames array. The elements of the frames array are handed to a separate
 * frame parser through CrashlyticsReportJsonTransform.parseArray. Unknown keys are skipped. The
 * model is built only after the closing brace is consumed and all three fields have been seen.
 */
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.JsonReader;

import com.google.firebase.crashlytics.internal.model.AutoValue_CrashlyticsReport_Session_Event_Application_Execution_Thread;
import com.google.firebase.crashlytics.internal.model.ImmutableList;

import java.io.IOException;

public final class _$$Lambda$CrashlyticsReportJsonTransform$GuwJSqrRyOux7gdIs2hcasuwZyE
    implements CrashlyticsReportJsonTransform.ObjectParser {
  /**
   * Shared instance that serves every caller, since parse keeps all of its state in local
   * variables.
   */
  public static final _$$Lambda$CrashlyticsReportJsonTransform$GuwJSqrRyOux7gdIs2hcasuwZyE INSTANCE =
      new _$$Lambda$CrashlyticsReportJsonTransform$GuwJSqrRyOux7gdIs2hcasuwZyE();

  @Override
  public final Object parse(JsonReader reader) throws IOException {
    reader.beginObject();
    String name = null;
    Integer importance = null;
    ImmutableList frames = null;
    while (reader.hasNext()) {
      String nextName = reader.nextName();
      switch (nextName) {
        // Each array element goes to the frame parser, so the reader must be positioned at the
        // array value when this case runs.
        case "frames":
          frames =
              CrashlyticsReportJsonTransform.parseArray(
                  reader, _$$Lambda$CrashlyticsReportJsonTransform$4s8CoJuYX6GniCnSQ9blv_x0UAE.INSTANCE);
          break;
        case "name":
          name = reader.nextString();
          if (name == null) {
            throw new NullPointerException("Null name");
          }
          break;
        case "importance":
          importance = reader.nextInt();
          break;
        default:
          reader.skipValue();
          break;
      }
    }
    reader.endObject();
    // Collects the name of each absent required field with a leading space; for example, missing
    // importance and frames gives " importance frames" in the exception message.
    String str = name == null ? " name" : "";
    if (importance == null) {
      str += " importance";
    }
    if (frames == null) {
      str += " frames";
    }
    if (str.isEmpty()) {
      return new AutoValue_CrashlyticsReport_Session_Event_Application_Execution_Thread(
          name, importance.intValue(), frames, null);
    }
    throw new IllegalStateException("Missing required properties:" + str);
  }
}
