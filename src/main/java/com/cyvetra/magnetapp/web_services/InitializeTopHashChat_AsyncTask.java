/*
 * Starts a chat from a top hashtag: sends this user's id, position, tag, device and name, and the
 * reply names the chat and the partner. Unlike InitializeChat_AsyncTask, the partner's device id
 * and Facebook id come from the reply rather than from the caller. onPreExecute shows a progress
 * dialog. doInBackground posts nine form fields and parses the reply through the fields
 * inputStream, jsonData and jObj. onPostExecute stores the chat id, adds to the caller's Bundle,
 * starts GetUser_Chat_Activity and finishes the calling Activity.
 */
package com.cyvetra.magnetapp.web_services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.cyvetra.magnetapp.activity.GetUser_Chat_Activity;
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

public class InitializeTopHashChat_AsyncTask extends AsyncTask<String, String, JSONObject> {

    private ProgressDialog pDialog;

    private Context context;

    /**
     * Set by the request step and read and closed by the read step; null if the request threw.
     */
    InputStream inputStream = null;
    JSONObject jObj = null;
    /**
     * Keeps its initial value when reading fails, so the parse then throws and jObj stays null.
     */
    String jsonData = "";

    private String hashId;
    private String myUser_lat;
    private String myUser_lon;
    private String my_userId;
    private String myUser_loc;
    private String myTagName;
    private String my_deviceId;
    /**
     * This field and partnerFacebook_id are filled from the reply in onPostExecute; the
     * constructor leaves them null.
     */
    private String partner_device_id;
    private String partnerFacebook_id;
    private String my_facebookId;
    private String myUserName;
    /**
     * This is the caller's own Bundle object; onPostExecute adds keys to it in place.
     */
    private Bundle hashTag_Detail;

    private String is_error;
    private String chat_id;

    /**
     * The argument order differs from the field order: myUserName comes before user_loc and
     * tagname, and myDeviceId is last. The constructor only stores the values; nothing is sent
     * until doInBackground.
     */
    public InitializeTopHashChat_AsyncTask(Context context, String hashId, String user_lat, String user_lon, String myUserId, String myUserName, String user_loc, String tagname, Bundle bundle, String myFb_id, String myDeviceId) {

        this.context = context;
        this.hashId = hashId;
        this.myUser_lat = user_lat;
        this.myUser_lon = user_lon;
        this.my_userId = myUserId;
        this.myUser_loc = user_loc;
        this.myTagName = tagname;
        this.hashTag_Detail = bundle;
        this.my_facebookId = myFb_id;
        this.my_deviceId = myDeviceId;
        this.myUserName = myUserName;

    }

    /**
     * Runs on the UI thread. The dialog can be cancelled but has no cancel listener, so dismissing
     * it does not stop the request.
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
        HttpPost httppost = new HttpPost(Urls.urlInitializeTopHashesChat.trim());
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // The tag's id goes out under the key tagid and its name under tagname. Latitude,
            // longitude and place name are sent as the strings given.
            nameValuePairs.add(new BasicNameValuePair("tagid", hashId));
            nameValuePairs.add(new BasicNameValuePair("user_id", my_userId));
            nameValuePairs.add(new BasicNameValuePair("user_lat", myUser_lat));
            nameValuePairs.add(new BasicNameValuePair("user_lon", myUser_lon));
            nameValuePairs.add(new BasicNameValuePair("user_loc", myUser_loc));
            nameValuePairs.add(new BasicNameValuePair("tagname", myTagName));
            nameValuePairs.add(new BasicNameValuePair("facebook_id", my_facebookId));
            // This device's id is sent as sender_device_id, and no partner data is sent.
            nameValuePairs.add(new BasicNameValuePair("sender_device_id", my_deviceId));
            nameValuePairs.add(new BasicNameValuePair("first_user_name", myUserName));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.e("Sent_Init_HashChat:", "\n" + hashId + "\n" + my_userId + "\n" + myUser_lat + "\n" + myUser_lon + "\n" + myUser_loc + "\n" + myTagName + "\n" + my_facebookId + "\n" + my_deviceId + "\n" + myUserName);
            // Blocks the background thread. On an exception, inputStream stays null, and the read
            // step below fails and logs.
            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity httpEntity = httpResponse.getEntity();
            inputStream = httpEntity.getContent();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Decoded as ISO-8859-1 even though the request was UTF-8. A null stream throws here
            // and is caught by the broad handler.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream, "iso-8859-1"), 8);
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

        // try parse the string to a JSON object
        try {
            // Parse errors are only logged; jObj then stays null, as after a failed request.
            jObj = new JSONObject(jsonData);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
        }

        // Null after any failure in the request, read or parse.
        return jObj;
    }

    protected void onPostExecute(JSONObject jobj) {
        super.onPostExecute(jobj);

        try {

            // The dialog is dismissed first, so it closes whatever the result.
            pDialog.dismiss();

            // A null result throws here and goes to the NullPointerException handler, so no
            // message is shown.
            System.out.println("Result_Initialize_TopHashChat=>" + jobj.toString());

            // Expected reply:
            // {"hashSearch":{"is_error":"0","chatid":...,"partner_device_id":...,"facebook_id":...}}.
            // Any missing key stops the handling through JSONException.
            JSONObject jsonValues = jobj.getJSONObject("hashSearch");

            is_error = jsonValues.getString("is_error");

            if (is_error.equals("0"))
            {
                chat_id = jsonValues.getString("chatid");
                // The reply's facebook_id is stored as the partner's, while the request's
                // facebook_id carried this user's.
                partner_device_id = jsonValues.getString("partner_device_id");
                partnerFacebook_id = jsonValues.getString("facebook_id");

                Log.e("Chat_Id", chat_id);

                // These are the same three keys that InitializeChat_AsyncTask adds, written into
                // the caller's Bundle in place.
                hashTag_Detail.putString("Chat_Id",chat_id);
                hashTag_Detail.putString("other_deviceId",partner_device_id);
                hashTag_Detail.putString("partnerFacebook_id",partnerFacebook_id);

                // Written to the default preferences file under Chat_Id; apply saves
                // asynchronously, but readers see the value at once.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPref.edit().putString("Chat_Id", chat_id).apply();

                // The context must be an Activity: it starts the chat screen, and is then cast and
                // finished, which removes it from the back stack.
                Intent intent = new Intent(context, GetUser_Chat_Activity.class);
                intent.putExtras(hashTag_Detail);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
            else
            {
                // Any is_error other than "0" gives this fixed message; the server's details are
                // not shown.
                Toast.makeText(context, "Error in establishing chat with current User..!", Toast.LENGTH_SHORT).show();
            }

        } catch (NullPointerException e) {

            // Failures are only printed, and the user sees no message for them.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
