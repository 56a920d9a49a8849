/*
 * Asks the server for a chat partner's location and then either opens the map screen or shows a
 * denial message. onPreExecute shows a progress dialog on the UI thread. doInBackground posts five
 * form fields and parses the body into a JSONObject. onPostExecute closes the dialog and acts on
 * the result. The steps hand data to each other through the fields inputStream, jsonData and jObj,
 * so each instance serves one execution, which AsyncTask itself enforces. The constructor's views
 * and strings are touched only in onPostExecute, back on the UI thread.
 */
package com.cyvetra.magnetapp.web_services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetra.magnetapp.R;
import com.cyvetra.magnetapp.activity.MapActivity;
import com.cyvetra.magnetapp.utils.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPartnerLocation_AsyncTask extends AsyncTask<String, String, JSONObject> {

    private ProgressDialog pDialog;
    private Context context;

    /**
     * Set by the request step and read and closed by the read step; it stays null when the request
     * throws.
     */
    InputStream inputStream = null;
    JSONObject jObj = null;
    /**
     * Keeps its initial value when reading fails, so the parse step then throws and jObj stays
     * null.
     */
    String jsonData = "";

    private String my_userId;
    private String chat_id;
    private String locationPermission;
    private LinearLayout linearLayout_denied;
    private TextView textView_denied;
    private String hashTagName;
    private String other_deviceId;
    /**
     * Set from the response; only the string "0" means a location was returned.
     */
    private String is_error;
    private ImageButton imageButton_map;

    /**
     * Only stores its arguments. loc_perm is sent as chat_permission, and tagName is both sent and
     * used in the denial text.
     */
    public GetPartnerLocation_AsyncTask(Context context, String myUserId, String chat_id, String loc_perm, LinearLayout layout_denied, TextView text_denied, String tagName, String otherDeviceId, ImageButton mapButton) {

        this.context = context;
        this.my_userId = myUserId;
        this.chat_id = chat_id;
        this.locationPermission = loc_perm;
        this.linearLayout_denied = layout_denied;
        this.textView_denied = text_denied;
        this.hashTagName = tagName;
        this.other_deviceId = otherDeviceId;
        this.imageButton_map = mapButton;

    }

    /**
     * Runs on the UI thread before the request. The dialog can be cancelled by the user, but no
     * cancel listener is set, so dismissing it leaves the request running.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {

        HttpClient httpclient = new DefaultHttpClient();

        // The endpoint string is trimmed, so whitespace around the configured address is dropped.
        HttpPost httppost = new HttpPost(Urls.urlGetChatPartnerLocation.trim());
        try {
            // The capacity hint of 1 only sizes the list at first; the list grows to hold the five
            // pairs.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

            nameValuePairs.add(new BasicNameValuePair("user_id", my_userId));
            nameValuePairs.add(new BasicNameValuePair("chat_id", chat_id));
            nameValuePairs.add(new BasicNameValuePair("chat_permission", locationPermission));
            nameValuePairs.add(new BasicNameValuePair("partner_device_id", other_deviceId));
            nameValuePairs.add(new BasicNameValuePair("tag_name", hashTagName));

            // The pairs are form-encoded as UTF-8 into the request body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            Log.e("Sent_PartnerLocation:", "\n" + my_userId + "\n" + chat_id + "\n" + locationPermission + "\n" + other_deviceId + "\n" + hashTagName);
            // Blocks this background thread until the server answers. Protocol and I/O failures
            // are printed, and execution goes on to the read step with inputStream still null.
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The body is decoded as ISO-8859-1, not the UTF-8 used for the request, through an
            // 8-char buffer. A null inputStream makes this constructor throw, and the broad catch
            // below logs it.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Each line gets a newline again; JSON parsing ignores this whitespace.
                sb.append(line + "\n");
            }
            inputStream.close();

            jsonData = sb.toString();

        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }

        // try parse the string to a JSON object
        try {
            // Parse errors are only logged; jObj then stays null, as after a failed request.
            jObj = new JSONObject(jsonData);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        // Null when the request, the read or the parse failed; otherwise the parsed top-level
        // object.
        return jObj;

    }

    protected void onPostExecute(JSONObject jobj) {
        super.onPostExecute(jobj);

        try {
            // The dialog closes before any parsing, so it goes away even when the result is
            // unusable.
            pDialog.cancel();

            // A null result throws here, so a failed request ends in the NullPointerException
            // handler with nothing shown to the user.
            System.out.println("Result_Partner_Location=>" + jobj.toString());

            if (jobj != null) {

                // Expected reply: {"chatPartnerLocation":{"is_error":...,"location":{...} or
                // "error_msg":...}}. A missing key throws JSONException and stops the handling.
                JSONObject jsonValues = jobj.getJSONObject("chatPartnerLocation");

                is_error = jsonValues.getString("is_error");

                // The map button gets the map drawable whatever is_error turns out to be.
                imageButton_map.setBackground(context.getResources().getDrawable(R.drawable.map));

                if (is_error.equals("0"))
                {
                    // This local variable hides the jsonData field inside this branch.
                    JSONObject jsonData = jsonValues.getJSONObject("location");
                    Log.d("Result_Partner_Loc:", jsonData.toString());

                    // All four values are read as strings. If any key is absent, the JSONException
                    // skips opening the map.
                    String otherUserId = jsonData.getString("userid");
                    String otherUserLocation = jsonData.getString("userloc");
                    String otherUserLat = jsonData.getString("userlat");
                    String otherUserLon = jsonData.getString("userlon");

                    Log.e("Result_Loc_Detail:", "\n" + otherUserId + "\n" + otherUserLocation + "\n" + otherUserLat + "\n" + otherUserLon);

                    // MapActivity receives the latitude, longitude and place name as string
                    // extras; the partner's user id is only logged.
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("otherUserLat", otherUserLat);
                    intent.putExtra("otherUserLon", otherUserLon);
                    intent.putExtra("otherUserLocation", otherUserLocation);
                    context.startActivity(intent);
                }
                else {
                    String message = jsonValues.getString("error_msg");
                    // Shows the error text the server sent.
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                    // Reveals the denial panel. For a hashTagName of coffee, the text reads
                    // "...chat partner '#coffee' activates...".
                    linearLayout_denied.setVisibility(View.VISIBLE);
                    textView_denied.setText("You have activated your location. If your chat partner '#" + hashTagName + "' activates his/her location too, you will be able to see his/her location.");
                }
            }
        } catch (NullPointerException e) {

            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
