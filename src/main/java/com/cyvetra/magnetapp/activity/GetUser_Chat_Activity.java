/*
 * Runs one chat screen between the signed-in user and a partner. onCreate reads the user's own ids
 * from default shared preferences and the partner's from the launching intent, then wires the map,
 * quit and send buttons. Three local broadcast receivers bring in new messages, a partner's
 * session close and a partner's shared location. Messages are kept in chatArrayList, and every
 * append sets a new SendChatAdapter over it and scrolls to the end. Outgoing text is posted by
 * SendChatMessage off the main thread, while location sharing and closing the session go through
 * confirm dialogs to separate tasks, and the stored Chat_Id preference ties this screen to later
 * launches.
 */
package com.cyvetra.magnetapp.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetra.magnetapp.R;
import com.cyvetra.magnetapp.SetterGetter.ChatHistory_SetterGetter;
import com.cyvetra.magnetapp.fcm_class.MyFirebaseMessagingService;
import com.cyvetra.magnetapp.utils.SessionManager;
import com.cyvetra.magnetapp.utils.Urls;
import com.cyvetra.magnetapp.web_services.CloseCurrentSession_AsyncTask;
import com.cyvetra.magnetapp.web_services.GetPartnerLocation_AsyncTask;
import com.facebook.FacebookSdk;
import com.facebook.login.widget.ProfilePictureView;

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

public class GetUser_Chat_Activity extends AppCompatActivity {
	
	/**
	 * Both banners are hidden on every resume; myPermissionDeniedLayout and
	 * text_LocationPermissionDenied are also handed to GetPartnerLocation_AsyncTask for it to
	 * update.
	 */
	private LinearLayout otherPermissionAllowedLayout,myPermissionDeniedLayout;
	private ImageButton imageButton_map, imageButton_cancel;
	private ImageView imageButton_sendMessage;
	private RelativeLayout relativeLayout_FindMatch;
	private TextView text_UserName, text_hashTagName,text_LocationPermissionDenied,text_LocationPermissionGranted;
	
	private ProfilePictureView myImage_profile;
	private EditText edit_sendMessage;
	private ListView chatListView;

	/**
	 * Holder for the entry being built; each append creates a fresh instance, so no two list
	 * entries share one object.
	 */
	private ChatHistory_SetterGetter mChatHistory_SetterGetter;
	/**
	 * Backs SendChatAdapter; entries are only ever appended, in the order they are sent or
	 * received, so index size()-1 is always the newest.
	 */
	private ArrayList<ChatHistory_SetterGetter> chatArrayList = new ArrayList<ChatHistory_SetterGetter>();
	
	/**
	 * user_name, my_userId, self_deviceId and my_fb_id come from default shared preferences;
	 * other_DeviceId and hashTagName come from the intent, and Chat_Id from the intent or from
	 * preferences depending on pendingIntent.
	 */
	private String user_name,user_imageUrl,self_deviceId,my_userId,my_fb_id,other_DeviceId,hashTagName,pendingIntent;
	/**
	 * senderUserId, chatMessage and partnerFacebook_id are overwritten by each incoming message
	 * for this chat; currentChat_id holds the chat id of the latest broadcast so it can be
	 * compared with Chat_Id.
	 */
	private String senderUserId,senderDeviceId,chatMessage,currentChat_id,Chat_Id,partnerFacebook_id;
	
	/**
	 * These static fields are shared by every SendChatMessage task; each send clears them first, so
	 * a failed send returns null, not the reply to an earlier one.
	 */
	static InputStream inputStream = null;
	static JSONObject jObj = null;
	static String jsonData = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The SDK is set up before setContentView inflates the layout, which holds
	    // ProfilePictureView widgets.
	    FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_user_chat);
	
		//*****************Defining all the Layout Resources***************************//
		imageButton_map = (ImageButton) findViewById(R.id.imageButton_map);
		imageButton_cancel = (ImageButton) findViewById(R.id.imageButton_cancel);
		imageButton_sendMessage = (ImageView) findViewById(R.id.imageView_sendMessage);
		
		text_UserName = (TextView) findViewById(R.id.text_UserName);
		text_LocationPermissionDenied = (TextView) findViewById(R.id.text_LocationPermissionDenied);
		text_LocationPermissionGranted = (TextView) findViewById(R.id.text_LocationPermissionGranted);
		text_hashTagName = (TextView) findViewById(R.id.text_hashTagName);
		myImage_profile = (ProfilePictureView) findViewById(R.id.myImage_profile);
		edit_sendMessage = (EditText) findViewById(R.id.edit_sendMessage);
		chatListView = (ListView) findViewById(R.id.list);
		relativeLayout_FindMatch = (RelativeLayout) findViewById(R.id.relativeLayout_FindMatch);
		otherPermissionAllowedLayout = (LinearLayout) findViewById(R.id.otherPermissionAllowedLayout);
	    myPermissionDeniedLayout = (LinearLayout) findViewById(R.id.myPermissionDeniedLayout);
		//***********************************************************************//
		
		//*****Registering all the Receiver*************//
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,new IntentFilter("new_message"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mCloseSessionReceiver,new IntentFilter("new_chatCloseSession"));
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mLocationPermissionReceiver,new IntentFilter("new_locationPermission"));
		//********************************************//
		
		//*****************-Getting all the Intent values********************//
		try{
			 SessionManager mSessionManager = new SessionManager(getApplicationContext());
	            // A logged-out session closes the screen; being offline only shows a warning and
	            // setup carries on.
	            if(mSessionManager.isLoggedIn()) {
		                   if(!isOnline(getApplicationContext())){
						    Toast.makeText(this, "No Internet Connection...!!", Toast.LENGTH_LONG).show();
			                }
		    user_name = PreferenceManager.getDefaultSharedPreferences(this).getString("fb_userName","");
			my_userId = PreferenceManager.getDefaultSharedPreferences(this).getString("user_id","");
			self_deviceId = PreferenceManager.getDefaultSharedPreferences(this).getString("self_deviceId","");
			my_fb_id = PreferenceManager.getDefaultSharedPreferences(this).getString("fb_id","");
			Intent intent = getIntent();
			// pendingIntent "2" means the screen was opened for a received message: the chat id
			// and partner come from the intent and the message is listed at once. Any other value
			// reuses the Chat_Id stored in preferences. If the extra is missing, equals throws,
			// the catch prints it and the rest of this setup is skipped, though the click
			// listeners below are still attached.
			pendingIntent = intent.getStringExtra("pendingIntent");
			
			if(pendingIntent.equals("2")){
				relativeLayout_FindMatch.setVisibility(View.GONE);
				senderUserId =  intent.getStringExtra("senderUserId");
				chatMessage =  intent.getStringExtra("message");
				hashTagName =  intent.getStringExtra("tagname");
				Chat_Id =  intent.getStringExtra("other_ChatId");
				other_DeviceId =  intent.getStringExtra("senderDeviceId");
				partnerFacebook_id =  intent.getStringExtra("partnerFacebook_id");
				
				Log.d("Pending_chatNewValues: ",Chat_Id+"\n"+senderUserId+"\n"+senderDeviceId+"\n"+
										chatMessage+"\n"+partnerFacebook_id);
				
				// Storing the id lets a later launch without pendingIntent "2" pick up this same
				// chat from preferences.
				PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().putString("Chat_Id", Chat_Id).apply();
				
		        mChatHistory_SetterGetter = new ChatHistory_SetterGetter();
		        
		        mChatHistory_SetterGetter.setSecond_user_id(senderUserId);
		        // The sender is kept in the second user id; SendChatAdapter.getView only puts rows
		        // whose first user id equals my_userId on the right.
		        mChatHistory_SetterGetter.setFirst_user_id(""); 
		        mChatHistory_SetterGetter.setSender_deviceId(senderDeviceId);
		        mChatHistory_SetterGetter.setMessage(chatMessage);
		           
		            chatArrayList.add(mChatHistory_SetterGetter);
		            Log.d("Array_list_Size1= ", String.valueOf(chatArrayList.size()));
					// Only this path sets an adapter during onCreate; otherwise the list stays
					// without one until the first send or received message.
					chatListView.setAdapter(new SendChatAdapter());
					chatListView.setDivider(null);
					
			}else{
				Chat_Id = PreferenceManager.getDefaultSharedPreferences(this).getString("Chat_Id","");
				hashTagName =  intent.getStringExtra("searchTagName");
				other_DeviceId =  intent.getStringExtra("other_deviceId");
			}
			// getExtras() is read outside the branch, so an intent with no extras throws here and
			// the header text below is not set.
			Log.e("Other_Info:", intent.getExtras().toString());
			
			text_UserName.setText(user_name);
			text_hashTagName.setText("# "+hashTagName);
			myImage_profile.setProfileId(my_fb_id);
			
			}else{
				// finish() only schedules the close; this call still goes on to attach the
				// listeners below.
				finish();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		//****************************************************************//
		
		//*******Click Listener for the Map Icon*************//
		imageButton_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both icons share showLocationAlertDialog; the id "1" picks location sharing and
				// "2" picks closing the session.
				showLocationAlertDialog("1","Are you sure to share your current location with your chat partner?");
			}
		});
		//************************************************//
		
		//*****Click Listener for the Cross Icon******//
		imageButton_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showLocationAlertDialog("2","Are you sure to quit chat? Your won\u2019t be able to send messages to each-other.");	
					}
				});
		//********************************************//
		
		//*******Click Listener for the Send Message Icon******//
		imageButton_sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to an empty string and is ignored; when offline the
				// text stays in the box, since it is cleared only on the send path.
				String sendMessage = edit_sendMessage.getText().toString().trim();
				if(!isOnline(getApplicationContext())){// Checking Internet Connection
					Toast.makeText(GetUser_Chat_Activity.this, "No Internet Connection...!!", Toast.LENGTH_LONG).show();
		            }else if(!sendMessage.equals("")){
		        	 edit_sendMessage.setText("");
		        	 edit_sendMessage.setFocusable(true);
		        	 relativeLayout_FindMatch.setVisibility(View.GONE);
		        	 
		        	 mChatHistory_SetterGetter = new ChatHistory_SetterGetter();
		        	 mChatHistory_SetterGetter.setSecond_user_id("");
		 	        mChatHistory_SetterGetter.setFirst_user_id(my_userId); 
		 	        mChatHistory_SetterGetter.setSender_deviceId(self_deviceId);
		 	       mChatHistory_SetterGetter.setMessage(sendMessage);
		 	           // The message is listed before the request is made, and onPostExecute only
		 	           // prints the reply, so a send that fails still stays in the list.
		 	           chatArrayList.add(mChatHistory_SetterGetter);
		 	           // A new adapter on each append rebuilds every row; setSelection then
		 	           // scrolls to the newest entry, for example index 4 after the fifth message.
		 	           chatListView.setAdapter(new SendChatAdapter());
		 	           chatListView.setDivider(null);
		 	    	   chatListView.setSelection(chatArrayList.size()-1);
		 	    	  
		 	           // The argument order must match doInBackground: message, chat id, own user
		 	           // id, own device id, partner device id, own Facebook id.
		 	           new SendChatMessage().execute(sendMessage,Chat_Id,my_userId,self_deviceId,other_DeviceId,my_fb_id);
				 }
		         }
		});
		//***************************************************************//
	}

	@Override
	protected void onPause() {
		super.onPause();
		// With the assignment in onResume, ACTIVE_CHAT is 1 only between onResume and onPause,
		// that is while this chat is in the foreground.
		HomeActivity.ACTIVE_CHAT = 0;
		 System.out.println("FCM_ActiveChat: "+String.valueOf(HomeActivity.ACTIVE_CHAT));
	}
	
	@Override
	protected  void onResume(){
		super.onResume();
		// The banners start hidden on every resume, the first one included.
		otherPermissionAllowedLayout.setVisibility(View.GONE);
		myPermissionDeniedLayout.setVisibility(View.GONE);
		HomeActivity.ACTIVE_CHAT = 1;
		System.out.println("FCM_ActiveChat: "+String.valueOf(HomeActivity.ACTIVE_CHAT));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the three registrations made in onCreate.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mCloseSessionReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLocationPermissionReceiver);
	}
	
	/**
	 * Draws chatArrayList as chat bubbles. Each getView inflates a fresh row without using
	 * convertView, and the fields below are reused as scratch for whichever row is being built.
	 */
	public class SendChatAdapter extends BaseAdapter{
		TextView text_chat_time_left,text_chat_time_right;
		TextView text_Chat_message_left,text_Chat_message_right;
		LinearLayout linearLayout_Left,linearLayout_Right;
		ProfilePictureView fb_myProfileImage,fb_otherProfileImage;
		
		ChatHistory_SetterGetter listChatshow;
		@Override
		public int getCount() {
			// The check only logs an empty list; the count is always the list size.
			if(chatArrayList.size() < 1){
				  Log.d("Array_list_Size7= ", String.valueOf(chatArrayList.size()));
			 }
			return chatArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read chatArrayList directly by position, so getItem and getItemId just return
			// fixed values.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		listChatshow = chatArrayList.get(position);
		View view = getLayoutInflater().inflate(R.layout.layout_chat_list_item, parent, false);
		
		text_Chat_message_left = (TextView) view.findViewById(R.id.text_Chat_message_left);
		text_Chat_message_right = (TextView) view.findViewById(R.id.text_Chat_message_right);
		text_chat_time_left = (TextView) view.findViewById(R.id.text_chat_time_left);
		text_chat_time_right = (TextView) view.findViewById(R.id.text_chat_time_right);
		linearLayout_Left = (LinearLayout) view.findViewById(R.id.linearLayout_Left);
		linearLayout_Right = (LinearLayout) view.findViewById(R.id.linearLayout_Right);
		fb_myProfileImage = (ProfilePictureView) view.findViewById(R.id.circle_myProfileImage);
		fb_otherProfileImage = (ProfilePictureView) view.findViewById(R.id.circle_otherProfileImage);
		
		// Rows whose first user id equals my_userId are the user's own and go on the right with
		// their own picture; every other row goes on the left with the partner's picture. The
		// unused side is INVISIBLE rather than GONE, so it still takes up its space.
		if(listChatshow.getFirst_user_id().equals(my_userId)){
				linearLayout_Right.setVisibility(View.VISIBLE);
				linearLayout_Left.setVisibility(View.INVISIBLE);
				text_Chat_message_right.setText(listChatshow.getMessage());
				try{
	    			   fb_myProfileImage.setProfileId(my_fb_id);
	    		   		}catch(Exception e){
	    			   e.printStackTrace();
	    			   		}
		}else{
				linearLayout_Right.setVisibility(View.INVISIBLE);
				linearLayout_Left.setVisibility(View.VISIBLE);
				text_Chat_message_left.setText(listChatshow.getMessage());
				// partnerFacebook_id is whatever the launch intent or the latest message for this
				// chat last set.
				fb_otherProfileImage.setProfileId(partnerFacebook_id);
	    		   
		}
			return view;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Receivers are removed here as well as in onDestroy, and the stored Chat_Id is set to an
		// empty string, so a later launch without pendingIntent "2" no longer reads this chat's
		// id.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mCloseSessionReceiver);
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mLocationPermissionReceiver);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("Chat_Id", "").apply();
		Intent in = new Intent(GetUser_Chat_Activity.this,HomeActivity.class);
		startActivity(in);
		finish();
	}
	
	/**
	 * Handles the "new_message" broadcast. The fields below are read only from a message for the
	 * open chat.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
    	   Log.d("Broadcast_New_Intent: ", intent.toString());
    	   // The find-match banner is hidden for every broadcast, even one for another chat,
    	   // because this runs before the chat id check.
    	   relativeLayout_FindMatch.setVisibility(View.GONE);
    	   currentChat_id = intent.getStringExtra("other_ChatId");
    	   // Messages for other chats are dropped; for this chat the partner's device id, Facebook
    	   // id and tag are refreshed from each message.
    	   if(currentChat_id.equals(Chat_Id)){
    	   senderUserId = intent.getStringExtra("senderUserId");
    	   chatMessage = intent.getStringExtra("message");
    	   other_DeviceId = intent.getStringExtra("senderDeviceId");
    	   partnerFacebook_id = intent.getStringExtra("partnerFacebook_id");
    	   hashTagName = intent.getStringExtra("tagname");
    	   
    	   Log.d("Broadcast_NewValues: ","\n"+senderUserId+"\n"+senderDeviceId+"\n"+chatMessage);
    		   mChatHistory_SetterGetter = new ChatHistory_SetterGetter();
    		   mChatHistory_SetterGetter.setSecond_user_id(senderUserId);
    		   mChatHistory_SetterGetter.setFirst_user_id(""); 
    		   mChatHistory_SetterGetter.setSender_deviceId(senderDeviceId);
    		   mChatHistory_SetterGetter.setMessage(chatMessage);
    		   
    		   chatArrayList.add(mChatHistory_SetterGetter);
    		   chatListView.setAdapter(new SendChatAdapter());
               chatListView.setDivider(null);
    		   chatListView.setSelection(chatArrayList.size()-1);
    	   		}
           }
        };
        
      /**
       * Acts only on a close broadcast whose other_ChatId matches this chat, showing the partner's
       * name and tag in a dialog that ends the screen.
       */
      private BroadcastReceiver mCloseSessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
    	   Log.d("Broadcast_Home: ", intent.toString());
    	   String broadTagName = intent.getStringExtra("tag_name");
    	   String broadSenderUserName = intent.getStringExtra("other_user_name");
    	   currentChat_id = intent.getStringExtra("other_ChatId");
    	   
    	   if(currentChat_id.equals(Chat_Id)){
    		try{
    			showCloseSessionDialog(broadTagName,broadSenderUserName);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	 }
       }
      };
      
      /**
       * Unlike the other two receivers it compares no chat ids; any "new_locationPermission"
       * broadcast opens the dialog with the received coordinates.
       */
      private BroadcastReceiver mLocationPermissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
    	   Log.d("Broadcast_Home: ", intent.toString());
    	   String broadTagName = intent.getStringExtra("tag_name");
    	   String fcm_Latitude = intent.getStringExtra("lat");
    	   String fcm_Longitude = intent.getStringExtra("lon");
    	   	
        	try{
        	    showAlertForLocation(broadTagName,fcm_Latitude,fcm_Longitude);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }
      };   
        
        /**
         * Posts one outgoing message as a UTF-8 form. The result is the parsed reply, or null if
         * this request fails.
         */
        public class SendChatMessage extends AsyncTask<String,String,JSONObject>{
    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    		}
    		@Override
    		protected JSONObject doInBackground(String... params) {
    			inputStream = null;
    			jsonData = "";
    			jObj = null;
    			// A new client is made per send, and the form goes to Urls.urlSendChatMessage with
    			// surrounding whitespace trimmed.
    			HttpClient httpclient = new DefaultHttpClient();
    			HttpPost httppost = new HttpPost(Urls.urlSendChatMessage.trim());
    			try{
    				  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();	
    				  	nameValuePairs.add(new BasicNameValuePair("message",params[0]));
    				  	nameValuePairs.add(new BasicNameValuePair("chatid",params[1]));
    			        nameValuePairs.add(new BasicNameValuePair("userid",params[2]));
    			        nameValuePairs.add(new BasicNameValuePair("deviceid_one",params[3]));
    			        nameValuePairs.add(new BasicNameValuePair("deviceid_two",params[4]));
    			        nameValuePairs.add(new BasicNameValuePair("facebook_id",params[5]));
    			        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
    			        
    			         Log.e("Sent_DataMessage:","\n"+params[0]+"\n"+params[1]+"\n"+params[2]+"\n"+params[3]+"\n"+params[4]);
    			        
    			        HttpResponse httpResponse = httpclient.execute(httppost);
    			        HttpEntity httpEntity = httpResponse.getEntity();
    			        // On a protocol or I/O failure inputStream stays null; building the reader
    			        // below then throws, the catch logs it and jsonData keeps the value it was
    			        // reset to.
    			        inputStream = httpEntity.getContent(); 
    				}catch (ClientProtocolException e){
    			        e.printStackTrace();
    				}catch (IOException e){
    			        e.printStackTrace();
    				}
    			try{
    			       
    				// The reply body is decoded as ISO-8859-1 through an 8-character buffer, and
    				// each line gets a trailing newline that JSON parsing treats as whitespace.
    				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                   while ((line = reader.readLine()) != null){
                       sb.append(line + "\n");
                  		}
                    inputStream.close();
                    jsonData = sb.toString();
                   }catch (Exception e){
                       Log.e("Buffer Error", "Error converting result " + e.toString());
                   	}
                     try{
                    	 // Text that is not one JSON object leaves jObj null; a valid object is
                    	 // returned as parsed.
                    	 jObj = new JSONObject(jsonData);
                     }catch (JSONException e){
                         Log.e("JSON Parser", "Error parsing data " + e.toString());
                     }
                  return jObj;
    		}
    		@Override
    		protected void onPostExecute(JSONObject jobj){
    			super.onPostExecute(jobj);
    				try {
						// If this send got no parsed reply, jobj is null and the
						// NullPointerException is caught here.
						System.out.println("Result_SendChat=>"+jobj.toString());
						}catch (NullPointerException e){
							e.printStackTrace();
					}
    			}
        }
        
        /**
         * Ok opens MapActivity with the partner's latitude and longitude passed on as the raw
         * strings from the broadcast; setCancelable(false) leaves Ok as the only way to close the
         * dialog.
         */
        private void showAlertForLocation(String broadTagName,String f_lat,String f_lon){
        	new AlertDialog.Builder(this)
            .setTitle("Magnet")
            .setMessage("Your Chat-Partner with has activated his/her location.")
            .setIcon(getResources().getDrawable(R.drawable.magnet_semi))
            .setCancelable(false)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
              	  		Intent intent = new Intent(GetUser_Chat_Activity.this,MapActivity.class);
       	   			    intent.putExtra("otherUserLat",f_lat);
       	   			    intent.putExtra("otherUserLon",f_lon);
       	   			  	startActivity(intent);
       	   			  	  dialog.dismiss();
                     }
                })
                .show();
        }
        
        /**
         * Ok clears the stored chat id, cancels the top notification and returns to HomeActivity;
         * as the dialog can't be cancelled, this is the only way out of it.
         */
        private void showCloseSessionDialog(String tagValue,String senderUserName) throws Resources.NotFoundException{
        	new AlertDialog.Builder(this)
            .setTitle("Magnet")
            .setMessage("Your chat partner '"+senderUserName+"' with #"+tagValue+" has closed the session with you.\nHe/She will not receive your message.")
            .setIcon(getResources().getDrawable(R.drawable.magnet_semi))
            .setCancelable(false)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	  PreferenceManager.getDefaultSharedPreferences(GetUser_Chat_Activity.this).edit().putString("Chat_Id", "").apply();
                	  clearNotificationsAtTop();
                	  Intent in = new Intent(GetUser_Chat_Activity.this,HomeActivity.class);
                	  startActivity(in);
                	  finish();
                      dialog.dismiss();
                     }
                })
                .show();
        }
        
        /**
         * buttonId "1" shares the location, with the views GetPartnerLocation_AsyncTask updates;
         * any other value closes the session. Cancel only dismisses the dialog.
         */
        private void showLocationAlertDialog(final String buttonId, final String message) throws Resources.NotFoundException{
    		new AlertDialog.Builder(this)
    	    .setTitle("Magnet")
    	    .setMessage(message)
    	    .setIcon(getResources().getDrawable(R.drawable.magnet_semi))
    	    .setCancelable(false)
    	    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	        		if(buttonId.equals("1")){
    	        			// Only location sharing checks the connection first; closing the
    	        			// session starts its task either way.
    	        			if(!isOnline(getApplicationContext())){
    	    					Toast.makeText(GetUser_Chat_Activity.this, "No Internet Connection...!!", Toast.LENGTH_LONG).show();
  	    			            }else{
    	        				new GetPartnerLocation_AsyncTask(GetUser_Chat_Activity.this,my_userId,Chat_Id,"1",myPermissionDeniedLayout,text_LocationPermissionDenied,hashTagName,other_DeviceId,imageButton_map).execute();	
    	        					}
    	        		}else{
    	        			// The close-session receiver is removed first, so a close broadcast
    	        			// for this chat arriving afterwards no longer raises the
    	        			// partner-closed dialog.
    	        			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mCloseSessionReceiver);
   	           			    clearNotificationsAtTop();
    	        			// The task runs in the background and the dialog is dismissed at once,
    	        			// without waiting for it to finish.
    	        			new CloseCurrentSession_AsyncTask(GetUser_Chat_Activity.this,my_userId,Chat_Id,other_DeviceId,user_name).execute();
    	        			
    	        		}
    	           dialog.dismiss();
    	             }
    	        })
    	      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    		            @Override
    		            public void onClick(DialogInterface dialog, int which) {
    		            	  dialog.dismiss();
    		            }
    		     }).show();
        }
        
        private void clearNotificationsAtTop(){
    		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    		// Only the notification with NOTIFICATION_ID is cancelled; notifications with other ids stay.
    		notificationManager.cancel(MyFirebaseMessagingService.NOTIFICATION_ID);
    	   }
    		
    	/**
    	 * Returns true when an active network exists and is connected or connecting; with no
    	 * active network getActiveNetworkInfo gives null and the result is false. Callers use it
    	 * only to choose between a toast and going on.
    	 */
    	private boolean isOnline(Context mContext) {
    		ConnectivityManager cm =(ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo netInfo = cm.getActiveNetworkInfo();
    		if (netInfo != null && netInfo.isConnectedOrConnecting()){
    			return true;
    		}
    		return false;
    	}
}
