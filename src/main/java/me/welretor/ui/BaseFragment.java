package me.welretor.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Whether the fragment handled the back key (KeyEvent.KEYCODE_BACK); the activity goes back
     * otherwise.
     */
    public boolean onBackButtonPressed(int keyCode) {
        // Subclasses return true to consume the back key.
        return false;
    }
}
