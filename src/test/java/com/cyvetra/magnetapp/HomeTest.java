/*
 * Drives HomeActivity under Robolectric and checks what the home screen shows and where it leads.
 * Tags are seeded on the server through the base class's call helper, and the screen is then read
 * through its list, search field, search button and panels. openHome must run first: it signs in
 * one user, registers a second so that searches can match between them, and only then builds the
 * activity. Several tests end by pointing one Urls field at NO_NETWORK to check the failure path,
 * so that step always comes after the success checks. Invitations arrive as local broadcasts, and
 * the location test swaps in a geocoder shadow so the posted address is fixed.
 */
package com.cyvetra.magnetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvetra.magnetapp.activity.GetUser_Chat_Activity;
import com.cyvetra.magnetapp.activity.HomeActivity;
import com.cyvetra.magnetapp.utils.Urls;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The home screen: top tags, filter, search, chats from both lists, invitations and location. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    /**
     * User ids returned by signIn and register. They are set only in openHome, so every test calls
     * it before using them.
     */
    private String ann;
    private String bob;

    /**
     * The second user is registered before the activity is built, so whatever the screen loads on
     * open can already include that user's searches.
     */
    private HomeActivity openHome() throws Exception {
        ann = signIn("1001", "Ann Lee");
        bob = register("2002", "Bob Stone");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** The list's rows as "serial tag". */
    private List<String> rows(HomeActivity home) {
        // getView with a null convertView inflates a fresh row for each position, so the result
        // does not depend on which rows are laid out. With no adapter set, the loop never runs and
        // an empty list comes back. A serial "1" and a tag "# coffee" give "1 # coffee".
        ListView list = home.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.text_serialNo)).getText() + " "
                    + ((TextView) row.findViewById(R.id.text_HashTagName)).getText());
        }
        return rows;
    }

    /** Searches made on the server, as user, tag, user, tag...; then a pull-to-refresh. */
    private void searched(HomeActivity home, String... usersAndTags) throws Exception {
        // Arguments come in pairs of user id, then tag, and i + 1 is read on each step of 2, so
        // the count must be even. For example (carl, "tea", dora, "coffee") makes two server
        // calls.
        for (int i = 0; i < usersAndTags.length; i += 2) {
            call("userHashSearch", "tagname", usersAndTags[i + 1], "user_id", usersAndTags[i]);
        }
        // Calls the swipe listener directly, so the top list reloads from the searches just
        // posted. With no pairs given, this only refreshes.
        home.onRefresh();
        settle();
    }

    /**
     * setText fires the field's text watchers, which is how the filter-as-you-type checks reach
     * the activity.
     */
    private void type(HomeActivity home, String text) throws Exception {
        ((EditText) home.findViewById(R.id.editTextSearchTag)).setText(text);
        settle();
    }

    /**
     * The text is typed before the click, so the field already holds the tag when the click
     * handler reads it.
     */
    private void search(HomeActivity home, String tag) throws Exception {
        type(home, tag);
        home.findViewById(R.id.imageButton_search).performClick();
        settle();
    }

    /**
     * performItemClick needs a view for the position. A freshly inflated one serves, with row id
     * 0.
     */
    private void clickRow(HomeActivity home, int position) throws Exception {
        ListView list = home.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        settle();
    }

    private int visibility(HomeActivity home, int id) {
        return home.findViewById(id).getVisibility();
    }

    @Test
    public void topTagsLoadOnOpenAndOnPullToRefresh() throws Exception {
        // Coffee is searched by two users and tea by one, so coffee is expected to rank first: "1
        // # coffee", then "2 # tea".
        HomeActivity home = openHome();
        // Once the opening load has settled, the refresh spinner must be off.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        String carl = register("3003", "Carl Gray");
        String dora = register("4004", "Dora Fox");
        searched(home, carl, "tea", carl, "coffee", dora, "coffee");
        assertEquals(List.of("1 # coffee", "2 # tea"), rows(home));

        // Jazz ties tea at one search and is expected to be listed below it, as row 3.
        searched(home, bob, "jazz");
        assertEquals(List.of("1 # coffee", "2 # tea", "3 # jazz"), rows(home));

        // With the top-list URL set to NO_NETWORK, a bare refresh is expected to fail and show the
        // "No Data found." toast.
        Urls.urlTopHashList = NO_NETWORK;
        searched(home);
        assertEquals("No Data found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterAsYouTypeShowsMatchesOfSearchableTags() throws Exception {
        HomeActivity home = openHome();
        // The tag "mine" is searched only by the signed-in user, so the filter must never offer
        // it.
        searched(home, bob, "coffee", bob, "concert", ann, "mine");
        ImageButton icon = home.findViewById(R.id.imageButton_search);

        // "Co" matches both "coffee" and "concert" despite the capital, so the filter ignores
        // case. With two matches, the find-match panel stays hidden and the icon switches to
        // right_on.
        type(home, "Co");
        assertEquals(List.of("1 # coffee", "2 # concert"), rows(home));
        assertEquals(R.drawable.right_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, visibility(home, R.id.relativeLayout_FindMatchHome));

        // With exactly one match left, the find-match panel is expected to appear.
        type(home, "coff");
        assertEquals(List.of("1 # coffee"), rows(home));
        assertEquals(View.VISIBLE, visibility(home, R.id.relativeLayout_FindMatchHome));

        // "min" is found in "mine", but only the user's own searches contain it, so the list is
        // empty and the hint points to the search icon.
        type(home, "min");
        assertEquals(List.of(), rows(home));
        TextView none = home.findViewById(R.id.text_noHashTag);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals("No Hash-Tag found.\nClick 'Search icon' to find more.", none.getText().toString());

        // Whitespace alone counts as no text, and the icon goes back to right_off.
        type(home, " ");
        assertEquals(R.drawable.right_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchingATagShowsTheMatchedUser() throws Exception {
        HomeActivity home = openHome();
        searched(home, bob, "coffee");

        // Match rows carry a dot after the serial ("1. # coffee"), which sets them apart from
        // top-list rows. After the search, the field is cleared.
        search(home, "coffee");
        assertEquals(List.of("1. # coffee"), rows(home));
        assertEquals(View.VISIBLE, visibility(home, R.id.relativeLayout_FindMatchHome));
        assertEquals("", ((EditText) home.findViewById(R.id.editTextSearchTag)).getText().toString());
    }

    @Test
    public void aSearchWithoutMatchOrTagSaysSo() throws Exception {
        HomeActivity home = openHome();
        // No other user has searched "nobody". The result is a toast, a hint without the
        // search-icon line, a visible load-top button and a hidden find-match panel.
        search(home, "nobody");
        assertEquals("No other user has searched #nobody yet.", ShadowToast.getTextOfLatestToast());
        TextView none = home.findViewById(R.id.text_noHashTag);
        assertEquals("No Hash-Tag found.", none.getText().toString());
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.VISIBLE, visibility(home, R.id.button_loadTopHashTag));
        assertEquals(View.GONE, visibility(home, R.id.relativeLayout_FindMatchHome));

        // The unmatched search was still recorded, so reloading the top list shows "nobody" as its
        // only row.
        home.findViewById(R.id.button_loadTopHashTag).performClick();
        settle();
        assertEquals(List.of("1 # nobody"), rows(home));

        // A tag of only spaces is rejected with a prompt.
        search(home, "   ");
        assertEquals("Please enter a Hash-Tag", ShadowToast.getTextOfLatestToast());

        // With the search URL set to NO_NETWORK, a real tag gets the retry toast instead.
        Urls.urlUserHashSearch = NO_NETWORK;
        search(home, "coffee");
        assertEquals("Error in retrieving Data. \nPlease try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSearchMatchOpensAChat() throws Exception {
        HomeActivity home = openHome();
        // The tag is seeded with a direct call rather than through searched, so the list is not
        // refreshed before the search.
        call("userHashSearch", "tagname", "coffee", "user_id", bob);
        search(home, "coffee");
        clickRow(home, 0);

        // Tapping the match starts a chat. The started intent's Chat_Id equals the one saved in
        // preferences, the partner's device id is the one registered for the second user, and
        // pendingIntent is "1".
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(GetUser_Chat_Activity.class.getName(), chat.getComponent().getClassName());
        String chatId = chat.getStringExtra("Chat_Id");
        assertEquals(chatId, PreferenceManager.getDefaultSharedPreferences(app).getString("Chat_Id", ""));
        assertEquals("device-2002", chat.getStringExtra("other_deviceId"));
        assertEquals("1", chat.getStringExtra("pendingIntent"));
        assertTrue(home.isFinishing());
        // The second user can post into the new chat id, so the server created the chat with that
        // user in it.
        assertEquals("0", call("sendChatMessage", "chatid", chatId, "userid", bob, "message", "hi")
                .getJSONObject("sendChatMessage").getString("is_error"));

        // With the chat-initialisation URL set to NO_NETWORK, tapping the same row must start
        // nothing.
        Urls.urlInitializeChat = NO_NETWORK;
        clickRow(home, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aTopListTagOpensAChatOnlyWhenAnotherUserSearchedIt() throws Exception {
        HomeActivity home = openHome();
        // Coffee counts two searches by the second user and "mine" one by the signed-in user, so
        // coffee is row 0 and mine is row 1.
        searched(home, bob, "coffee", bob, "coffee", ann, "mine");
        assertEquals(List.of("1 # coffee", "2 # mine"), rows(home));

        // A top-list tag that only the signed-in user searched cannot start a chat. It shows a
        // toast instead.
        clickRow(home, 1);
        assertEquals("Unable to Initialize chat.\nAs no other user has searched this TAG other than you.",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Coffee was searched by the second user, so its row opens a chat carrying that user's
        // device id, account id and the tag.
        clickRow(home, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(GetUser_Chat_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("device-2002", chat.getStringExtra("other_deviceId"));
        assertEquals("2002", chat.getStringExtra("partnerFacebook_id"));
        assertEquals("coffee", chat.getStringExtra("searchTagName"));

        Urls.urlInitializeTopHashesChat = NO_NETWORK;
        clickRow(home, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Posts notification id 1 first, so the put-off test can see it cancelled. It then sends the
     * same broadcast a message push raises at home, and returns the dialog built from its name and
     * tag.
     */
    private AlertDialog invite(HomeActivity home) throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification.Builder(app).setSmallIcon(R.drawable.magnet_semi).build());
        Intent invitation = new Intent("new_chatInitialization").putExtra("tag_name", "coffee")
                .putExtra("other_user_name", "Bob").putExtra("other_ChatId", "7")
                .putExtra("message", "hello").putExtra("pendingIntent", "2");
        LocalBroadcastManager.getInstance(app).sendBroadcast(invitation);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A new chat partner 'Bob' with #coffee - has initiated chat with you.\nDo you want to chat with new user...?",
                shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void anInvitationAcceptedOpensTheChatWithItsMessage() throws Exception {
        HomeActivity home = openHome();
        // Accepting opens the chat with the broadcast's message, stores other_ChatId "7" as
        // Chat_Id and finishes the home screen.
        invite(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(GetUser_Chat_Activity.class.getName(), chat.getComponent().getClassName());
        assertEquals("hello", chat.getStringExtra("message"));
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(app).getString("Chat_Id", ""));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anInvitationPutOffIsDismissedWithItsNotification() throws Exception {
        HomeActivity home = openHome();
        AlertDialog dialog = invite(home);
        // Putting off closes the dialog, starts nothing and cancels notification id 1 posted in
        // invite.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
    }

    /** A geocoder that knows one address for every place. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Returns one address whatever the coordinates, so the address the app posts is known. The
         * two lines are expected back as "Main Street 1,Berlin ".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "Main Street 1,");
            address.setAddressLine(1, "Berlin");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void aLocationFixIsPostedWithASearchAndItsAddressAfterwards() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        HomeActivity home = openHome();
        // A GPS listener must be registered once the home screen opens.
        assertFalse(shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        // The fix is stamped with the current time before it is fed to the registered listeners.
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // The search is made twice: the fix goes out with a search, and the looked-up address only
        // with a later one.
        search(home, "coffee");
        search(home, "coffee");

        // A matching search by the second user returns the signed-in user's stored coordinates and
        // address, as strings.
        JSONObject found = call("userHashSearch", "tagname", "coffee", "user_id", bob)
                .getJSONObject("hashSearch").getJSONObject("search_result");
        assertEquals("52.5", found.getString("userlat"));
        assertEquals("13.4", found.getString("userlon"));
        assertEquals("Main Street 1,Berlin ", found.getString("userloc"));
    }

    @Test
    public void withLocationOffTheSettingsScreenIsOffered() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, opening the home screen is expected to start the location
        // settings for a result, with request code 1000.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = openHome();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1000, settings.requestCode);
    }
}
