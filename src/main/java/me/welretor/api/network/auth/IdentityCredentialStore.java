/*
 * Saves and loads both identity tokens under fixed keys in their own private preferences file,
 * separate from the app state file.
 */
package me.welretor.api.network.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the identity tokens in SharedPreferences; get() never returns null, its tokens are null
 * when nothing is stored.
 */
public class IdentityCredentialStore {

    private static final String PREFERENCES = "identity_credentials";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";

    private final SharedPreferences mPreferences;

    public IdentityCredentialStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public IdentityCredential get() {
        return new IdentityCredential(mPreferences.getString(ACCESS_TOKEN, null), mPreferences.getString(REFRESH_TOKEN, null));
    }

    public void update(IdentityCredential credential) {
        // commit() writes before returning. A null token removes its key, so get() then reads it
        // back as null.
        mPreferences.edit()
                .putString(ACCESS_TOKEN, credential.getAccessToken())
                .putString(REFRESH_TOKEN, credential.getRefreshToken())
                .commit();
    }

    public void delete() {
        // Clears both tokens at once, also before returning.
        mPreferences.edit().clear().commit();
    }
}
