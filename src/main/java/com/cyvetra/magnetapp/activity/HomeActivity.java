/*
 * Shows a home screen where the user can browse a ranked hashtag list from a server, filter it
 * locally, or search one tag to be paired with another user who searched it, and then start a chat
 * from a tapped row. Two AsyncTasks post form data over HTTP and fill searchHashTagArrayList,
 * which is also the backing list of TopHashTagAdapter, so tap positions index into whatever rows
 * are currently shown. The field chec_val records which load finished last ("1" after a search,
 * "0" after the top list) and decides which chat-start task a tap launches. Position comes from
 * Google Play services' fused location, read on demand and reverse-geocoded into current_location.
 * While the screen is visible, a local broadcast can offer a dialog to join a chat another user
 * started.
 */
package com.cyvetra.magnetapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.cyvetra.magnetapp.R;
import com.cyvetra.magnetapp.SetterGetter.SearchTopHashTagList_SetterGetter;
import com.cyvetra.magnetapp.fcm_class.MyFirebaseMessagingService;
import com.cyvetra.magnetapp.utils.SessionManager;
import com.cyvetra.magnetapp.utils.Urls;
import com.cyvetra.magnetapp.web_services.InitializeChat_AsyncTask;
import com.cyvetra.magnetapp.web_services.InitializeTopHashChat_AsyncTask;
import com.cyvetra.magnetapp.web_services.UserLogOut_AsyncTask;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own fused-location listener, Play services connection callback and pull-to-refresh
 * listener; the first two are wired through mGoogleApiClient, which onCreate builds.
 */
public class HomeActivity extends AppCompatActivity implements LocationListener,
        GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks,
        SwipeRefreshLayout.OnRefreshListener {

    private TextView text_UserName;
    private ProfilePictureView mProfilePictureView;
    private String user_name;
    private String my_userId;
    private String my_fb_id;
    private EditText editTextSearchTag;
    private Geocoder geocoder;
    private List<Address> addresses;
    private String current_location;
    private ListView listViewHashTag;
    private TextView text_noHashTag;
    private RelativeLayout layout_finding;
    private RelativeLayout relativeLayout_FindMatchHome;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rows currently shown. The list is handed to the ArrayAdapter constructor as its backing
     * list, so the adapter's clear and add during filtering rewrite it, and onItemClick positions
     * stay aligned with the visible rows.
     */
    private ArrayList<SearchTopHashTagList_SetterGetter> searchHashTagArrayList = new ArrayList<>();
    /**
     * Replaced on every successful load and null until the first one; the text watcher's try/catch
     * absorbs that null.
     */
    TopHashTagAdapter dataAdapter = null;
    /**
     * Shared by GetSearchHashTag and GetTopHashTags; each task clears them, writes them and then
     * returns jObj, which stays null when its request fails.
     */
    private static InputStream inputStream = null;
    private static String jsonData = "";
    private static JSONObject jObj = null;
    private Button button_loadTopHashTag;
    /**
     * Holds toBeShown of the last top-list row parsed; onItemClick reads the tapped row's value
     * through a local of the same name instead.
     */
    private String isSearchable;
    private String search_hashid;
    /**
     * Set only by a successful search, together with mySearchId; both are passed to
     * InitializeChat_AsyncTask when the search result is tapped.
     */
    private String other_SearchId;
    private String mySearchId;
    private String search_userid;
    private String userloc;
    private String userlat;
    private String userlon;
    private String search_createdate;
    private String search_tagname;
    private String search_numsearch;
    private String search_createdby;
    private String facebook_id;
    private String fname;
    private String lname;
    private String email;
    private String d_o_b;
    private String age;
    private String image;
    private String facebook_image;
    private String gender;
    private String mobile;
    private String device_id;
    private String address;
    private String city;
    private String state;
    private String status;
    private String distance;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Degrees from the last fused fix. They stay 0.0 until GetCurrentLocation gets a non-null
     * location, and they keep older values when a later read returns null.
     */
    private double curLatitude;
    private double curLongitude;
    /**
     * Mode flag: "1" after a search, "0" after the top list loads. It picks the chat task in
     * onItemClick and travels in the bundle under pendingIntent; it is null until one of those has
     * run.
     */
    private String chec_val;
    private LinearLayout layout_fullLogo;
    private LinearLayout linearLayout_content;
    private ContentLoadingProgressBar progress_hashFind;
    private ImageButton imageButton_search;
    private String user_imageUrl;
    private AdView adMob_adView;
    private AdView adMob_adView2;
    private AdRequest mAdRequest;
    private LocationRequest mLocationRequest;
    /**
     * Milliseconds for the update request built in startLocationUpdates: 15 * 1000 = 15000 ms
     * normally, with 10000 ms as the fastest rate accepted.
     */
    private long UPDATE_INTERVAL = 15 * 1000;  /* 15 secs */
    private long FASTEST_INTERVAL = 10 * 1000; /* 10 sec */
    private LocationListener mLocationListener;

    public static int ACTIVE_CHAT = 0;
    private SessionManager mSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics reporting before any other setup in this screen.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_home);

        text_UserName = (TextView) findViewById(R.id.text_UserName);
        mProfilePictureView = (ProfilePictureView) findViewById(R.id.image_profile);
        imageButton_search = (ImageButton) findViewById(R.id.imageButton_search);
        editTextSearchTag = (EditText) findViewById(R.id.editTextSearchTag);
        listViewHashTag = (ListView) findViewById(R.id.list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        text_noHashTag = (TextView) findViewById(R.id.text_noHashTag);
        layout_fullLogo = (LinearLayout) findViewById(R.id.layout_fullLogo);
        linearLayout_content = (LinearLayout) findViewById(R.id.linearLayout_content);
        layout_finding = (RelativeLayout) findViewById(R.id.layout_finding);
        relativeLayout_FindMatchHome = (RelativeLayout) findViewById(R.id.relativeLayout_FindMatchHome);
        button_loadTopHashTag = (Button) findViewById(R.id.button_loadTopHashTag);

        // Ad-Mob work...
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        adMob_adView = (AdView) findViewById(R.id.adMob_adView);
        adMob_adView2 = (AdView) findViewById(R.id.adMob_adView2);
        // One ad request object is built and reused for both banners.
        mAdRequest = new AdRequest.Builder().build();
        adMob_adView.loadAd(mAdRequest);
        adMob_adView2.loadAd(mAdRequest);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Everything in this block shares one catch, so an exception while reading preferences,
        // building the client or checking settings skips the name and picture setup below without
        // ending onCreate.
        try {
            // Being offline only shows a toast; setup continues regardless.
            if (!isOnline(getApplicationContext())) {
                Toast.makeText(HomeActivity.this, "No Internet Connection...!!", Toast.LENGTH_LONG).show();
            }
            // Identity values stored elsewhere in default shared preferences; each read falls back
            // to an empty string when its key is missing.
            user_name = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).getString("fb_userName", "");
            my_userId = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).getString("user_id", "");
            my_fb_id = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).getString("fb_id", "");
            // enableAutoManage ties the client to this activity, connecting it on start and
            // disconnecting it on stop, and sends unresolved failures to onConnectionFailed; 34992
            // is the client id it registers under.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, 34992, this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            // Asks the settings API whether high-accuracy location is available and, when the user
            // can fix it, shows the system dialog.
            locationChecker(mGoogleApiClient, HomeActivity.this);

            text_UserName.setText(user_name);
            // The Facebook SDK view fetches the profile picture for this id.
            mProfilePictureView.setProfileId(my_fb_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

        button_loadTopHashTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The greyed background and disabled state keep a second tap from starting another
                // load; GetTopHashTags restores the background when data arrives.
                button_loadTopHashTag.setBackgroundResource(R.drawable.shape_header_defuse);
                button_loadTopHashTag.setEnabled(false);
                new GetTopHashTags().execute();
            }
        });

        mProfilePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every popup item logs out, because the click handler ignores which item was
                // picked.
                PopupMenu popup = new PopupMenu(HomeActivity.this, mProfilePictureView);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        if (!isOnline(getApplicationContext())) {
                            Toast.makeText(HomeActivity.this, "No Internet Connection...!!", Toast.LENGTH_LONG).show();
                        } else {
                            new UserLogOut_AsyncTask(HomeActivity.this, my_userId).execute();
                        }
                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });

        layout_fullLogo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus moving to the logo area pulls it off the search box and closes the
                // keyboard.
                if (b) {
                    editTextSearchTag.clearFocus();
                    hideKeyboard(view);
                }
            }
        });

        editTextSearchTag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only losing focus closes the keyboard; gaining focus leaves it alone.
                if (!b) {
                    hideKeyboard(view);
                }
            }
        });

        editTextSearchTag.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // The send icon is lit only when the trimmed text is non-empty; for example, "  "
                // keeps right_off and " ab " shows right_on.
                if (cs.toString().trim().equals("")) {
                    imageButton_search.setImageResource(R.drawable.right_off);
                } else {
                    imageButton_search.setImageResource(R.drawable.right_on);
                }
                // Each keystroke filters the loaded rows by tag name. Before any list has loaded,
                // dataAdapter is null and the exception is only logged.
                try {
                    dataAdapter.getFilter().filter(cs.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        imageButton_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a query of only spaces counts as empty and gets the prompt toast.
                String searchHashName = editTextSearchTag.getText().toString().trim();
                if (!isOnline(getApplicationContext())) {
                    Toast.makeText(HomeActivity.this, "No Internet Connection...!!", Toast.LENGTH_LONG).show();
                } else {
                    if (!searchHashName.equals("")) {
                        // Clearing the box fires the text watcher, which resets the icon and the
                        // filter before the search result replaces the list.
                        editTextSearchTag.setText("");
                        // The coordinates are updated at once, but geocoding finishes later.
                        // current_location sent below is therefore the address from an earlier
                        // lookup, or null if none has finished yet.
                        GetCurrentLocation();
                        // Search mode: a tap on the result will start InitializeChat_AsyncTask.
                        chec_val = "1";
                        searchHashTagArrayList.clear();
                        text_noHashTag.setVisibility(View.GONE);
                        button_loadTopHashTag.setVisibility(View.GONE);
                        // Argument order must match the reads in GetSearchHashTag.doInBackground:
                        // tag, user id, latitude, longitude, location text.
                        new GetSearchHashTag().execute(searchHashName, my_userId,
                                String.valueOf(curLatitude), String.valueOf(curLongitude), current_location);
                    } else {
                        Toast.makeText(HomeActivity.this, "Please enter a Hash-Tag", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Posting defers this until the layout is attached so the refresh spinner can show. The
        // first load starts here, and onResume starts another one.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        text_noHashTag.setVisibility(View.GONE);
                                        button_loadTopHashTag.setVisibility(View.GONE);
                                        new GetTopHashTags().execute();
                                    }
                                }
        );

        listViewHashTag.setTextFilterEnabled(true);
        // Any focus change on the list, gained or lost, takes focus off the search box and hides
        // the keyboard.
        listViewHashTag.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                editTextSearchTag.clearFocus();
                hideKeyboard(view);
            }
        });

        listViewHashTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes searchHashTagArrayList, which matches the displayed rows even
                // after filtering because publishResults rebuilds that list.
                String hashTagId = searchHashTagArrayList.get(i).getSearch_hashid();
                String hashTagName = searchHashTagArrayList.get(i).getSearch_tagname();
                String searchId_other = searchHashTagArrayList.get(i).getOther_SearchId();
                String other_userId = searchHashTagArrayList.get(i).getSearch_userid();
                String other_deviceId = searchHashTagArrayList.get(i).getDevice_id();
                String other_userLat = searchHashTagArrayList.get(i).getUserlat();
                String other_userLon = searchHashTagArrayList.get(i).getUserlon();
                String partnerFb_id = searchHashTagArrayList.get(i).getFacebook_id();
                // Search results always carry "1"; top-list rows carry the server's toBeShown
                // value.
                String isSearchable = searchHashTagArrayList.get(i).getTrueSearch();
                Log.e("Searchable : ", isSearchable);

                final Bundle bundle = new Bundle();
                bundle.putString("hashTagId", hashTagId);
                bundle.putString("searchId_other", searchId_other);
                bundle.putString("other_userId", other_userId);
                bundle.putString("searchTagName", hashTagName);
                bundle.putString("other_userLat", other_userLat);
                bundle.putString("other_userLon", other_userLon);
                // Hands the current mode to the chat task under the key pendingIntent.
                bundle.putString("pendingIntent", chec_val);

                if (!isOnline(getApplicationContext())) {
                    Toast.makeText(HomeActivity.this, "No Internet Connection...!!", Toast.LENGTH_LONG).show();
                } else {
                    // Search mode: the tapped row is a matched user, so the chat task gets both
                    // search ids and the partner's user, device and Facebook ids.
                    if (chec_val.equals("1")) {
                        String self_deviceId = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).getString("self_deviceId", "");
                        if (isSearchable.equals("1")) {
                            new InitializeChat_AsyncTask(HomeActivity.this, hashTagId, mySearchId, other_SearchId,
                                    my_userId, user_name, other_userId, self_deviceId, other_deviceId, bundle,
                                    my_fb_id, partnerFb_id).execute();
                        } else {
                            Toast.makeText(HomeActivity.this, "Unable to Initialize chat.\nAs no other user has searched this TAG other than you.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Top-list mode: the row holds only tag fields, so the task gets this
                        // user's own coordinates, address text and the tag name instead of a
                        // partner's ids; current_location again reflects an earlier geocode.
                        GetCurrentLocation();
                        String self_deviceId = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).getString("self_deviceId", "");
                        if (isSearchable.equals("1")) {
                            new InitializeTopHashChat_AsyncTask(HomeActivity.this, hashTagId,
                                    String.valueOf(curLatitude), String.valueOf(curLongitude), my_userId, user_name, current_location,
                                    hashTagName, bundle, my_fb_id, self_deviceId).execute();
                        } else {
                            Toast.makeText(HomeActivity.this, "Unable to Initialize chat.\nAs no other user has searched this TAG other than you.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (!isOnline(getApplicationContext())) {
            Toast.makeText(HomeActivity.this, "No Internet Connection...!!", Toast.LENGTH_LONG).show();
        } else {
            text_noHashTag.setVisibility(View.GONE);
            button_loadTopHashTag.setVisibility(View.GONE);
            new GetTopHashTags().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chat-start broadcasts reach this screen only between onResume and onStop, where the
        // receiver is unregistered. A resume without a stop first drops the earlier registration.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("new_chatInitialization"));
        // Each resume also reloads the top list, which sets the mode back to "0" when it arrives.
        editTextSearchTag.clearFocus();
        if (!isOnline(getApplicationContext())) {
            Toast.makeText(HomeActivity.this, "No Internet Connection...!!", Toast.LENGTH_LONG).show();
        } else {
            text_noHashTag.setVisibility(View.GONE);
            button_loadTopHashTag.setVisibility(View.GONE);
            new GetTopHashTags().execute();
        }
    }

    /**
     * Handles chat-start broadcasts sent through LocalBroadcastManager with the action
     * new_chatInitialization. If the user accepts, the whole extras bundle becomes the chat
     * screen's extras.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Broadcast_Home: " , intent.toString());
            Log.d("Broadcast_Home_extra: " , intent.getExtras().toString());
            String broadTagName  = intent.getStringExtra("tag_name");
            String broadSenderUserName  = intent.getStringExtra("other_user_name");

            // tag_name and other_user_name only fill the dialog text; everything else stays in the
            // extras.
            showDialog(broadTagName, intent.getExtras(), broadSenderUserName);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Because of this finish, the instance never comes back from the background: leaving the
     * screen ends it, and returning runs onCreate again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        finish();
    }

    /**
     * Non-cancelable, so back or an outside tap cannot dismiss it. Both buttons cancel the chat
     * notification before acting.
     */
    private void showDialog(String tagValue, final Bundle initBundle, String otherSenderUserName) throws Resources.NotFoundException {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);
        alertDialog.setTitle("Magnet");
        alertDialog.setMessage("A new chat partner '" + otherSenderUserName + "' with #" + tagValue
                + " - has initiated chat with you.\n" + "Do you want to chat with new user...?")
                .setIcon(getResources().getDrawable(R.drawable.magnet_semi))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearNotificationsAtTop();

                        // Stores the chat id from the other_ChatId extra before opening the chat
                        // screen, which receives the same extras.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("Chat_Id", initBundle.getString("other_ChatId")).apply();
                        Intent in = new Intent(getApplicationContext(), GetUser_Chat_Activity.class);
                        in.putExtras(initBundle);
                        startActivity(in);
                        // This screen closes once the chat screen starts.
                        finish();
                        dialog.dismiss();
                    }
                }).setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                clearNotificationsAtTop();

                dialog.dismiss();
            }
        }).show();
    }

    private void clearNotificationsAtTop() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        new Notification.Builder(this)
                .setSmallIcon(R.drawable.magnet_semi);

        // Cancels the chat notification, which MyFirebaseMessagingService posts with
        // NOTIFICATION_ID and no tag.
        mNotificationManager.cancel(MyFirebaseMessagingService.NOTIFICATION_ID);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Only these two suspension causes produce a toast; any other cause is ignored.
        if (i == CAUSE_SERVICE_DISCONNECTED) {
            Toast.makeText(this, "Disconnected. Please re-connect.", Toast.LENGTH_SHORT).show();
        } else if (i == CAUSE_NETWORK_LOST) {
            Toast.makeText(this, "Network lost. Please re-connect.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fixes requested in startLocationUpdates arrive here and are dropped; GetCurrentLocation
     * reads the position on demand through getLastLocation instead.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Needs mGoogleApiClient connected. On a non-null fix it updates curLatitude and curLongitude
     * immediately and starts a reverse geocode that sets current_location later.
     */
    protected void GetCurrentLocation() {
        Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        // Note that this can be NULL if last location isn't already known.
        if (mCurrentLocation != null) {
            Log.d("DEBUG", "current location: " + mCurrentLocation.toString());
            // Print current location if not null
            LatLng current_latlong = new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            curLatitude = current_latlong.latitude;
            curLongitude = current_latlong.longitude;

            Log.d("current_location:", String.valueOf(curLatitude) + "\n" + String.valueOf(curLongitude));
            // Geocoding runs in a background task because Geocoder can block on network I/O.
            new GetLocationAsync(curLatitude, curLongitude).execute();
        }
    }

    // Trigger new location updates at interval
    protected void startLocationUpdates() {
        // Any exception here is only logged, and then no updates are requested.
        try {
            // Create the location request to start receiving updates
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(UPDATE_INTERVAL)
                    .setFastestInterval(FASTEST_INTERVAL);

            // This activity is the listener, so fixes go to onLocationChanged.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, HomeActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The request built here (30 s interval, 5 s fastest) only describes the settings needed for
     * the check; it does not start any updates.
     */
    public void locationChecker(GoogleApiClient mGoogleApiClientService, final Activity activity) {
        LocationRequest mLocationRequestService = LocationRequest.create();
        mLocationRequestService.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestService.setInterval(30 * 1000);
        mLocationRequestService.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestService);

        // Always offer the dialog to turn location on
        builder.setAlwaysShow(true);

        // The check returns a pending result, and its callback runs later once Play services has
        // an answer.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClientService, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    // The system dialog's outcome comes back to the activity with request code
                    // 1000; a failure to launch it is ignored.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            }
        });

    }

    /**
     * Reverse-geocodes one coordinate pair off the main thread and then, on the main thread,
     * writes a one-line address into current_location.
     */
    private class GetLocationAsync extends AsyncTask<String, String, String> {
        double x, y;
        StringBuilder str;

        public GetLocationAsync(double latitude, double longitude) {
            try {
                x = latitude;
                y = longitude;

            } catch (Exception e) {
                Log.e("getlocationmethod", e.getMessage(), e);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The English locale fixes the language of the returned address text.
                geocoder = new Geocoder(HomeActivity.this.getApplicationContext(),
                        Locale.ENGLISH);
                // Asks for at most one address for (x, y); the list is kept in the activity field
                // and read again in onPostExecute.
                addresses = geocoder.getFromLocation(x, y, 1);
                str = new StringBuilder();
                if (geocoder.isPresent()) {
                    Address returnAddress = addresses.get(0);

                    String localityString = returnAddress.getLocality();
                    String city = returnAddress.getCountryName();
                    String region_code = returnAddress.getCountryCode();
                    String zipcode = returnAddress.getPostalCode();

                    str.append("" + localityString);
                    str.append("" + city + "" + region_code);
                    str.append("" + zipcode);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Always returns null; the address reaches onPostExecute through the addresses field
            // instead.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            try {

                // Joins the first two address lines with no separator and adds a trailing space;
                // for example, lines A and B give "AB ", and a single line A gives "A ". If no
                // address came back, the exception is logged and current_location keeps its
                // previous value.
                current_location = addresses.get(0).getAddressLine(0)
                        + (addresses.get(0).getMaxAddressLineIndex() > 0 ? addresses.get(0).getAddressLine(1) : "")
                        + " ";

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes any view in the window whose keyboard should close; its window token identifies that
     * window, and 0 passes no flags.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Internet availability check...
    private boolean isOnline(Context mContext) {
        // A network that is still connecting counts as online; with no active network the result
        // is false.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    // Method to make any bitmap circler...
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts fully transparent, so everything outside the oval stays clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled here, so callers must not draw it afterwards.
        bitmap.recycle();

        return output;
    }

    // During fetching Matching hash...
    public class GetSearchHashTag extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Swaps the content for the finding layout while the request runs; onPostExecute swaps
            // them back.
            linearLayout_content.setVisibility(View.GONE);
            layout_finding.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // execute runs AsyncTasks one after another on the default serial executor, so this
            // reset of the static fields cannot interleave with a running GetTopHashTags.
            inputStream = null;
            jsonData = "";
            jObj = null;
            // Posts the form UTF-8 URL-encoded with the Apache HTTP client bundled with Android.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Urls.urlUserHashSearch.trim());
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("tagname", params[0]));
                nameValuePairs.add(new BasicNameValuePair("user_id", params[1]));
                nameValuePairs.add(new BasicNameValuePair("user_lat", params[2]));
                nameValuePairs.add(new BasicNameValuePair("user_lon", params[3]));
                nameValuePairs.add(new BasicNameValuePair("user_loc", params[4]));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                Log.e("Sent_DataSearch:",
                        "\n" + params[0] + "\n" + params[1] + "\n" + params[2] + "\n" + params[3] + "\n" + params[4]);
                // Network or protocol failures are logged and leave inputStream null.
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Decodes the body as ISO-8859-1 through an 8-character buffer, appending a
                // newline after each line. A null stream throws here and is logged, so the parse
                // below fails and jObj stays null.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                inputStream.close();
                jsonData = sb.toString();
            } catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }

            try {
                jObj = new JSONObject(jsonData);
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }

            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jobj) {

            super.onPostExecute(jobj);
            try {

                layout_finding.setVisibility(View.GONE);
                linearLayout_content.setVisibility(View.VISIBLE);
                // Pull-to-refresh is switched off while a search result is shown; GetTopHashTags
                // turns it back on after a successful load.
                swipeRefreshLayout.setEnabled(false);
                System.out.println("Result_HashSearch=>" + jobj);

                // Null means the request, read or parse failed, and only a toast follows.
                if (jobj == null) {
                    Toast.makeText(HomeActivity.this, "Error in retrieving Data. \nPlease try again.", Toast.LENGTH_SHORT).show();
                } else {

                    // Expected shape: hashSearch holds is_error, message, search_id_mine and
                    // search_result; a missing key throws a JSONException, which the catch below
                    // logs.
                    JSONObject jsonValues = jobj.getJSONObject("hashSearch");

                    System.out.println("Result_HashSearch_OBJ=>" + jsonValues.toString());
                    searchHashTagArrayList.clear();
                    // is_error "1" means no match: the server's message is toasted, and the
                    // empty-state text and the top-list button appear.
                    if (jsonValues.getString("is_error").equals("1")) {
                        String message = jsonValues.getString("message");
                        Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                        text_noHashTag.setText("No Hash-Tag found.");
                        text_noHashTag.setVisibility(View.VISIBLE);
                        button_loadTopHashTag.setVisibility(View.VISIBLE);
                        relativeLayout_FindMatchHome.setVisibility(View.GONE);
                    } else {
                        // INVISIBLE, unlike GONE, keeps these views' space in the layout.
                        text_noHashTag.setVisibility(View.INVISIBLE);
                        button_loadTopHashTag.setVisibility(View.INVISIBLE);
                        relativeLayout_FindMatchHome.setVisibility(View.VISIBLE);
                        // mySearchId is this user's own search record and other_SearchId is the
                        // matched user's; onItemClick passes both to InitializeChat_AsyncTask.
                        mySearchId = jsonValues.getString("search_id_mine");
                        JSONObject jsonData = jsonValues.getJSONObject("search_result");
                        System.out.println("Result_HashSearch_Data=>" + jsonData.toString());
                        other_SearchId = jsonData.getString("searchid");
                        search_hashid = jsonData.getString("hashid");
                        search_userid = jsonData.getString("userid");
                        userloc = jsonData.getString("userloc");
                        userlat = jsonData.getString("userlat");
                        userlon = jsonData.getString("userlon");
                        search_createdate = jsonData.getString("createdate");
                        search_tagname = jsonData.getString("tagname");
                        search_numsearch = jsonData.getString("numsearch");
                        search_createdby = jsonData.getString("createdby");
                        facebook_id = jsonData.getString("facebook_id");
                        fname = jsonData.getString("fname");
                        lname = jsonData.getString("lname");
                        email = jsonData.getString("email");
                        d_o_b = jsonData.getString("d_o_b");
                        age = jsonData.getString("age");
                        image = jsonData.getString("image");
                        facebook_image = jsonData.getString("facebook_image");
                        gender = jsonData.getString("gender");
                        mobile = jsonData.getString("mobile");
                        device_id = jsonData.getString("device_id");
                        address = jsonData.getString("address");
                        city = jsonData.getString("city");
                        state = jsonData.getString("state");
                        status = jsonData.getString("status");
                        distance = jsonData.getString("distance");

                        Log.d("search_Hash_Values:", "\n" + mySearchId + "\n" + other_SearchId + "\n"
                                + search_hashid + "\n" + search_userid + "\n" + userloc + "\n" + userlat + "\n"
                                + userlon + "\n" + search_createdate + "\n" + search_tagname + "\n" + search_numsearch + "\n"
                                + search_createdby + "\n" + facebook_id + "\n" + fname + "\n" + lname + "\n"
                                + email + "\n" + d_o_b + "\n" + age + "\n" + image + "\n" + facebook_image + "\n"
                                + gender + "\n" + mobile + "\n" + device_id + "\n" + address + "\n" + city + "\n"
                                + state + "\n" + status + "\n" + distance);

                        // Builds the only row. Serial "1." labels it, and trueSearch "1" lets it
                        // pass the filter and start a chat when tapped.
                        SearchTopHashTagList_SetterGetter mSearchTopHashTagList_SetterGetter = new SearchTopHashTagList_SetterGetter();
                        mSearchTopHashTagList_SetterGetter.setSerialNo("1.");
                        mSearchTopHashTagList_SetterGetter.setOther_SearchId(other_SearchId);
                        mSearchTopHashTagList_SetterGetter.setSearch_hashid(search_hashid);
                        mSearchTopHashTagList_SetterGetter.setSearch_userid(search_userid);
                        mSearchTopHashTagList_SetterGetter.setUserloc(userloc);
                        mSearchTopHashTagList_SetterGetter.setUserlat(userlat);
                        mSearchTopHashTagList_SetterGetter.setUserlon(userlon);
                        mSearchTopHashTagList_SetterGetter.setSearch_createdate(search_createdate);
                        mSearchTopHashTagList_SetterGetter.setSearch_tagname(search_tagname);
                        mSearchTopHashTagList_SetterGetter.setSearch_numsearch(search_numsearch);
                        mSearchTopHashTagList_SetterGetter.setSearch_createdby(search_createdby);
                        mSearchTopHashTagList_SetterGetter.setFacebook_id(facebook_id);
                        mSearchTopHashTagList_SetterGetter.setFname(fname);
                        mSearchTopHashTagList_SetterGetter.setLname(lname);
                        mSearchTopHashTagList_SetterGetter.setEmail(email);
                        mSearchTopHashTagList_SetterGetter.setD_o_b(d_o_b);
                        mSearchTopHashTagList_SetterGetter.setAge(age);
                        mSearchTopHashTagList_SetterGetter.setImage(image);
                        mSearchTopHashTagList_SetterGetter.setFacebook_image(facebook_image);
                        mSearchTopHashTagList_SetterGetter.setGender(gender);
                        mSearchTopHashTagList_SetterGetter.setMobile(mobile);
                        mSearchTopHashTagList_SetterGetter.setDevice_id(device_id);
                        mSearchTopHashTagList_SetterGetter.setAddress(address);
                        mSearchTopHashTagList_SetterGetter.setCity(city);
                        mSearchTopHashTagList_SetterGetter.setState(state);
                        mSearchTopHashTagList_SetterGetter.setStatus(status);
                        mSearchTopHashTagList_SetterGetter.setDistance(distance);
                        mSearchTopHashTagList_SetterGetter.setTrueSearch("1");

                        searchHashTagArrayList.add(mSearchTopHashTagList_SetterGetter);
                        // The new adapter snapshots the one-row list as its filter's original
                        // rows.
                        dataAdapter = new TopHashTagAdapter(HomeActivity.this, R.layout.top_hash_list_items, searchHashTagArrayList);

                    }
                }
            } catch (NullPointerException | JSONException e) {
                e.printStackTrace();
            }
            // Runs after failures too, so the list shows whatever rows the current adapter holds.
            listViewHashTag.setAdapter(dataAdapter);
            listViewHashTag.setTextFilterEnabled(true);
            listViewHashTag.setDivider(null);
        }
    }

    // Custom adapter (With Filter)
    public class TopHashTagAdapter extends ArrayAdapter<SearchTopHashTagList_SetterGetter> {
        private TextView text_serialNo;
        private TextView text_HashTagName;
        /**
         * Rows that getView draws; publishResults replaces this list.
         */
        private ArrayList<SearchTopHashTagList_SetterGetter> filteredTopHashTagList = new ArrayList<>();
        /**
         * Never changed after construction, so an empty query can always bring back every row.
         */
        private ArrayList<SearchTopHashTagList_SetterGetter> origialTopHashTagList;

        private HashTagFilter filter;

        public TopHashTagAdapter(Context context, int textViewResourceId,
                                 ArrayList<SearchTopHashTagList_SetterGetter> fliteredTopHashTagList) {
            super(context, textViewResourceId, fliteredTopHashTagList);
            // Copies the rows rather than keeping the list, because clear() in publishResults
            // empties the list passed in.
            this.filteredTopHashTagList.addAll(fliteredTopHashTagList);
            this.origialTopHashTagList = new ArrayList<>();
            this.origialTopHashTagList.addAll(fliteredTopHashTagList);
        }

        @Override
        public Filter getFilter() {
            // One filter per adapter, created on first use.
            if (filter == null) {
                filter = new HashTagFilter();
            }
            return filter;
        }

        /**
         * Filter runs performFiltering on a worker thread and publishResults on the main thread;
         * the worker side reads only the unchanging original list.
         */
        private class HashTagFilter extends Filter {
            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the tag name, and only rows
                // with trueSearch "1" qualify. For example, "FOO" becomes "foo" and matches the
                // tag "Food" when that row's trueSearch is "1".
                constraint = constraint.toString().toLowerCase();
                Filter.FilterResults result = new Filter.FilterResults();

                // An empty query returns every original row, including rows whose trueSearch is
                // not "1".
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<SearchTopHashTagList_SetterGetter> filteredItems = new ArrayList<SearchTopHashTagList_SetterGetter>();

                    for (int i = 0, l = origialTopHashTagList.size(); i < l; i++) {
                        SearchTopHashTagList_SetterGetter filteredTopHashTag = origialTopHashTagList.get(i);

                        String isSearch = filteredTopHashTag.getTrueSearch();
                        Log.e("Is_Search = " , isSearch);
                        if (filteredTopHashTag.getSearch_tagname().toLowerCase().contains(constraint) && isSearch.equals("1"))
                            filteredItems.add(filteredTopHashTag);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        result.values = origialTopHashTagList;
                        result.count = origialTopHashTagList.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // The result list becomes the drawn rows; clear and add below then rebuild the
                // backing list to match, so getCount and getView agree.
                filteredTopHashTagList = (ArrayList<SearchTopHashTagList_SetterGetter>) results.values;
                notifyDataSetChanged();
                clear();

                // Exactly one match shows the find-match section, none shows the empty-state text,
                // and two or more hide both.
                if (filteredTopHashTagList.size() == 1) {
                    text_noHashTag.setVisibility(View.GONE);
                    relativeLayout_FindMatchHome.setVisibility(View.VISIBLE);
                } else if (filteredTopHashTagList.size() == 0) {
                    relativeLayout_FindMatchHome.setVisibility(View.GONE);
                    text_noHashTag.setText("No Hash-Tag found.\nClick 'Search icon' to find more.");
                    text_noHashTag.setVisibility(View.VISIBLE);
                } else {
                    relativeLayout_FindMatchHome.setVisibility(View.GONE);
                    text_noHashTag.setVisibility(View.GONE);
                }

                for (int i = 0, l = filteredTopHashTagList.size(); i < l; i++)
                    add(filteredTopHashTagList.get(i));
                notifyDataSetInvalidated();
            }
        }

        /**
         * Inflates a fresh row on each call without reusing convertView. The serial comes from the
         * row data, so a filtered row keeps its original number; for example, the third tag still
         * shows "3".
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final SearchTopHashTagList_SetterGetter topHashListSetterGetter = filteredTopHashTagList.get(position);
            final View rootView = getLayoutInflater().inflate(R.layout.top_hash_list_items, parent, false);
            text_serialNo = (TextView) rootView.findViewById(R.id.text_serialNo);
            text_HashTagName = (TextView) rootView.findViewById(R.id.text_HashTagName);

            text_serialNo.setText(topHashListSetterGetter.getSerialNo());
            text_HashTagName.setText("# " + topHashListSetterGetter.getSearch_tagname());

            return rootView;
        }
    }

    /**
     * Loads the ranked tag list for the stored user and switches the screen to top-list mode. It
     * runs from the first post in onCreate, from onResume, from pull-to-refresh and from the load
     * button.
     */
    public class GetTopHashTags extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            inputStream = null;
            jsonData = "";
            jObj = null;
            HttpClient httpclient = new DefaultHttpClient();
            // Sends only user_id, read from the activity field when the task runs.
            HttpPost httppost = new HttpPost(Urls.urlTopHashList.trim());
            System.out.println("Complete_Url = " + Urls.urlTopHashList.trim());
            try {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                nameValuePairs.add(new BasicNameValuePair("user_id", my_userId));

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                Log.e("Sent_LoadTopHashes:",
                        "\n" + my_userId);
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity httpEntity = httpResponse.getEntity();
                inputStream = httpEntity.getContent();

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reads and parses the body the same way as GetSearchHashTag, so any failure ends with
            // a null result.
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                inputStream.close();
                jsonData = sb.toString();
            } catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }

            try {
                jObj = new JSONObject(jsonData);
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }

            return jObj;
        }

        @Override
        protected void onPostExecute(JSONObject jobj) {

            super.onPostExecute(jobj);
            try {

                System.out.println("Result_TopHashTag=>" + jobj);

                // Null means the request, read or parse failed; the toast is the only feedback.
                if (jobj == null) {
                    Toast.makeText(HomeActivity.this, "No Data found.", Toast.LENGTH_SHORT).show();
                } else {

                    // Expected shape: a hashtags array whose items hold hashid, tagname,
                    // numsearch, createdby, createdate and toBeShown. A missing key stops the loop
                    // through the catch below.
                    JSONArray jsonValues = jobj.getJSONArray("hashtags");
                    searchHashTagArrayList.clear();
                    text_noHashTag.setVisibility(View.GONE);
                    button_loadTopHashTag.setBackgroundResource(R.drawable.shape_header_color);
                    button_loadTopHashTag.setVisibility(View.GONE);
                    // Re-enables pull-to-refresh, which a shown search result had turned off.
                    swipeRefreshLayout.setEnabled(true);
                    for (int i = 0; i < jsonValues.length(); i++) {

                        JSONObject jsonData = jsonValues.getJSONObject(i);
                        search_hashid = jsonData.getString("hashid");
                        search_tagname = jsonData.getString("tagname");
                        search_numsearch = jsonData.getString("numsearch");
                        search_createdby = jsonData.getString("createdby");
                        search_createdate = jsonData.getString("createdate");
                        isSearchable = jsonData.getString("toBeShown");

                        Log.d("Top_Hash_List", "\n"
                                + search_hashid + "\n" + search_tagname + "\n" + search_numsearch + "\n"
                                + search_createdby + "\n" + search_createdate + "\n" + isSearchable);

                        SearchTopHashTagList_SetterGetter mSearchTopHashTagList_SetterGetter = new SearchTopHashTagList_SetterGetter();
                        // Serials count from 1, so the item at index 2 gets "3".
                        mSearchTopHashTagList_SetterGetter.setSerialNo(String.valueOf(i + 1));
                        mSearchTopHashTagList_SetterGetter.setSearch_hashid(search_hashid);
                        mSearchTopHashTagList_SetterGetter.setSearch_userid(search_userid);
                        mSearchTopHashTagList_SetterGetter.setSearch_createdate(search_createdate);
                        mSearchTopHashTagList_SetterGetter.setSearch_tagname(search_tagname);
                        mSearchTopHashTagList_SetterGetter.setSearch_numsearch(search_numsearch);
                        mSearchTopHashTagList_SetterGetter.setSearch_createdby(search_createdby);
                        // toBeShown becomes trueSearch, which decides both whether the row passes
                        // the filter and whether a tap can start a chat.
                        mSearchTopHashTagList_SetterGetter.setTrueSearch(isSearchable);

                        searchHashTagArrayList.add(mSearchTopHashTagList_SetterGetter);
                        // Rebuilt on each iteration; the adapter made for the last item snapshots
                        // every row. With an empty array no new adapter is made.
                        dataAdapter = new TopHashTagAdapter(HomeActivity.this, R.layout.top_hash_list_items, searchHashTagArrayList);
                    }
                }
                // Stops the spinner started by the initial post or by a pull-to-refresh.
                swipeRefreshLayout.setRefreshing(false);
                dataAdapter.notifyDataSetChanged();
            } catch (NullPointerException | JSONException e) {
                e.printStackTrace();
            }
            // Runs even when loading failed, so taps from here on take the top-list chat path.
            chec_val = "0";
            listViewHashTag.setAdapter(dataAdapter);
            listViewHashTag.setDivider(null);
        }
    }
}
