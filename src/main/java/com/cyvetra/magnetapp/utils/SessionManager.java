/*
 * Stores a login flag and a user ID in the private SharedPreferences file named by PREF_NAME, and
 * reads them back. The constructor opens that file and creates one editor, which both setters
 * reuse. Each setter commits synchronously before returning. Readers fall back to false and to the
 * string "0" when nothing has been stored yet.
 */
package com.cyvetra.magnetapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SessionManager {

    private static String TAG = SessionManager.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    /**
     * The value 0 equals Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    // Shared pref file name
    private static final String PREF_NAME = "fuelpro";

    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";

    private static String USER_ID = "loggedUserID";

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.commit();
        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setUserID(String loggedUserID) {
        editor.putString(USER_ID, loggedUserID);
        editor.commit();
    }

    public String getLoggedUserID() {
        return pref.getString(USER_ID, "0");
    }
}
