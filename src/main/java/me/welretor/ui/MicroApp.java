package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One screen of the app: its title, the fragment it shows and that fragment's string arguments.
 */
public class MicroApp implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String IS_TAB = "isTab";

    private final String mTitle;
    private final String mFragmentClassName;
    private final HashMap<String, String> mArguments;

    public MicroApp(String title, Class<? extends Fragment> fragmentClass, Map<String, String> arguments) {
        mTitle = title;
        mFragmentClassName = fragmentClass.getName();
        mArguments = new HashMap<>(arguments);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * A new fragment with the MicroApp's arguments, told whether it is shown as a tab.
     */
    public Fragment createFragment(boolean isTab) {
        try {
            Fragment fragment = (Fragment) Class.forName(mFragmentClassName).newInstance();
            Bundle args = new Bundle();
            for (Map.Entry<String, String> argument : mArguments.entrySet()) {
                args.putString(argument.getKey(), argument.getValue());
            }
            args.putBoolean(IS_TAB, isTab);
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + mFragmentClassName, e);
        }
    }
}
