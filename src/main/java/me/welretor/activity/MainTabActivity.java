/*
 * Hosts one content fragment at a time in main_content, found again by its MAIN_FRAGMENT tag. The
 * fragment sits below a toolbar used as the action bar and above a bottom bar that starts visible.
 * Fragments drive the toolbar's title, subtitle, color and back arrow through the public methods.
 * Back presses that React Native leaves unhandled come back through invokeDefaultOnBackPressed.
 */
package me.welretor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * The app's main screen: a toolbar as action bar, the content fragment under the tag
 * MAIN_FRAGMENT, and the bottom bar of tabs.
 */
public class MainTabActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    public static final String MAIN_FRAGMENT = "MAIN_FRAGMENT";

    public enum MODE {TABS, MORE_MENU}

    protected Toolbar mToolbar;
    protected String mCurrentToolbarTitle;
    protected int mCurrentTitleRes;
    protected MODE mMode = MODE.TABS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar and bottom bar are looked up, and the toolbar
        // must be set as the action bar before getSupportActionBar can return it.
        setContentView(R.layout.main_tab_activity);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        restoreToolbar();
        setupBottomBar();
    }

    /**
     * The pane this screen shows on its own; none by default.
     */
    protected Fragment onCreatePane() {
        return null;
    }

    public void showFragment(Fragment fragment) {
        // Replaces whatever fragment holds the tag. commit() runs later, so getCurrentFragment may
        // still return the old fragment right after this call.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment, MAIN_FRAGMENT)
                .commit();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT);
    }

    public void restoreToolbar() {
        mToolbar.setBackgroundColor(UIUtils.getPrimaryColor(this));
    }

    /**
     * Clears only the subtitle and resets the color; the title stays.
     */
    public void resetToolbar() {
        mToolbar.setSubtitle(null);
        restoreToolbar();
    }

    /**
     * Also remembered here, because getToolbarTitle reads the title from this field, not from the
     * toolbar; it is null until first set.
     */
    public void setTitle(String title) {
        mCurrentToolbarTitle = title;
        mToolbar.setTitle(title);
    }

    public String getToolbarTitle() {
        return mCurrentToolbarTitle;
    }

    public void setSubTitle(String title) {
        mToolbar.setSubtitle(title);
    }

    public void setSubTitle(@StringRes int titleId) {
        mToolbar.setSubtitle(titleId);
    }

    protected void setupBottomBar() {
        changeBottomBarVisibility(true);
    }

    public void changeBottomBarVisibility(boolean visible) {
        findViewById(R.id.bottom_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showBackArrow() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The intent's extras as fragment arguments.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        // With no intent or no extras, the fragment gets an empty bundle rather than null.
        if (intent != null && intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the framework's back handling directly, skipping any onBackPressed override that a
        // subclass adds.
        super.onBackPressed();
    }
}
