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

    private final String mTitle;
    private final String mFragmentClassName;
    /**
     * A HashMap copy is used so the class stays Serializable whatever Map is passed in. The
     * fragment is kept as a class name for the same reason.
     */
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
     * The screen's fragment, with the MicroApp's arguments when it has any; in a tab it is shown
     * inside a ListRouterFragment.
     */
    public Fragment createFragment(boolean inTab) {
        // Stays null when there are no arguments, so a fragment outside a tab gets null arguments.
        Bundle args = null;
        if (!mArguments.isEmpty()) {
            args = new Bundle();
            for (Map.Entry<String, String> argument : mArguments.entrySet()) {
                args.putString(argument.getKey(), argument.getValue());
            }
        }
        if (inTab) {
            // A copy, so FRAGMENT goes only into the router's bundle. An argument already named
            // FRAGMENT is replaced by the class name.
            Bundle routerArgs = args == null ? new Bundle() : new Bundle(args);
            routerArgs.putString(ListRouterFragment.FRAGMENT, mFragmentClassName);
            Fragment router = new ListRouterFragment();
            router.setArguments(routerArgs);
            return router;
        }
        try {
            // Needs a public no-argument constructor; reflection failures become
            // IllegalStateException.
            Fragment fragment = (Fragment) Class.forName(mFragmentClassName).newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + mFragmentClassName, e);
        }
    }
}
