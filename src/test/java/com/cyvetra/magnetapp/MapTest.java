/*
 * Opens MapActivity after a sign-in, passing the partner's coordinates as string extras, and reads
 * its GoogleMap through the MapView. Checks cover the marker and camera, the own profile header,
 * the back button, and the closed-session broadcast before and after the activity is destroyed.
 */
package com.cyvetra.magnetapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.cyvetra.magnetapp.activity.HomeActivity;
import com.cyvetra.magnetapp.activity.MapActivity;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map screen: the partner's marker, the own profile, back and a closed session. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {

    /**
     * Kept so the closed-session test can take the same activity through pause, stop and destroy.
     */
    private ActivityController<MapActivity> controller;

    private MapActivity openMap(String lat, String lon) throws Exception {
        signIn("1001", "Ann Lee");
        Intent intent = new Intent(app, MapActivity.class).putExtra("otherUserLat", lat).putExtra("otherUserLon", lon);
        controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Returns whatever the callback stored before getMapAsync returned, and null if it had not run
     * yet. The one-element array is needed because a lambda can only write through an effectively
     * final local.
     */
    private GoogleMap map(MapActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    @Test
    public void thePartnerIsMarkedAndTheCameraZoomsThere() throws Exception {
        // The single marker and the camera target are both expected at 52.5, 13.4, at zoom 18. The
        // header shows the signed-in name and account id.
        MapActivity activity = openMap("52.5", "13.4");
        GoogleMap map = map(activity);
        assertEquals(1, map.getMarkers().size());
        assertEquals(52.5, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(13.4, map.getMarkers().get(0).getPosition().longitude, 0);
        assertEquals(52.5, map.getCameraPosition().target.latitude, 0);
        assertEquals(13.4, map.getCameraPosition().target.longitude, 0);
        assertEquals(18, map.getCameraPosition().zoom, 0);
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.text_myProfileName)).getText().toString());
        assertEquals("1001", ((ProfilePictureView) activity.findViewById(R.id.myImage_profile)).getProfileId());

        activity.findViewById(R.id.imageButton_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unparsableCoordinatesMarkNothing() throws Exception {
        // "east" cannot be parsed as a longitude, so no marker is placed.
        assertTrue(map(openMap("52.5", "east")).getMarkers().isEmpty());
    }

    @Test
    public void aClosedSessionLeadsHome() throws Exception {
        MapActivity activity = openMap("52.5", "13.4");
        // The stored Chat_Id "3" matches the broadcast's other_ChatId, so the session close
        // applies to this screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Chat_Id", "3").commit();
        Intent closed = new Intent("new_chatCloseSession")
                .putExtra("tag_name", "coffee").putExtra("other_user_name", "Bob").putExtra("other_ChatId", "3");
        LocalBroadcastManager.getInstance(app).sendBroadcast(closed);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The default is "x" so that a removed key is told apart from a cleared empty value.
        // Confirming must leave it at "".
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("Chat_Id", "x"));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Once destroyed, the activity must ignore the same broadcast. No new dialog appears, and
        // the latest one is still the first.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(app).sendBroadcast(closed);
        settle();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
