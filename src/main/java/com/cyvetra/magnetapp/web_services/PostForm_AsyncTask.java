/*
 * Subclasses pass a URL, a reply key and form fields to the constructor, then call execute(). The
 * dialog opens on the UI thread, the POST and parse run in the background, and the result comes
 * back to the UI thread for dispatch. A network or parse failure becomes null, and null falls
 * through to the same generic toast as a malformed reply.
 */
package com.cyvetra.magnetapp.web_services;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a UTF-8 form to one of the Urls behind a progress dialog and reads the JSON reply, the way
 * the other tasks here do. The reply is {replyName: {"is_error", ...}}: "0" goes to onSuccess, any
 * other value shows the server's message, and no reply shows a toast.
 */
public abstract class PostForm_AsyncTask extends AsyncTask<String, String, JSONObject> {

    protected Context context;
    private String url;
    private String replyName;
    /**
     * Built once in the constructor and read by doInBackground; AsyncTask lets each instance
     * execute only once.
     */
    private List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    private ProgressDialog pDialog;

    /**
     * fields holds the form's names and values in turn: name, value, name, value...
     */
    PostForm_AsyncTask(Context context, String url, String replyName, String... fields) {
        this.context = context;
        this.url = url;
        this.replyName = replyName;
        // fields must have an even length: with an odd one, fields[i + 1] throws
        // ArrayIndexOutOfBoundsException for the last name. Example: ("user_id", "7") gives the
        // single pair user_id=7.
        for (int i = 0; i < fields.length; i += 2) {
            nameValuePairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
        }
    }

    protected abstract void onSuccess(JSONObject reply) throws JSONException;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setIndeterminate(false);
        // Cancelable lets the user dismiss the dialog, but the request keeps running and
        // onPostExecute still calls dismiss.
        pDialog.setCancelable(true);
        pDialog.show();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpClient httpclient = new DefaultHttpClient();
        // trim() drops stray spaces around the configured URL before it is parsed.
        HttpPost httppost = new HttpPost(url.trim());
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            Log.e("Sent_" + replyName + ":", nameValuePairs.toString());
            HttpResponse httpResponse = httpclient.execute(httppost);
            InputStream inputStream = httpResponse.getEntity().getContent();
            // The reply is decoded as ISO-8859-1 through an 8-character buffer, while the form is
            // sent as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();
            // The newline added after each line is whitespace to the JSON parser, so it does not
            // change the result.
            return new JSONObject(sb.toString());
        } catch (Exception e) {
            // Catching Exception turns any network, HTTP or JSON error into a null result, which
            // onPostExecute handles.
            Log.e("PostForm", "No reply from " + url + ": " + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject jobj) {
        super.onPostExecute(jobj);
        pDialog.dismiss();
        System.out.println("Result_" + replyName + "=>" + jobj);
        try {
            // A null jobj throws NullPointerException here, and a reply without replyName or
            // is_error throws JSONException; both land in the catch. Example:
            // {"loginUser":{"is_error":"0","user_id":"5"}} with replyName loginUser calls
            // onSuccess with the inner object.
            JSONObject jsonValues = jobj.getJSONObject(replyName);
            if (jsonValues.getString("is_error").equals("0")) {
                onSuccess(jsonValues);
            } else {
                // onSuccess is skipped; the server's own message is shown when present, otherwise
                // the generic text.
                Toast.makeText(context, jsonValues.optString("message", "Error in retrieving Data. \nPlease try again."), Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error in retrieving Data. \nPlease try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
