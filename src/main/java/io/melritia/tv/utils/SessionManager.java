package io.melritia.tv.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the session token in SharedPreferences. No stored token means no one is logged in.
 */
public class SessionManager {
    private static final String PREF_NAME = "session";
    private static final String KEY_TOKEN = "token";
    private final SharedPreferences mPreferences;

    public SessionManager(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return mPreferences.getString(KEY_TOKEN, null);
    }

    public void setToken(String token) {
        // apply() updates memory at once and writes to disk later, so getToken sees the token
        // immediately.
        mPreferences.edit().putString(KEY_TOKEN, token).apply();
    }

    /**
     * Clears every key in the "session" file, not only the token.
     */
    public void clearSharedPref() {
        mPreferences.edit().clear().apply();
    }
}
