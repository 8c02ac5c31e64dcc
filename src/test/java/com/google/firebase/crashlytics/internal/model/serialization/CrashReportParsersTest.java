/*
 * Checks the crash-report JSON parsers for a thread, a file, a binary image and a custom
 * attribute, plus the JSON encoder's fallback. Each parser is a singleton ObjectParser instance
 * fed an Android JsonReader over a string; Robolectric is needed because android.util.JsonReader
 * is an Android class. Every case parses an object whose keys come out of field order and may
 * include unknown ones, then reads back the AutoValue fields. assertMissing then checks the
 * IllegalStateException raised when no required key is present. The last test checks that the
 * encoder fallback raises EncodingException naming the class it has no encoder for.
 */
package com.google.firebase.crashlytics.internal.model.serialization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.util.JsonReader;

import com.google.firebase.crashlytics.internal.model.AutoValue_CrashlyticsReport_CustomAttribute;
import com.google.firebase.crashlytics.internal.model.AutoValue_CrashlyticsReport_FilesPayload_File;
import com.google.firebase.crashlytics.internal.model.AutoValue_CrashlyticsReport_Session_Event_Application_Execution_BinaryImage;
import com.google.firebase.crashlytics.internal.model.AutoValue_CrashlyticsReport_Session_Event_Application_Execution_Thread;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.json._$$Lambda$JsonDataEncoderBuilder$_wizuO7QDz2oZvwPaVDIhV6kjIg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Job 24: the crash-report JSON parsers and the encoder fallback. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportParsersTest {
    /**
     * Returns Object, so each caller casts the result to the AutoValue type that parser builds.
     */
    private static Object parse(CrashlyticsReportJsonTransform.ObjectParser parser, String json) throws IOException {
        return parser.parse(new JsonReader(new StringReader(json)));
    }

    private static void assertMissing(CrashlyticsReportJsonTransform.ObjectParser parser, String message) {
        // The only key is unknown and its value nests an array and an object, so the parser must
        // skip the whole value and end with no required field set. The message lists the missing
        // names in a fixed order for each type.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> parse(parser, "{\"other\":[1,{\"a\":2}]}"));
        assertEquals(message, e.getMessage());
    }

    @Test
    public void aThreadIsReadInAnyKeyOrderWithItsFrames() throws IOException {
        // Keys arrive as frames, skip, importance, name; the unknown skip object is ignored.
        AutoValue_CrashlyticsReport_Session_Event_Application_Execution_Thread thread =
                (AutoValue_CrashlyticsReport_Session_Event_Application_Execution_Thread) parse(
                        _$$Lambda$CrashlyticsReportJsonTransform$GuwJSqrRyOux7gdIs2hcasuwZyE.INSTANCE,
                        "{\"frames\":[{\"pc\":12,\"symbol\":\"run\"},{\"pc\":34}],\"skip\":{\"x\":[]},\"importance\":4,\"name\":\"main\"}");
        assertEquals("main", thread.name);
        assertEquals(4, thread.importance);
        assertEquals(2, thread.frames.size());
        // Frames come back as maps. pc is compared with 34L, and Map.get uses equals, so numeric
        // frame values must be Long, not Integer.
        assertEquals("run", ((Map<?, ?>) thread.frames.get(0)).get("symbol"));
        assertEquals(34L, ((Map<?, ?>) thread.frames.get(1)).get("pc"));
        assertMissing(_$$Lambda$CrashlyticsReportJsonTransform$GuwJSqrRyOux7gdIs2hcasuwZyE.INSTANCE,
                "Missing required properties: name importance frames");
    }

    @Test
    public void aFileKeepsItsDecodedContents() throws IOException {
        // contents arrives as Base64 text, and the assertion below expects the field to hold the
        // decoded bytes.
        AutoValue_CrashlyticsReport_FilesPayload_File file = (AutoValue_CrashlyticsReport_FilesPayload_File) parse(
                _$$Lambda$CrashlyticsReportJsonTransform$gtp7HVGCmfilv97Jnlfp7uKMByE.INSTANCE,
                "{\"contents\":\"aGVsbG8=\",\"filename\":\"log.txt\"}");
        assertEquals("log.txt", file.filename);
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), file.contents);
        assertMissing(_$$Lambda$CrashlyticsReportJsonTransform$gtp7HVGCmfilv97Jnlfp7uKMByE.INSTANCE,
                "Missing required properties: filename contents");
    }

    @Test
    public void aBinaryImageDecodesItsUuidWhichIsOptional() throws IOException {
        AutoValue_CrashlyticsReport_Session_Event_Application_Execution_BinaryImage image =
                (AutoValue_CrashlyticsReport_Session_Event_Application_Execution_BinaryImage) parse(
                        _$$Lambda$CrashlyticsReportJsonTransform$hVOu_kNYq4tUb1ixgTLpG9DeCdc.INSTANCE,
                        "{\"uuid\":\"YWJjLTEyMw==\",\"size\":2048,\"name\":\"libapp.so\",\"baseAddress\":4096}");
        assertEquals(4096, image.baseAddress);
        assertEquals(2048, image.size);
        // The uuid is Base64-decoded into a String.
        assertEquals("abc-123", image.uuid);
        // Without a uuid key the field is null and parsing still succeeds, so uuid is optional
        // while baseAddress, size and name are required.
        assertEquals(null, ((AutoValue_CrashlyticsReport_Session_Event_Application_Execution_BinaryImage) parse(
                _$$Lambda$CrashlyticsReportJsonTransform$hVOu_kNYq4tUb1ixgTLpG9DeCdc.INSTANCE,
                "{\"size\":1,\"name\":\"n\",\"baseAddress\":0}")).uuid);
        assertMissing(_$$Lambda$CrashlyticsReportJsonTransform$hVOu_kNYq4tUb1ixgTLpG9DeCdc.INSTANCE,
                "Missing required properties: baseAddress size name");
    }

    @Test
    public void aCustomAttributeNeedsKeyAndValue() throws IOException {
        AutoValue_CrashlyticsReport_CustomAttribute attribute = (AutoValue_CrashlyticsReport_CustomAttribute) parse(
                _$$Lambda$CrashlyticsReportJsonTransform$xcqRtqatafHDts0kwSCvKzZoURs.INSTANCE,
                "{\"value\":\"on\",\"key\":\"night\",\"key\":\"mode\"}");
        assertEquals("mode", attribute.key);
        assertEquals("on", attribute.value);
        // With only a key present, the message lists just value.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> parse(
                _$$Lambda$CrashlyticsReportJsonTransform$xcqRtqatafHDts0kwSCvKzZoURs.INSTANCE, "{\"key\":\"k\"}"));
        assertEquals("Missing required properties: value", e.getMessage());
    }

    @Test
    public void theEncoderFallbackNamesTheTypeItCannotEncode() {
        // Passing a StringBuilder with a null context reaches the fallback, which reports the
        // runtime class by its full name.
        EncodingException e = assertThrows(EncodingException.class,
                () -> _$$Lambda$JsonDataEncoderBuilder$_wizuO7QDz2oZvwPaVDIhV6kjIg.INSTANCE.encode(new StringBuilder(), null));
        assertEquals("Couldn't find encoder for type java.lang.StringBuilder", e.getMessage());
    }
}
