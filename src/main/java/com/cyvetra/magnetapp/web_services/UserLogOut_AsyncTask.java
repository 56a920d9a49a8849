package com.cyvetra.magnetapp.web_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.cyvetra.magnetapp.activity.LoginActivity;
import com.cyvetra.magnetapp.utils.SessionManager;
import com.cyvetra.magnetapp.utils.Urls;

import org.json.JSONObject;

/**
 * Logs the user out on the server, then ends the session, clears the sign-in preferences and
 * brings the start screen back in place of the calling screen.
 */
public class UserLogOut_AsyncTask extends PostForm_AsyncTask {

    public UserLogOut_AsyncTask(Context context, String userId) {
        super(context, Urls.urlUserLogOut, "logoutUser", "user_id", userId);
    }

    @Override
    protected void onSuccess(JSONObject reply) {
        new SessionManager(context).setLogin(false);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("user_id")
                .remove("fb_id")
                .remove("fb_userName")
                .apply();
        context.startActivity(new Intent(context, LoginActivity.class));
        ((Activity) context).finish();
    }
}
