/*
 * Receives push data messages and routes each by its type field: "2" is a chat message, "1" starts
 * a chat, "3" closes a session, and any other value carries a location. onMessageReceived copies
 * the payload into instance fields and compares its chat id with the stored Chat_Id preference,
 * where an empty value means no chat window is open. Depending on the case it posts a
 * notification, stores or clears the sender's first name under first_name, and rebroadcasts the
 * data through LocalBroadcastManager under actions such as new_message or new_chatCloseSession for
 * open screens to handle. The notification helpers read the message and fcm_type fields set on the
 * way in, so they only work when called from onMessageReceived.
 */
package com.cyvetra.magnetapp.fcm_class;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.cyvetra.magnetapp.R;
import com.cyvetra.magnetapp.activity.GetUser_Chat_Activity;
import com.cyvetra.magnetapp.activity.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Every notification is posted under this single id, so a new one replaces the last instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;
    private PendingIntent contentIntent;
    /**
     * Overwritten by each incoming payload; sendNotification and sendNotificationWithoutContent
     * read message and fcm_type from here rather than from their arguments.
     */
    private String senderDeviceId, senderUserId, message, rec_chatId, tagname, currentChatId, other_userName, partnerFB_id, fcm_type;
    private Bundle chatData_Bundle;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("FCM_Message", remoteMessage.getData().toString());
        // getData() returns the payload as a string map; any key the sender left out comes back
        // null.
        senderDeviceId = remoteMessage.getData().get("sender_device_id");
        senderUserId = remoteMessage.getData().get("sender_id");
        message = remoteMessage.getData().get("message");
        rec_chatId = remoteMessage.getData().get("chat_id");
        tagname = remoteMessage.getData().get("tagname");
        partnerFB_id = remoteMessage.getData().get("facebook_id");
        fcm_type = remoteMessage.getData().get("type");
        Log.e("FCM_Values", "\n" + senderUserId + "\n" + message + "\n" + senderDeviceId + "\n" + rec_chatId + "\n" + tagname + "\n" + partnerFB_id);

        // Unset defaults to an empty string, meaning no chat window is open; otherwise it holds
        // the id of the chat being shown.
        currentChatId = PreferenceManager.getDefaultSharedPreferences(this).getString("Chat_Id", "");
        Log.e("Current_Chat_Id: ", currentChatId);
        chatData_Bundle = new Bundle();
        chatData_Bundle.putString("senderDeviceId", senderDeviceId);
        chatData_Bundle.putString("senderUserId", senderUserId);
        chatData_Bundle.putString("message", message);
        chatData_Bundle.putString("other_ChatId", rec_chatId);
        chatData_Bundle.putString("tagname", tagname);
        chatData_Bundle.putString("partnerFacebook_id", partnerFB_id);
        // The same bundle becomes the extras of the notification's tap intent and of the home
        // broadcast.
        chatData_Bundle.putString("pendingIntent", "2");

        // A payload with no type key leaves fcm_type null, and this call then throws a
        // NullPointerException.
        if (fcm_type.equals("2")) { //Message Push notification
            if (currentChatId.equals("")) {//No chat window
                // The name saved here by an earlier type "1" message, or empty if none has arrived
                // since it was last cleared.
                String other_userName_FirstName = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("first_name", "");
                Log.e("FCM_OnChat_FName: ", other_userName_FirstName);
                sendNotification(message, chatData_Bundle);
                sendMessageToHome(tagname, chatData_Bundle, other_userName_FirstName);
            } else {
                //on chat window
                if (rec_chatId.equals(currentChatId)) { //Same chat window opened
                    //delete the sender user name from first_name
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("first_name", "").apply();
                    System.out.println("FCM_ActiveChat: " + HomeActivity.ACTIVE_CHAT);
                    // With ACTIVE_CHAT at 1 the alert is sound and vibration with no tap action;
                    // otherwise tapping opens the chat; either way the message then goes to the
                    // open window.
                    if (HomeActivity.ACTIVE_CHAT == 1) {
                        sendNotificationWithoutContent();
                    } else {
                        sendNotification(message, chatData_Bundle);
                    }
                    sendMessageToChatWindow(senderDeviceId, senderUserId, message, rec_chatId, tagname, partnerFB_id, fcm_type);

                } else {//Other chat window opened
                    // A different chat is open, so the message is only notified and not broadcast
                    // to that window.
                    sendNotification(message, chatData_Bundle);
                }
            }
        } else if (fcm_type.equals("1")) { // FCM initialization
            // The name is stored only when no chat is open; with a chat open a type "1" message
            // changes nothing.
            if (currentChatId.equals("")) { //if at home screen
                other_userName = remoteMessage.getData().get("other_user_name");
                int lastSpace = other_userName.lastIndexOf(' ');
                // The first name is everything before the last space: "A B C" gives "A B", and a
                // name with no space is kept whole.
                String other_userName_FirstName = lastSpace >= 0 ? other_userName.substring(0, lastSpace) : other_userName;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("first_name", other_userName_FirstName).apply();
                Log.e("FCM_FirstName: ", other_userName_FirstName);
            }
        } else if (fcm_type.equals("3")) { //FCM close sessions
            // A close-session message for any chat other than the open one is dropped without
            // notice.
            if (rec_chatId.equals(currentChatId)) { //if at chat window
                other_userName = remoteMessage.getData().get("other_user_name");
                int lastSpace = other_userName.lastIndexOf(' ');
                String other_userName_FirstName = lastSpace >= 0 ? other_userName.substring(0, lastSpace) : other_userName;
                Log.e("FCM_FirstName: ", other_userName_FirstName);
                sendNotificationWithoutContent();
                // Receivers of new_chatCloseSession, such as MapActivity, read tag_name and
                // other_user_name from this broadcast for their dialog.
                sendMessageForCloseSession(tagname, other_userName_FirstName, rec_chatId);
            }
        } else { // Location Permission Push notification
            // Any unrecognised type lands here; the coordinates are passed on as the raw strings
            // from the payload, without parsing.
            String latitude = remoteMessage.getData().get("lat");
            String longitude = remoteMessage.getData().get("lon");
            Log.e("FCM_LatLng: ", latitude + "\n" + longitude);
            sendMessageForLocationPermission(tagname, latitude, longitude);
        }
    }

    /**
     * The push host hands over this device's token; it is kept as self_deviceId, the device id
     * that the chat requests send.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("self_deviceId", token).apply();
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Log.e("FCM_Message_Sent", msgId);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Has no content intent, so tapping it only dismisses it; it shows the message field from the
     * current payload.
     */
    private void sendNotificationWithoutContent() {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.magnet_semi);
        mBuilder.setContentTitle("magnet");
        mBuilder.setContentText(message);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);

        mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, Bundle notification_bundle) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        //Chat Data Bundle
        Log.e("FCM_ChatBundle_Value=>","\n Size= " + notification_bundle.size() + "\nValue= " + notification_bundle.toString());

        Intent in = new Intent(getApplicationContext(), GetUser_Chat_Activity.class);
        in.putExtras(notification_bundle);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP drops
        // screens above an existing chat activity in its task.
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //getActivity(Context context, int requestCode,Intent intent, int flags)
        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                in, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.magnet_semi);
        mBuilder.setContentTitle("magnet");
        // Big text style lets a long message expand in full instead of being cut to one line.
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        mBuilder.setContentText(msg);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setAutoCancel(true);
        if(fcm_type.equals("2")){
            mBuilder.setContentIntent(contentIntent);
        }

        mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

    }

    //----------------------resending to homeactivity---------------------------
    private void sendMessageToHome(String tag, Bundle initBundle, String otherUserName) {
        // Carries the whole chat bundle plus tag_name and other_user_name under the
        // new_chatInitialization action.
        Intent intent = new Intent("new_chatInitialization");
        intent.putExtras(initBundle);
        intent.putExtra("tag_name", tag);
        intent.putExtra("other_user_name", otherUserName);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }


    //----------------------resending to getchat activity---------------------------
    private void sendMessageToChatWindow(String sendDeviceId, String sendUserId, String RecMessage, String rec_chatId, String tagname, String partnerFB_id, String pushType) {
        Log.d("Broadcast_New", "\n" + sendDeviceId + "\n" + sendUserId + "\n" + RecMessage + "\n" + rec_chatId + "\n" + tagname);
        // Uses the same extra keys as the notification bundle, plus push_type, so a receiver reads
        // a broadcast and a notification tap with the same keys.
        Intent intent = new Intent("new_message");
        intent.putExtra("push_type", pushType);
        intent.putExtra("senderDeviceId", sendDeviceId);
        intent.putExtra("senderUserId", sendUserId);
        intent.putExtra("message", RecMessage);
        intent.putExtra("other_ChatId", rec_chatId);
        intent.putExtra("tagname", tagname);
        intent.putExtra("partnerFacebook_id", partnerFB_id);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    //----------------------for close session---------------------------------------
    private void sendMessageForCloseSession(String tag, String otherUserName, String chatId) {
        // Besides the tag and first name, the closed chat's id goes along as other_ChatId.
        Intent intent = new Intent("new_chatCloseSession");
        intent.putExtra("tag_name", tag);
        intent.putExtra("other_user_name", otherUserName);
        intent.putExtra("other_ChatId", chatId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    //----------------------for location intent---------------------------------------
    private void sendMessageForLocationPermission(String tag, String lat, String lon) {
        // lat and lon travel as the strings received, with no range or format check.
        Intent intent = new Intent("new_locationPermission");
        intent.putExtra("tag_name", tag);
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

}
