package com.cyvetra.magnetapp.web_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.cyvetra.magnetapp.activity.HomeActivity;
import com.cyvetra.magnetapp.utils.SessionManager;
import com.cyvetra.magnetapp.utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the Facebook account in on the server. The server's user id, with the account's id and
 * name, goes to the default preferences that the other screens read, the session is marked as
 * logged in, and HomeActivity opens in place of the start screen.
 */
public class UserLogin_AsyncTask extends PostForm_AsyncTask {

    private String fb_id;
    private String fb_userName;

    public UserLogin_AsyncTask(Context context, String fbId, String fbUserName, String deviceId) {
        super(context, Urls.urlUserLogin, "loginUser",
                "facebook_id", fbId, "user_name", fbUserName, "device_id", deviceId);
        this.fb_id = fbId;
        this.fb_userName = fbUserName;
    }

    @Override
    protected void onSuccess(JSONObject reply) throws JSONException {
        String user_id = reply.getString("user_id");
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("user_id", user_id)
                .putString("fb_id", fb_id)
                .putString("fb_userName", fb_userName)
                .apply();
        SessionManager mSessionManager = new SessionManager(context);
        mSessionManager.setLogin(true);
        mSessionManager.setUserID(user_id);
        context.startActivity(new Intent(context, HomeActivity.class));
        ((Activity) context).finish();
    }
}
