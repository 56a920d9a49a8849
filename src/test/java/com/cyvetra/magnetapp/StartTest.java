/*
 * Starts whatever activity the manifest names as launcher and drives sign-in through the
 * magnet.facebookAccount system property, given as "id:name". Tests check the session through
 * SessionManager and preferences, and the server through the call helper. Further checks follow
 * the device token from onNewToken to what another user's search returns, and logout from the
 * profile popup.
 */
package com.cyvetra.magnetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyvetra.magnetapp.activity.GetUser_Chat_Activity;
import com.cyvetra.magnetapp.activity.HomeActivity;
import com.cyvetra.magnetapp.activity.LoginActivity;
import com.cyvetra.magnetapp.fcm_class.MyFirebaseMessagingService;
import com.cyvetra.magnetapp.utils.SessionManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Start screen, sign-in, the device token and log out. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * System properties are JVM-wide and outlive the test. Without clearing, the no-account test
     * could see an account set earlier.
     */
    @After
    public void forgetAccount() {
        System.clearProperty("magnet.facebookAccount");
    }

    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        // The class comes from the manifest's launch intent, so the tests follow whichever
        // activity is configured there. setup() runs it through resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        return Robolectric.buildActivity(start, launcher).setup().get();
    }

    @Test
    public void signInFromTheLauncherOpensHomeWithTheUsersTopTags() throws Exception {
        String bob = register("2002", "Bob Stone");
        // The second user searches coffee before anyone signs in, so the new user's home list is
        // expected to show that one tag.
        call("userHashSearch", "tagname", "coffee", "user_id", bob);
        System.setProperty("magnet.facebookAccount", "1001:Ann Lee");
        Activity start = launch();
        start.findViewById(R.id.button_login).performClick();
        settle();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        assertTrue(new SessionManager(app).isLoggedIn());
        String userId = PreferenceManager.getDefaultSharedPreferences(app).getString("user_id", "");
        assertEquals(userId, new SessionManager(app).getLoggedUserID());
        // The user id is stored under "user_id", returned by SessionManager, and returned again by
        // a repeat loginUser with the same account. Signing in again therefore keeps the id.
        assertEquals(userId, call("loginUser", "facebook_id", "1001", "user_name", "Ann Lee")
                .getJSONObject("loginUser").getString("user_id"));

        // Home is built from the intent the start screen sent, so any extras it carried reach it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle();
        assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.text_UserName)).getText().toString());
        ListView list = home.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        TextView tag = list.getAdapter().getView(0, null, list).findViewById(R.id.text_HashTagName);
        assertEquals("# coffee", tag.getText().toString());
    }

    @Test
    public void aSignedInUserGoesStraightToHome() throws Exception {
        signIn("1001", "Ann Lee");
        // Already signed in, the launcher finishes and goes to home without a click.
        Activity start = launch();
        assertTrue(start.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAccountTheStartScreenStaysWithAToast() throws Exception {
        // No account property is set, so the click only shows a toast. The screen stays open and
        // no session starts.
        Activity start = launch();
        start.findViewById(R.id.button_login).performClick();
        settle();
        assertFalse(start.isFinishing());
        assertEquals("No Facebook account is set.", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void theDeviceTokenIsKeptAndSentAtSignIn() throws Exception {
        // The token is stored under self_deviceId before any sign-in.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-ann");
        assertEquals("token-ann", PreferenceManager.getDefaultSharedPreferences(app).getString("self_deviceId", ""));

        System.setProperty("magnet.facebookAccount", "1001:Ann Lee");
        launch().findViewById(R.id.button_login).performClick();
        settle();
        String ann = PreferenceManager.getDefaultSharedPreferences(app).getString("user_id", "");
        call("userHashSearch", "tagname", "jazz", "user_id", ann);
        String bob = register("2002", "Bob Stone");
        // After sign-in, a matching search returns the stored token as the user's device_id, so
        // sign-in sent it to the server.
        assertEquals("token-ann", call("userHashSearch", "tagname", "jazz", "user_id", bob)
                .getJSONObject("hashSearch").getJSONObject("search_result").getString("device_id"));
    }

    @Test
    public void logoutFromThePopupBringsTheStartScreenBack() throws Exception {
        signIn("1001", "Ann Lee");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        // Tapping the profile image opens a popup whose first item is Logout. Its listener is
        // invoked directly with that item.
        home.findViewById(R.id.image_profile).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Logout", popup.getMenu().getItem(0).getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        settle();

        // Logout ends the session, clears user_id, finishes home and starts the login screen.
        assertFalse(new SessionManager(app).isLoggedIn());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("user_id", ""));
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Intent chat = new Intent(app, GetUser_Chat_Activity.class).putExtra("pendingIntent", "1");
        // Once signed out, a chat opened as if from a notification (pendingIntent "1") finishes at
        // once.
        assertTrue(Robolectric.buildActivity(GetUser_Chat_Activity.class, chat).setup().get().isFinishing());
    }
}
