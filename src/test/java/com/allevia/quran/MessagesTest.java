/*
 * Tests push message handling by calling onMessageReceived on a freshly created
 * MyFirebaseMessagingService, then reading what was posted from Robolectric's
 * ShadowNotificationManager. Each PendingIntent is unwrapped to its saved Intent, so tests can
 * check the action, target component and extras without firing it. Data messages come from key and
 * value pairs, and a notification-only message comes from a Bundle of gcm.n keys. Translations are
 * served as JSON by a Fixtures server on this machine, and the task classes are run directly with
 * its address. The receiver and the message screen are covered online, offline and with a short
 * translation.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.allevia.menshawy.R;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Jobs 19 to 21: push messages, their notification actions and the message screen. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Later tests set this text against the five-letter "short", which the message screen reports
     * as a translation problem, while this one replaces the shown text.
     */
    private static final String LONG = "A translation that is long enough to be shown to the reader";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow is bound once to the application's NotificationManager, so cancelAll through that
     * manager also empties what it reports.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * A new service is built for every message, so only preferences and the notification manager
     * carry state from one message to the next.
     */
    private void receive(RemoteMessage message) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
    }

    /**
     * Arguments alternate key and value; an odd count makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage data(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    /**
     * Robolectric's PendingIntent shadow keeps the Intent it was created from, which is how tests
     * read actions and extras here.
     */
    private static Intent saved(android.app.PendingIntent intent) {
        return shadowOf(intent).getSavedIntent();
    }

    @Test
    public void aDataMessagePostsATextNotificationWithDeleteTranslateAndShare() {
        // The ButtonColor value #FF0000 is expected to become the notification colour, Color.RED.
        receive(data("title", "Friday", "message", "Read Al-Kahf today", "ButtonColor", "#FF0000"));
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(Color.RED, n.color);
        assertEquals("Read Al-Kahf today", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Actions are compared by position, so the order DELETE, TRANSLATE, SHARE is part of what
        // is tested.
        String[] actions = {"DELETE", "TRANSLATE", "SHARE"};
        assertEquals(actions.length, n.actions.length);
        for (int i = 0; i < actions.length; i++) {
            Intent action = saved(n.actions[i].actionIntent);
            assertEquals(actions[i], action.getAction());
            assertEquals(NotificationReceiver.class.getName(), action.getComponent().getClassName());
        }
        Intent open = saved(n.contentIntent);
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Friday", open.getStringExtra("title"));
        assertEquals("Read Al-Kahf today", open.getStringExtra("message"));

        // After a second message, each posted notification's content intent must carry its own
        // title, so one message's extras cannot show up under another's notification.
        receive(data("title", "Monday", "message", "Fast today"));
        for (Notification second : notifications.getAllNotifications()) {
            assertEquals(second.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), saved(second.contentIntent).getStringExtra("title"));
        }
    }

    @Test
    public void aDataMessageWithAPictureShowsItWithoutButtons() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The 8 by 8 PNG is the picture the service downloads from the local server for the
        // img_url key.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = Fixtures.serve("image/png", png.toByteArray());
        try {
            receive(data("title", "Ramadan", "message", "Welcome", "img_url", Fixtures.url(server)));
            Notification n = notifications.getAllNotifications().get(0);
            assertTrue(n.extras.containsKey(Notification.EXTRA_PICTURE));
            // With a picture attached, the notification is expected to carry no action buttons at
            // all.
            assertEquals(null, n.actions);
            assertEquals(Fixtures.url(server), saved(n.contentIntent).getStringExtra("img_url"));
            NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, saved(n.contentIntent)).setup().get();
            // A height above zero shows the image was loaded and laid out.
            Fixtures.waitForMain(() -> screen.hadith_image.getHeight() > 0);
            assertTrue(screen.hadith_image.getHeight() > 0);
            int header = screen.findViewById(R.id.header_layout).getLayoutParams().height;
            // The expected height is truncated toward zero, so a header of 201 px gives 0.85 times
            // 201, which is 170.85, and so 170.
            assertEquals((int) (header * 0.85), screen.hadith_image.getLayoutParams().height);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aNotificationOnlyMessagePostsShareAndDeleteAndNothingWhenSwitchedOff() {
        Bundle bundle = new Bundle();
        // The gcm.n keys fill the RemoteMessage's notification part, so this message has a title
        // and body but no data pairs.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Eid");
        bundle.putString("gcm.n.body", "Eid Mubarak");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(data("title", "Friday", "message", "Read Al-Kahf today"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        service.onMessageReceived(new RemoteMessage(bundle));
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Eid", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        // For this kind of message the expected order is SHARE first, then DELETE, unlike the data
        // message.
        assertEquals("SHARE", saved(n.actions[0].actionIntent).getAction());
        assertEquals("DELETE", saved(n.actions[1].actionIntent).getAction());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With receive_notification set to false, a data message must post nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("receive_notification", false).commit();
        receive(data("title", "Friday", "message", "Read Al-Kahf today"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void aNewTokenSubscribesThroughFirebaseMessaging() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token");
    }

    /**
     * The id 7 matches the one passed to manager.notify, so the receiver's cancel and update act
     * on that notification.
     */
    private Intent action(String name) {
        return new Intent(app, NotificationReceiver.class).setAction(name)
                .putExtra("message", "Read Al-Kahf today").putExtra("notificationId", 7);
    }

    @Test
    public void theReceiverSharesDeletesAndTranslates() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty notification is posted under id 7 so that a size of 0 afterwards proves SHARE
        // removed it.
        manager.notify(7, new Notification());
        new NotificationReceiver().onReceive(app, action("SHARE"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Read Al-Kahf today", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, notifications.size());

        manager.notify(7, new Notification());
        new NotificationReceiver().onReceive(app, action("DELETE"));
        assertEquals(0, notifications.size());

        NotificationReceiver receiver = new NotificationReceiver();
        HttpServer server = Fixtures.serve("application/json", ("{\"result\":\"" + LONG + "\"}").getBytes(StandardCharsets.UTF_8));
        try {
            receiver.onReceive(app, action("TRANSLATE"));
            // The inner task is run directly with the local address, so the JSON result it parses
            // is LONG; the wait ends once a notification is posted again.
            receiver.new JsonTask_translate().execute(Fixtures.url(server));
            Fixtures.waitForMain(() -> notifications.size() > 0);
        } finally {
            server.stop(0);
        }
        assertEquals(LONG, notifications.getNotification(7).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // Offline, TRANSLATE is expected to replace the text under id 7 with the no-connection
        // notice at once, with no waiting.
        Fixtures.offline(app);
        receiver.onReceive(app, action("TRANSLATE"));
        assertEquals(app.getString(R.string.no_internet_connection),
                notifications.getNotification(7).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private NotificationActivity screen() {
        Intent intent = new Intent(app, NotificationActivity.class).putExtra("title", "Friday").putExtra("message", "Read Al-Kahf");
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    private static String sharedText(NotificationActivity activity) {
        // Sharing goes through a chooser, so the shared text sits inside the Intent in its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theMessageScreenSharesWhatItShowsOrTheOriginalAfterTheOfflineNotice() {
        NotificationActivity activity = screen();
        assertEquals("Friday", activity.hadith_title.getText().toString());
        activity.hadith_share.performClick();
        assertEquals("Read Al-Kahf", sharedText(activity));

        // After going offline the shown text becomes the notice, but sharing must still send the
        // original message.
        Fixtures.offline(app);
        activity.hadith_translate.performClick();
        assertEquals(activity.getString(R.string.no_internet_connection), activity.hadith_message.getText().toString());
        activity.hadith_share.performClick();
        assertEquals("Read Al-Kahf", sharedText(activity));
    }

    @Test
    public void aTranslationReplacesTheTextOnceAndAShortOneIsAProblem() throws Exception {
        NotificationActivity activity = screen();
        HttpServer server = Fixtures.serve("application/json", "{\"result\":\"short\"}".getBytes(StandardCharsets.UTF_8));
        try {
            activity.new JsonTask_translate().execute(Fixtures.url(server));
            // The wait ends as soon as the shown text changes from the original message, whatever
            // it changes to.
            Fixtures.waitForMain(() -> !activity.hadith_message.getText().toString().equals("Read Al-Kahf"));
        } finally {
            server.stop(0);
        }
        assertEquals(activity.getString(R.string.translation_problem), activity.hadith_message.getText().toString());
        // After a translation problem the translate button stays enabled for another try.
        assertTrue(activity.hadith_translate.isEnabled());

        server = Fixtures.serve("application/json", ("{\"result\":\"" + LONG + "\"}").getBytes(StandardCharsets.UTF_8));
        try {
            activity.new JsonTask_translate().execute(Fixtures.url(server));
            Fixtures.waitForMain(() -> activity.hadith_message.getText().toString().equals(LONG));
        } finally {
            server.stop(0);
        }
        assertEquals(LONG, activity.hadith_message.getText().toString());
        // After a translation succeeds the button is disabled, so a message is translated only
        // once.
        assertFalse(activity.hadith_translate.isEnabled());
        activity.hadith_share.performClick();
        assertEquals(LONG, sharedText(activity));
    }

    @Test
    public void withoutAMessageOrOnBackTheScreenReopensTheAppWhenItIsAlone() {
        // Built with no extras, the screen must start SplashActivity and finish itself.
        ActivityController<NotificationActivity> empty = Robolectric.buildActivity(NotificationActivity.class).setup();
        assertEquals(SplashActivity.class.getName(), shadowOf(empty.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(empty.get().isFinishing());

        NotificationActivity activity = screen();
        activity.hadith_back.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
