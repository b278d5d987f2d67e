/*
 * Shows the create_profile layout. Other screens open it through createProfileActivityIntent,
 * which records whether the user came from sign-in.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.welretor.R;

/**
 * Where a user without a profile creates one.
 */
public class CreateProfileActivity extends AppCompatActivity {

    /**
     * Key of the boolean extra written by createProfileActivityIntent.
     */
    public static final String EXTRA_FROM_SIGN_IN = "fromSignIn";

    public static Intent createProfileActivityIntent(Context context, boolean fromSignIn) {
        Intent intent = new Intent(context, CreateProfileActivity.class);
        // Stored as a boolean extra, so it is read back with getBooleanExtra.
        intent.putExtra(EXTRA_FROM_SIGN_IN, fromSignIn);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_profile);
    }
}
