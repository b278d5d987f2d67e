/*
 * Hosts a single ReactPluginFragment inside a TabFragmentActivity, passing it a URL through the
 * launching intent. It also forwards activity results and key-up events to that fragment when it
 * is the current pane.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.reactsdk.ReactPluginFragment;

import org.apache.commons.lang3.StringUtils;

public class ReactPluginFragmentActivity extends TabFragmentActivity {
    public static final String ARGS_KEY = "ARGS";


    public static Intent createIntent(Context context, String url){
        Intent intent = new Intent(context, ReactPluginFragmentActivity.class);

        // Drops the text after the last '#': "a/b#c#d" is stored as "a/b#c", and a URL with no '#'
        // is kept whole.
        intent.putExtra(ARGS_KEY, StringUtils.substringBeforeLast(url, "#"));

        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new ReactPluginFragment();

        String reactPluginUrl = getIntent().getStringExtra(ARGS_KEY);

        // With no URL extra, the fragment is returned with no arguments at all.
        if(reactPluginUrl != null){
            Bundle args = new Bundle();
            args.putString(ReactPluginFragment.ARGS, reactPluginUrl);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment frag = getCurrentFragment();
        if (frag instanceof ReactPluginFragment) {
            // Results go only to a ReactPluginFragment and super is not called, so any other
            // fragment never receives them.
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Fragment frag = getCurrentFragment();
        // The fragment gets the key first; only if it does not consume the key does the default
        // handling run.
        if (frag instanceof ReactPluginFragment && ((ReactPluginFragment) frag).onKeyUp(keyCode, event))
            return true;
        else
            return super.onKeyUp(keyCode, event);
    }

}
