/*
 * Asks the server to open a chat between this user and a matched user found by a hashtag search,
 * then moves to the chat screen. onPreExecute shows a progress dialog. doInBackground posts nine
 * form fields and parses the reply into a JSONObject. onPostExecute reads the chat id, stores it
 * and starts GetUser_Chat_Activity. Data passes between the steps through the fields inputStream,
 * jsonData and jObj. On success the caller's Bundle gets the chat details and is forwarded as
 * intent extras, and the calling Activity is finished.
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

public class InitializeChat_AsyncTask extends AsyncTask<String, String, JSONObject> {

    private ProgressDialog pDialog;

    private Context context;
    /**
     * Set by the request step and read and closed by the read step; null if the request threw.
     */
    InputStream inputStream = null;
    JSONObject jObj = null;
    /**
     * Holds the raw body. It keeps its initial value when reading fails, so the parse then throws
     * and jObj stays null.
     */
    String jsonData = "";

    private String hashId;
    private String mySearchId;
    private String my_userId;
    private String other_userId;
    private String otherDeviceId;
    private String myDeviceId;
    private String otherSearchId;
    private String partnerFacebook_id;
    private String my_facebookId;
    private String myUserName;
    /**
     * This is the caller's own Bundle object; onPostExecute adds keys to it in place before
     * forwarding it.
     */
    private Bundle hashTag_Detail;

    private String is_error;
    private String chat_id;

    /**
     * In the argument order, myFb_id comes before othr_Fb_id. The partner's Facebook id is not
     * sent to the server; it only travels on to the chat screen in the Bundle.
     */
    public InitializeChat_AsyncTask(Context context, String hashId, String mySearchId, String otherSearchId, String myUserId, String myUserName, String other_userId, String myDeviceId, String otherDeviceId, Bundle bundle, String myFb_id, String othr_Fb_id) {

        this.context = context;
        this.hashId = hashId;
        this.mySearchId = mySearchId;
        this.otherSearchId = otherSearchId;
        this.my_userId = myUserId;
        this.other_userId = other_userId;
        this.myDeviceId = myDeviceId;
        this.otherDeviceId = otherDeviceId;
        this.hashTag_Detail = bundle;
        this.partnerFacebook_id = othr_Fb_id;
        this.my_facebookId = myFb_id;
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
        HttpPost httppost = new HttpPost(Urls.urlInitializeChat.trim());
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            // Keys ending in 1 or named first carry this user's values, and those ending in 2 or
            // named second carry the partner's. Only this user's Facebook id and name are sent.
            nameValuePairs.add(new BasicNameValuePair("hashid", hashId));
            nameValuePairs.add(new BasicNameValuePair("searchid1", mySearchId));
            nameValuePairs.add(new BasicNameValuePair("searchid2", otherSearchId));
            nameValuePairs.add(new BasicNameValuePair("userid1", my_userId));
            nameValuePairs.add(new BasicNameValuePair("userid2", other_userId));
            nameValuePairs.add(new BasicNameValuePair("first_device_id", myDeviceId));
            nameValuePairs.add(new BasicNameValuePair("second_device_id", otherDeviceId));
            nameValuePairs.add(new BasicNameValuePair("facebook_id", my_facebookId));
            nameValuePairs.add(new BasicNameValuePair("first_user_name", myUserName));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.e("Sent_Search_init_chat:", "\n" + hashId + "\n" + mySearchId + "\n" + otherSearchId + "\n" + my_userId + "\n" + other_userId + "\n" + myDeviceId + "\n" + otherDeviceId + "\n" + my_facebookId + "\n" + myUserName);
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
            System.out.println("Result_InitializeChat=>" + jobj.toString());

            // Expected reply: {"hashSearch":{"is_error":"0","chatid":...}}. A missing key raises
            // JSONException, which is only printed.
            JSONObject jsonValues = jobj.getJSONObject("hashSearch");

            is_error = jsonValues.getString("is_error");

            // Only the string "0" counts as success.
            if (is_error.equals("0"))
            {
                chat_id = jsonValues.getString("chatid");

                Log.e("Chat_Id", chat_id);

                // These keys are added to the caller's Bundle, so they stay on that object after
                // this call.
                hashTag_Detail.putString("Chat_Id",chat_id);
                hashTag_Detail.putString("other_deviceId",otherDeviceId);
                hashTag_Detail.putString("partnerFacebook_id",partnerFacebook_id);

                // Written to the default preferences file, not the file SessionManager uses, under
                // the same Chat_Id key as the extra.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // apply writes to disk asynchronously, but readers of these preferences see the
                // new value at once.
                sharedPref.edit().putString("Chat_Id", chat_id).apply();

                Intent intent = new Intent(context, GetUser_Chat_Activity.class);
                intent.putExtras(hashTag_Detail);
                // The context must be an Activity: it starts the chat screen, and is then cast and
                // finished, which removes it from the back stack.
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
