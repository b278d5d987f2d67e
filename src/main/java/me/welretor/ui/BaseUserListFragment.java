/*
 * Adds search and refresh menu items to AbstractListView's cursor list. Query text goes to the
 * subclass's onSearch on every change and on submit. The loader arguments seen in onCreateLoader
 * are kept, so onLoadFinished can compare the "URI" search URI with the last one sent to
 * triggerServerSearch and ask the server only when it differs. getReceiver restarts the loader
 * with those same arguments when a server call reports back, so rows fetched by the server appear
 * in the list.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.annotation.StringRes;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.views.GlobalSearchView;

/**
 * A searchable list of users; a search loads the loader again with the search URI under "URI" and,
 * when every user may be searched, also asks the server once for that URI.
 */
public abstract class BaseUserListFragment extends AbstractListView {

    /**
     * Key of the loader argument that holds the search URI as a string.
     */
    private static final String URI = "URI";

    protected GlobalSearchView globalSearchView;
    /**
     * Read only in onCreateOptionsMenu, so it must be set before the menu is built;
     * setSearchEnabled also asks for the menu.
     */
    private boolean mSearchEnabled;
    /**
     * Arguments of the latest loader created; null for the first load, since AbstractListView
     * starts the loader with null arguments.
     */
    private Bundle mLoaderArgs;
    /**
     * Last URI sent to the server, so the same search is not sent again when the loader reloads,
     * for example after getReceiver restarts it.
     */
    private Uri mServerSearchUri;

    public abstract int getCircularPersonViewType();

    protected abstract void onSearch(String query);

    public abstract void triggerServerSearch(Uri uri);

    protected boolean isEnableSearchAllUsers() {
        return false;
    }

    protected boolean isRefreshButtonVisible() {
        return true;
    }

    @Override
    protected String getEmptyViewText() {
        return getString(R.string.no_users_found);
    }

    /**
     * setHasOptionsMenu(true) is called even when disabling search, so the refresh item can still
     * appear.
     */
    public void setSearchEnabled(boolean searchEnabled) {
        mSearchEnabled = searchEnabled;
        setHasOptionsMenu(true);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        // The cast needs the host activity to be an AppCompatActivity; any other activity throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(enabled);
        }
    }

    public void setFlockActionBarTitle(@StringRes int titleRes) {
        getActivity().setTitle(titleRes);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (mSearchEnabled) {
            // A fresh GlobalSearchView is made each time the menu is built.
            globalSearchView = new GlobalSearchView(getActivity());
            globalSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    onSearch(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    onSearch(newText);
                    return true;
                }
            });
            MenuItem search = menu.add(R.string.search);
            MenuItemCompat.setActionView(search, globalSearchView);
            // The item always sits in the action bar and stays collapsed to an icon until tapped.
            MenuItemCompat.setShowAsAction(search, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        // Refresh calls triggerDataSync, which does nothing unless a subclass overrides it.
        if (isRefreshButtonVisible()) {
            menu.add(R.string.refresh).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    triggerDataSync();
                    return true;
                }
            });
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        mLoaderArgs = args;
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        // Example: a search puts URI=X in the arguments; the first finished load with X sends X to
        // the server. The reload started by getReceiver finishes with X again, which equals
        // mServerSearchUri, so no second request is made.
        if (mLoaderArgs != null && mLoaderArgs.containsKey(URI) && isEnableSearchAllUsers()) {
            Uri searchUri = Uri.parse(mLoaderArgs.getString(URI));
            if (!searchUri.equals(mServerSearchUri)) {
                mServerSearchUri = searchUri;
                triggerServerSearch(searchUri);
            }
        }
    }

    /**
     * Receives the result of a ServerApi call and loads the list again with the same arguments.
     */
    public ResultReceiver getReceiver() {
        // The handler on the main looper makes onReceiveResult run on the UI thread, whichever
        // thread sends the result.
        return new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Skips the restart when the fragment is no longer attached, because the result
                // may arrive after it was removed.
                if (isAdded()) {
                    // Restarting with mLoaderArgs keeps the current search, or the full list when
                    // the arguments are null.
                    getLoaderManager().restartLoader(getLoaderIdentifier(), mLoaderArgs, BaseUserListFragment.this);
                }
            }
        };
    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the adapter adds the row to the list itself.
        return LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false);
    }

    /**
     * Column indexes follow UtilCursor.IUserDetailsQuery.PROJECTION.
     */
    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.user_name_textView)).setText(cursor.getString(2) + " " + cursor.getString(3));
    }
}
