/*
 * Drives GetUser_Chat_Activity through Robolectric against the test server: Ann is signed in on
 * this device, while Bob exists only on the server. His side of the chat arrives either as server
 * calls the test makes or as local broadcasts that imitate push messages. Each test reads the
 * screen back through rows(), the stored Chat_Id preference and the next started activity. Work
 * that reaches the server only finishes after settle() or clickOk(), which run the queued
 * background tasks.
 */
package com.cyvetra.magnetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetra.magnetapp.activity.GetUser_Chat_Activity;
import com.cyvetra.magnetapp.activity.HomeActivity;
import com.cyvetra.magnetapp.activity.MapActivity;
import com.cyvetra.magnetapp.utils.Urls;
import com.facebook.login.widget.ProfilePictureView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The chat screen: messages both ways, partner location, quitting and leaving. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    /**
     * ann, bob and chatId are set by openChat; a test that skips it leaves them null.
     */
    private String ann;
    private String bob;
    private String chatId;
    /**
     * Kept so that a test can drive the lifecycle itself, as thePartnerClosingThisChatLeadsHome
     * does to destroy the screen.
     */
    private ActivityController<GetUser_Chat_Activity> controller;

    /** Ann's chat with Bob on #coffee, opened the way a search match opens it. */
    private GetUser_Chat_Activity openChat() throws Exception {
        ann = signIn("1001", "Ann Lee");
        bob = register("2002", "Bob Stone");
        // Bob searches #coffee first so that Ann's topHashesChat call has a match; its reply
        // carries the new chat id.
        call("userHashSearch", "tagname", "coffee", "user_id", bob, "user_lat", "48.1", "user_lon", "11.6", "user_loc", "Munich");
        chatId = call("topHashesChat", "tagid", "1", "user_id", ann).getJSONObject("hashSearch").getString("chatid");
        // commit() writes at once, so the value is in place before setup() creates the activity.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Chat_Id", chatId).commit();
        // pendingIntent "1" is the search-match entry; the push test uses "2" and carries the
        // first message in the intent instead.
        Intent intent = new Intent(app, GetUser_Chat_Activity.class).putExtra("pendingIntent", "1")
                .putExtra("searchTagName", "coffee").putExtra("other_deviceId", "device-2002");
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // receivers registered in those steps are live.
        controller = Robolectric.buildActivity(GetUser_Chat_Activity.class, intent).setup();
        return controller.get();
    }

    /** The chat's rows as "left: text" or "right: text". */
    private List<String> rows(GetUser_Chat_Activity chat) {
        ListView list = chat.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // A null adapter counts as no rows, so a screen with no messages gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The side comes from which layout is visible, not from the sender id.
            boolean right = row.findViewById(R.id.linearLayout_Right).getVisibility() == View.VISIBLE;
            TextView text = row.findViewById(right ? R.id.text_Chat_message_right : R.id.text_Chat_message_left);
            rows.add((right ? "right: " : "left: ") + text.getText());
        }
        return rows;
    }

    private void send(GetUser_Chat_Activity chat, String message) throws Exception {
        ((EditText) chat.findViewById(R.id.edit_sendMessage)).setText(message);
        chat.findViewById(R.id.imageView_sendMessage).performClick();
        // settle() lets the send request reach the server before the test reads server.messages.
        settle();
    }

    private void clickOk() throws Exception {
        // Presses the positive button of the dialog shown last, then settles so that any request
        // it starts finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private Intent message(String chat, String text) {
        // Imitates an incoming push for the given chat id; the sender fields always name Bob, so
        // the chat id and partner id are what tests vary.
        return new Intent("new_message").putExtra("other_ChatId", chat).putExtra("message", text)
                .putExtra("senderUserId", bob).putExtra("senderDeviceId", "device-2002").putExtra("partnerFacebook_id", "2002");
    }

    private void assertTheMapOpensAtBob(GetUser_Chat_Activity chat) {
        // getNextStartedActivity consumes the intent it returns, so a later call sees only
        // activities started afterwards.
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("48.1", map.getStringExtra("otherUserLat"));
        assertEquals("11.6", map.getStringExtra("otherUserLon"));
    }

    private String storedChatId() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("Chat_Id", "");
    }

    @Test
    public void aSentMessageShowsOnTheRightAndIsStored() throws Exception {
        GetUser_Chat_Activity chat = openChat();
        send(chat, "hello");
        assertEquals(List.of("right: hello"), rows(chat));
        // Each stored message is an array whose first item is the sender id and whose second is
        // the text.
        assertEquals(ann, server.messages(chatId).get(0)[0]);
        assertEquals("hello", server.messages(chatId).get(0)[1]);

        // Text of only spaces adds no row and sends nothing to the server.
        send(chat, "   ");
        assertEquals(List.of("right: hello"), rows(chat));
        assertEquals(1, server.messages(chatId).size());
    }

    @Test
    public void aReceivedMessageShowsOnTheLeftOnlyForTheOpenChat() throws Exception {
        GetUser_Chat_Activity chat = openChat();
        LocalBroadcastManager.getInstance(app).sendBroadcast(message(chatId, "hey"));
        // A message for chat 99 with another partner must not appear on this screen.
        LocalBroadcastManager.getInstance(app).sendBroadcast(message("99", "elsewhere").putExtra("partnerFacebook_id", "3003"));
        settle();
        assertEquals(List.of("left: hey"), rows(chat));
        ListView list = chat.findViewById(R.id.list);
        ProfilePictureView partner = list.getAdapter().getView(0, null, list).findViewById(R.id.circle_otherProfileImage);
        // The row's picture takes its id from the broadcast's partnerFacebook_id.
        assertEquals("2002", partner.getProfileId());
    }

    @Test
    public void openedFromAPushTheChatShowsItsMessageAndKeepsItsId() throws Exception {
        signIn("1001", "Ann Lee");
        // Built without openChat, so no chat exists on the server and all the screen shows comes
        // from the intent extras.
        Intent push = new Intent(app, GetUser_Chat_Activity.class).putExtra("pendingIntent", "2")
                .putExtra("message", "hi there").putExtra("other_ChatId", "5").putExtra("tagname", "coffee");
        GetUser_Chat_Activity chat = Robolectric.buildActivity(GetUser_Chat_Activity.class, push).setup().get();
        assertEquals(List.of("left: hi there"), rows(chat));
        // The push's chat id becomes the stored open chat.
        assertEquals("5", storedChatId());
        assertEquals("# coffee", ((TextView) chat.findViewById(R.id.text_hashTagName)).getText().toString());
    }

    @Test
    public void thePartnersLocationOpensTheMapOnceBothShareIt() throws Exception {
        GetUser_Chat_Activity chat = openChat();
        // Bob's call with chat_permission "1" comes before Ann asks, so her request finds the
        // location shared.
        call("getChatPartnerLocation", "user_id", bob, "chat_id", chatId, "chat_permission", "1");
        chat.findViewById(R.id.imageButton_map).performClick();
        clickOk();
        assertTheMapOpensAtBob(chat);

        // With this URL unreachable the same click starts no activity; AppTestBase restores the
        // Urls fields after each test.
        Urls.urlGetChatPartnerLocation = NO_NETWORK;
        chat.findViewById(R.id.imageButton_map).performClick();
        clickOk();
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void anUnsharedPartnerLocationShowsTheDeniedPanel() throws Exception {
        GetUser_Chat_Activity chat = openChat();
        chat.findViewById(R.id.imageButton_map).performClick();
        clickOk();
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertEquals("Your chat partner has not shared his/her location yet.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.myPermissionDeniedLayout).getVisibility());
        TextView denied = chat.findViewById(R.id.text_LocationPermissionDenied);
        assertTrue(denied.getText().toString().contains("'#coffee'"));
        // Ann's failed request leaves Bob's side working: his own call afterwards still returns
        // is_error "0".
        assertEquals("0", call("getChatPartnerLocation", "user_id", bob, "chat_id", chatId, "chat_permission", "1")
                .getJSONObject("chatPartnerLocation").getString("is_error"));
    }

    @Test
    public void quittingClosesTheChatAndGoesHome() throws Exception {
        GetUser_Chat_Activity chat = openChat();
        // Quitting asks for confirmation first; nothing is sent until clickOk.
        chat.findViewById(R.id.imageButton_cancel).performClick();
        clickOk();
        assertEquals("", storedChatId());
        assertEquals(HomeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
        // Once the chat is closed, the server refuses Bob's message with is_error "1".
        assertEquals("1", call("sendChatMessage", "chatid", chatId, "userid", bob, "message", "still there?")
                .getJSONObject("sendChatMessage").getString("is_error"));
    }

    @Test
    public void thePartnerClosingThisChatLeadsHome() throws Exception {
        GetUser_Chat_Activity chat = openChat();
        // A close for another chat (99) must be ignored, so no dialog appears.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("new_chatCloseSession")
                .putExtra("other_ChatId", "99").putExtra("tag_name", "tea").putExtra("other_user_name", "Carl"));
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("new_chatCloseSession")
                .putExtra("other_ChatId", chatId).putExtra("tag_name", "coffee").putExtra("other_user_name", "Bob"));
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Your chat partner 'Bob' with #coffee has closed"));
        clickOk();
        assertEquals("", storedChatId());
        assertEquals(HomeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());

        // After destroy the screen no longer receives broadcasts, so the late message adds no row.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(message(chatId, "late"));
        settle();
        assertEquals(List.of(), rows(chat));
    }

    @Test
    public void thePartnerSharingLocationOffersTheMap() throws Exception {
        GetUser_Chat_Activity chat = openChat();
        // A location-share broadcast raises a dialog whose OK button opens the map at the
        // coordinates sent.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("new_locationPermission")
                .putExtra("tag_name", "coffee").putExtra("lat", "48.1").putExtra("lon", "11.6"));
        settle();
        clickOk();
        assertTheMapOpensAtBob(chat);
    }

    @Test
    public void backLeavesTheChatForHome() throws Exception {
        GetUser_Chat_Activity chat = openChat();
        // Back needs no confirmation and no settle: the chat id is cleared and home starts at
        // once.
        chat.onBackPressed();
        assertEquals("", storedChatId());
        assertEquals(HomeActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chat.isFinishing());
    }
}
