/*
 * Shows one fragment in its own screen, reusing the main tab activity with its bottom bar and
 * toolbar reset disabled. onCreate takes the fragment from onCreatePane, adding the intent extras
 * to its arguments, or else from a MicroApp serialized in the extras. The title found there is
 * stored in fragmentTitle and applied again on every onResume. Title setters write to both the
 * toolbar and the support action bar and record the value in inherited fields. A back press goes
 * to the hosted fragment first, and the screen finishes if the fragment does not consume it.
 */
package me.welretor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.MenuItem;

import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class TabFragmentActivity extends MainTabActivity {

    public static final String MICRO_APP = "MicroApp";

    protected MicroApp microApp;
    private String fragmentTitle;

    /**
     * The MicroApp travels as a Serializable extra under MICRO_APP. onCreate reads it only when
     * onCreatePane returns null.
     */
    public static Intent createIntent(Context context, MicroApp microApp) {
        Intent intent = new Intent(context, TabFragmentActivity.class);
        Bundle args = new Bundle();
        args.putSerializable(MICRO_APP, microApp);
        intent.putExtras(args);
        return intent;
    }

    @Override
    public void restoreToolbar() {
        // Paints the toolbar in the primary colour that UIUtils resolves for this activity.
        int primaryColor = UIUtils.getPrimaryColor(this);
        mToolbar.setBackgroundColor(primaryColor);
    }

    @Override
    public void resetToolbar() {
        //no-op
    }

    @Override
    public void setTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setTitle(title);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }

        mCurrentToolbarTitle = title;
    }

    @Override
    public String getToolbarTitle() {
        // Checks the toolbar first and then the action bar, skipping null or empty titles. It
        // returns "" rather than null when neither has text.
        if (mToolbar != null) {
            CharSequence title = mToolbar.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                return title.toString();
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            CharSequence title = actionBar.getTitle();
            if (StringUtils.isNotEmpty(title)) {
                return title.toString();
            }
        }

        return "";
    }

    @Override
    public void setSubTitle(String title) {
        if (mToolbar != null) {
            mToolbar.setSubtitle(title);
        }
    }

    @Override
    public void setSubTitle(@StringRes int titleId) {
        if (mToolbar != null) {
            mToolbar.setSubtitle(titleId);
        }
    }

    @Override
    protected void setupBottomBar() {
        //no-op
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Closes this screen instead of running the inherited default back behaviour.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        Fragment fragment = onCreatePane();
        if (fragment != null) {
            // Arguments the fragment already carries are kept, and a "TITLE" entry becomes the
            // screen title. putAll then overwrites any same-named keys with the intent extras.
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            } else if (args.containsKey("TITLE")) {
                this.fragmentTitle = args.getString("TITLE");
            }
            args.putAll(intentToFragmentArguments(getIntent()));
            fragment.setArguments(args);
            showFragment(fragment);
        } else if (extras != null && extras.getSerializable(MICRO_APP) != null) {
            // The extra is read again for the cast, and the null check below guards the result.
            microApp = (MicroApp) extras.getSerializable(MICRO_APP);
            if (microApp != null) {
                this.fragmentTitle = microApp.getTitle();
                showFragment(microApp.createFragment(false));
            }
        } else {
            DDLog.e("MicroApp not provided");
        }
        // Set in every branch, including the one where no fragment was shown.
        mMode = MODE.MORE_MENU;
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBackArrow();
        // Reapplied on each resume so the stored title replaces any title set in the meantime. An
        // empty title leaves the current toolbar text unchanged.
        if (StringUtils.isNotEmpty(fragmentTitle)) {
            setTitle(fragmentTitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The superclass handles the item first. Only the home button is handled here and finishes
        // the screen; any other item returns false.
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                default:
                    handled = false;
                    break;
            }
        }
        return handled;
    }

    @Override
    public void setTitle(@StringRes int resId) {
        if (mToolbar != null) {
            mToolbar.setTitle(resId);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
        // Records the resource id, while the String overload records the text in
        // mCurrentToolbarTitle instead.
        mCurrentTitleRes = resId;
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT);
        //Unwrap the routed fragment so it can handle the back press itself
        if (f instanceof ListRouterFragment) {
            f = ((ListRouterFragment) f).getFragment();
        }
        // A BaseFragment gets the back key first, then a ReactPluginFragment. The screen finishes
        // when neither consumes it, including when f is null or of another type.
        if (!(f instanceof BaseFragment) || !((BaseFragment) f).onBackButtonPressed(KeyEvent.KEYCODE_BACK)) {
            if (!(f instanceof ReactPluginFragment) || !((ReactPluginFragment) f).onBackPressed()) {
                finish();
            }
        }
    }
}
