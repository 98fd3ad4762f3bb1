/*
 * Calls MyFirebaseMessaging's callbacks directly on a service created with Robolectric and checks
 * their effects. A new token must turn up in the next initialize_ message. A data message with a
 * title and body must post a notification and broadcast an update to the chat and main screens,
 * and one without a body must do neither.
 */
package com.gartemex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTest {

    @Test
    public void aNewTokenIsSentWithTheNextInitialize() throws Exception {
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        // The token arrives before any sign-up, so it has to be kept until launchSignedUp leads to
        // initialize_, whose payload must carry it as token_fcm.
        service.onNewToken("token-" + deviceId);
        launchSignedUp("Me", "j", "o");
        assertEquals("token-" + deviceId, lastSent("initialize_").getString("token_fcm"));
    }

    @Test
    public void aDataMessageIsShownAsANotificationAndBroadcastAsAnUpdate() {
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        // The message carries only data entries; the assertions below show they become the
        // notification's title and text.
        service.onMessageReceived(new RemoteMessage.Builder("app@push").addData("title", "Parsa").addData("body", "salam").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is expected under id 0.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Parsa", shadowOf(shown).getContentTitle().toString());
        assertEquals("salam", shadowOf(shown).getContentText().toString());
        List<String> sentTo = shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
        assertTrue(sentTo.containsAll(List.of("chat_activity", "main_activity")));
        // Only the first broadcast's action extra is checked.
        assertEquals("update", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("action"));
    }

    @Test
    public void aMessageWithoutABodyShowsNothing() {
        MyFirebaseMessaging service = Robolectric.buildService(MyFirebaseMessaging.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@push").addData("title", "Parsa").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification may be posted at all.
        assertEquals(0, shadowOf(manager).size());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
