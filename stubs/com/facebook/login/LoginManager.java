package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

/**
 * Stand-in for the Facebook sign-in: no Facebook service is reached. It signs in the account
 * that the system property magnet.facebookAccount names as "id:name", and fails when none is set.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logIn(Activity activity, FacebookCallback<Profile> callback) {
        String account = System.getProperty("magnet.facebookAccount", "");
        int colon = account.indexOf(':');
        if (colon <= 0) {
            callback.onError(new FacebookException("No Facebook account is set."));
        } else {
            callback.onSuccess(new Profile(account.substring(0, colon), account.substring(colon + 1)));
        }
    }
}
