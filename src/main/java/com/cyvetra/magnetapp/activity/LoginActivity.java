/*
 * Picks one of two paths at creation: an existing session skips the layout and forwards at once,
 * otherwise the login button starts the Facebook sign-in, whose success hands the profile's id and
 * name plus a stored device id to the server call.
 */
package com.cyvetra.magnetapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.cyvetra.magnetapp.R;
import com.cyvetra.magnetapp.utils.SessionManager;
import com.cyvetra.magnetapp.web_services.UserLogin_AsyncTask;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

/**
 * Start screen. A signed-in user goes straight on to HomeActivity; anyone else signs in with
 * Facebook, and UserLogin_AsyncTask keeps the server's user id for the other screens.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every SessionManager instance reads the same stored state, so a fresh one here sees a
        // login saved earlier.
        if (new SessionManager(getApplicationContext()).isLoggedIn()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            // The return keeps setContentView from running on an activity that is already
            // finishing.
            return;
        }
        setContentView(R.layout.activity_login);

        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logIn(LoginActivity.this, new FacebookCallback<Profile>() {
                    @Override
                    public void onSuccess(Profile profile) {
                        // Falls back to "" when self_deviceId was never stored, and the login is
                        // sent anyway.
                        String self_deviceId = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("self_deviceId", "");
                        new UserLogin_AsyncTask(LoginActivity.this, profile.getId(), profile.getName(), self_deviceId).execute();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // A failure only shows the error text; the user stays on this screen and
                        // can press the button again.
                        Toast.makeText(LoginActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
