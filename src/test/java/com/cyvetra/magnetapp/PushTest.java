/*
 * Builds RemoteMessages with a fixed sender and tag and feeds each one to a newly created
 * MyFirebaseMessagingService. The test then checks three outlets: preferences, notification id 1,
 * and the local broadcasts collected by listen. Type "1" is an initialisation, "2" a message, "3"
 * a closed session, and any other value carries a location. Routing depends on the stored Chat_Id
 * set by openChat and on the static HomeActivity.ACTIVE_CHAT. With no Chat_Id stored, the app
 * counts as being at home.
 */
package com.cyvetra.magnetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvetra.magnetapp.activity.GetUser_Chat_Activity;
import com.cyvetra.magnetapp.activity.HomeActivity;
import com.cyvetra.magnetapp.fcm_class.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push messages, routed by their type to the stored name, a notification or a screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * Every broadcast on the four watched actions, in arrival order. JUnit makes a new instance
     * for each test, so the list starts empty each time.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private SharedPreferences preferences;
    private NotificationManager notifications;

    @Before
    public void listen() {
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One receiver is registered for all four actions, so their order relative to each other
        // is kept.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        for (String action : new String[]{"new_chatInitialization", "new_message", "new_chatCloseSession", "new_locationPermission"}) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /** A push from Bob on #coffee, in the chat given, with the other data given as name, value... */
    private void push(String type, String chatId, String... data) throws Exception {
        // Every push carries chat_id, tag "coffee", sender id "2", device "device-2002" and
        // account "2002". Extra pairs are put afterwards and can overwrite these.
        Map<String, String> message = new HashMap<>();
        message.put("type", type);
        message.put("chat_id", chatId);
        message.put("tagname", "coffee");
        message.put("sender_id", "2");
        message.put("sender_device_id", "device-2002");
        message.put("facebook_id", "2002");
        for (int i = 0; i < data.length; i += 2) {
            message.put(data[i], data[i + 1]);
        }
        // A new service instance for each push, so only preferences and system state carry from
        // one push to the next.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        settle();
    }

    /**
     * Only stores Chat_Id as an open chat would. No activity is started.
     */
    private void openChat(String chatId) {
        preferences.edit().putString("Chat_Id", chatId).commit();
    }

    private Notification notification() {
        // Exactly one notification must be active, under id 1, with the magnet_semi small icon.
        assertEquals(1, shadowOf(notifications).getActiveNotifications().length);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(R.drawable.magnet_semi, notification.getSmallIcon().getResId());
        return notification;
    }

    @Test
    public void anInitializationKeepsTheFirstNameOnlyAtHome() throws Exception {
        // The last word is dropped: "Bob van Stone" is stored as "Bob van".
        push("1", "4", "other_user_name", "Bob van Stone");
        assertEquals("Bob van", preferences.getString("first_name", ""));
        // Once Chat_Id is set, the user is no longer at home, so a second initialisation leaves
        // the stored name alone.
        openChat("3");
        push("1", "4", "other_user_name", "Carl Gray");
        assertEquals("Bob van", preferences.getString("first_name", ""));
    }

    @Test
    public void aMessageAtHomeNotifiesAndInvites() throws Exception {
        // The message push carries no name, so the invitation's other_user_name comes from the
        // stored first_name.
        preferences.edit().putString("first_name", "Bob").commit();
        push("2", "4", "message", "hello");
        // At home, the notification's tap intent opens the chat with the message, and
        // pendingIntent is "2".
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(GetUser_Chat_Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals("hello", tap.getStringExtra("message"));
        assertEquals("2", tap.getStringExtra("pendingIntent"));
        assertEquals(1, broadcasts.size());
        assertEquals("new_chatInitialization", broadcasts.get(0).getAction());
        assertEquals("Bob", broadcasts.get(0).getStringExtra("other_user_name"));
        assertEquals("coffee", broadcasts.get(0).getStringExtra("tag_name"));
        assertEquals("4", broadcasts.get(0).getStringExtra("other_ChatId"));
    }

    @Test
    public void aMessageForTheOpenChatGoesToItsWindow() throws Exception {
        openChat("4");
        // ACTIVE_CHAT is static and shared by all tests, so it is reset in finally even if push
        // throws.
        HomeActivity.ACTIVE_CHAT = 1;
        try {
            push("2", "4", "message", "hello");
        } finally {
            HomeActivity.ACTIVE_CHAT = 0;
        }
        // The chat is open on chat_id "4", so the notification gets no tap intent and the message
        // goes out as new_message.
        assertNull(notification().contentIntent);
        assertEquals(1, broadcasts.size());
        assertEquals("new_message", broadcasts.get(0).getAction());
        assertEquals("hello", broadcasts.get(0).getStringExtra("message"));
        assertEquals("4", broadcasts.get(0).getStringExtra("other_ChatId"));
    }

    @Test
    public void aMessageForAnotherChatOnlyNotifies() throws Exception {
        openChat("3");
        // The message is for chat 4 while chat 3 is open: a notification with a tap intent, and no
        // broadcast.
        push("2", "4", "message", "hello");
        assertNotNull(notification().contentIntent);
        assertTrue(broadcasts.isEmpty());
    }

    @Test
    public void aClosedSessionReachesOnlyItsOwnChat() throws Exception {
        openChat("3");
        // A close for chat 4 while chat 3 is open must broadcast nothing.
        push("3", "4", "other_user_name", "Carl Gray");
        assertTrue(broadcasts.isEmpty());
        // A close for the open chat notifies and broadcasts, with the first name "Bob" taken from
        // "Bob Stone".
        push("3", "3", "other_user_name", "Bob Stone");
        notification();
        assertEquals(1, broadcasts.size());
        assertEquals("new_chatCloseSession", broadcasts.get(0).getAction());
        assertEquals("Bob", broadcasts.get(0).getStringExtra("other_user_name"));
        assertEquals("3", broadcasts.get(0).getStringExtra("other_ChatId"));
    }

    @Test
    public void anyOtherTypeSharesTheLocation() throws Exception {
        // Type "4" matches no other case and is forwarded as new_locationPermission with its lat
        // and lon.
        push("4", "3", "lat", "48.1", "lon", "11.6");
        assertEquals(1, broadcasts.size());
        assertEquals("new_locationPermission", broadcasts.get(0).getAction());
        assertEquals("48.1", broadcasts.get(0).getStringExtra("lat"));
        assertEquals("11.6", broadcasts.get(0).getStringExtra("lon"));
    }
}
