/*
 * Hosts one child fragment, named by class in its FRAGMENT argument, inside a FrameLayout it
 * builds itself. It passes its whole argument bundle to that child, FRAGMENT key included. The
 * child is created only when the container is empty, so after a restore the child brought back by
 * the child fragment manager is kept, not duplicated.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.welretor.R;

/**
 * Shows the fragment named by its FRAGMENT argument inside itself (a MicroApp in a tab), handing it its arguments.
 */
public class ListRouterFragment extends BaseFragment {

    public static final String FRAGMENT = "FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(getContext());
        // The id lets the add transaction and getFragment find this container.
        content.setId(R.id.list_router_content);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getFragment() == null) {
            // Needs non-null arguments with FRAGMENT set, as MicroApp.createFragment provides for
            // tabs.
            Fragment fragment = Fragment.instantiate(getContext(), getArguments().getString(FRAGMENT), getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.list_router_content, fragment).commit();
        }
    }

    public Fragment getFragment() {
        return getChildFragmentManager().findFragmentById(R.id.list_router_content);
    }
}
