package com.cyvetra.magnetapp.web_services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.cyvetra.magnetapp.activity.HomeActivity;
import com.cyvetra.magnetapp.utils.Urls;

import org.json.JSONObject;

/**
 * Closes the open chat on the server, so that no more messages reach it. Then the stored Chat_Id
 * is cleared and HomeActivity opens in place of the chat screen.
 */
public class CloseCurrentSession_AsyncTask extends PostForm_AsyncTask {

    public CloseCurrentSession_AsyncTask(Context context, String myUserId, String chatId, String otherDeviceId, String userName) {
        super(context, Urls.urlCloseCurrentChatWindow, "closeCurrentChatWindow",
                "user_id", myUserId, "chat_id", chatId, "partner_device_id", otherDeviceId, "user_name", userName);
    }

    @Override
    protected void onSuccess(JSONObject reply) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Chat_Id", "").apply();
        context.startActivity(new Intent(context, HomeActivity.class));
        ((Activity) context).finish();
    }
}
