/*
 * Shows one map marker at a position passed in as latitude and longitude string extras, below the
 * user's own profile name and picture read from default shared preferences, with a banner ad.
 * onCreate parses the coordinates into currLatitude and currLongitude before it requests the map,
 * and onMapReady reads them to place the marker and centre the camera, so the map callback depends
 * on that parsing having succeeded. While the screen is open it listens for close-session
 * broadcasts and answers with a dialog whose Ok clears the stored Chat_Id and returns to
 * HomeActivity.
 */
package com.cyvetra.magnetapp.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvetra.magnetapp.R;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapActivity extends AppCompatActivity implements OnMapReadyCallback {

    private ProfilePictureView myImage_profile;
    private AdView adMob_adView;
    private AdRequest mAdRequest;
    private TextView text_myProfileName;

    private String otherUserLocation, otherUserLat, otherUserLon;

    //Google Map
    private GoogleMap mGoogleMap;
    /**
     * Parsed in onCreate and unboxed in onMapReady; they stay null if parsing fails, but then the
     * map is never requested.
     */
    private Double currLatitude, currLongitude;
    /**
     * Zoom level that onMapReady animates to after centring on the marker.
     */
    private float currentZoom = 18;
    private Marker myMarker;

    private String user_name;
    private ImageView imageButton_back;
    private String my_fb_id;

    /**
     * The MapView only works if its host forwards lifecycle calls; here onCreate, onResume and
     * onDestroy are passed on.
     */
    MapView mMapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_map);

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // The map view is resumed straight away in onCreate rather than in the activity's
        // onResume, so it is live as soon as the layout is set.
        mMapView.onResume();

        imageButton_back = (ImageView) findViewById(R.id.imageButton_back);
        myImage_profile = (ProfilePictureView) findViewById(R.id.myImage_profile);
        text_myProfileName = (TextView) findViewById(R.id.text_myProfileName);

        // The ads SDK is initialized with the app id before the banner's first request is loaded.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        adMob_adView = (AdView) findViewById(R.id.adMob_adView);
        mAdRequest = new AdRequest.Builder().build();
        adMob_adView.loadAd(mAdRequest);

        // Listens for the close-session broadcast from MyFirebaseMessagingService, which carries
        // tag_name and other_user_name; both back paths unregister it before finishing, and
        // onDestroy for every other way out.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mCloseSessionReceiver, new IntentFilter("new_chatCloseSession"));

        // parseDouble throws on a null or non-numeric extra; the catch only logs it, getMapAsync
        // is skipped and onMapReady never runs, so no marker is drawn.
        try {
            Intent intent = getIntent();
            otherUserLat = intent.getStringExtra("otherUserLat");
            otherUserLon = intent.getStringExtra("otherUserLon");
            currLatitude = Double.parseDouble(otherUserLat);
            currLongitude = Double.parseDouble(otherUserLon);
            mMapView.getMapAsync(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mCloseSessionReceiver);
                finish();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Name and id are re-read on every resume, so values saved while this screen was hidden
        // show on return; an unset key gives an empty string.
        my_fb_id = PreferenceManager.getDefaultSharedPreferences(this).getString("fb_id", "");
        user_name = PreferenceManager.getDefaultSharedPreferences(this).getString("fb_userName", "");

        text_myProfileName.setText(user_name);
        myImage_profile.setProfileId(my_fb_id);

        Log.e("Map_details: ", "\n" + otherUserLat + "\n" + otherUserLon + "\n" + otherUserLocation + "\n" + my_fb_id + "\n" + user_name);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mCloseSessionReceiver);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mCloseSessionReceiver);
        // Passing destroy on lets the MapView release what it holds once the activity goes.
        mMapView.onDestroy();
    }

    //------Broadcast receiver-----------------------------------

    private BroadcastReceiver mCloseSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, so the dialog can be built here
            // directly; a missing extra comes through as null and is printed as "null" in the
            // message.
            Log.d("Broadcast_Home: ", intent.toString());
            final String broadTagName = intent.getStringExtra("tag_name");
            final String broadSenderUserName = intent.getStringExtra("other_user_name");
            // Any exception while building or showing the dialog, such as a missing drawable, is
            // logged and the broadcast is otherwise ignored.
            try {
                showCloseSessionDialog(broadTagName, broadSenderUserName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The dialog cannot be cancelled by back or outside taps, so Ok is the only way out; for
     * tagValue "travel" the text reads "... with #travel has closed the session with you."
     */
    private void showCloseSessionDialog(String tagValue, String otherSenderUserName) throws Resources.NotFoundException {
        AlertDialog.Builder alertBuilder = new AlertDialog
                .Builder(this)
                .setTitle("Magnet")
                .setMessage("Your chat partner '"+otherSenderUserName + "' with #" + tagValue + " has closed the session with you.\nHe/She will not receive your message.")
                .setIcon(getResources().getDrawable(R.drawable.magnet_semi))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty Chat_Id is what MyFirebaseMessagingService takes as no chat
                        // window open, so later messages for this chat become notifications
                        // instead of chat broadcasts.
                        PreferenceManager.getDefaultSharedPreferences(MapActivity.this).edit().putString("Chat_Id", "").apply();
                        Intent in = new Intent(MapActivity.this, HomeActivity.class);
                        startActivity(in);
                        finish();
                        dialog.dismiss();
                    }
                });
        alertBuilder.show();
    }


    //Google Map
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); //MAP_TYPE_NORMAL

        //add marker
        MarkerOptions mMarkerOptions = new MarkerOptions()
                .position(new LatLng(currLatitude, currLongitude))
                .icon(BitmapDescriptorFactory.defaultMarker())
                .flat(true);

        // A flat marker lies on the map surface and turns with it when the map rotates or tilts.
        myMarker = mGoogleMap.addMarker(mMarkerOptions);

        //move camera to location
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(currLatitude, currLongitude)));

        //animate the zoom to the location
        mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(currentZoom));

    }


}
