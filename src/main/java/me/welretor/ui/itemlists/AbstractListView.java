/*
 * Runs a list screen through a cursor Loader. onCreate reads the arguments and makes the adapter,
 * and onCreateView inflates list_content and wires the list, empty view and clicks.
 * onActivityCreated hides the list behind the progress bar and starts the loader with the
 * subclass's identifier and null arguments. A finished cursor is swapped into the adapter and the
 * list is shown; a reset swaps in null. The adapter hands row creation and binding to newViewImpl
 * and getViewImpl, so the subclass supplies the loader, its id and the rows.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.BaseFragment;
import me.welretor.views.AdapterConfig;

/**
 * A list of rows loaded from a cursor, with an empty view; subclasses give the loader and the rows.
 */
public abstract class AbstractListView extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView mListView;
    private TextView mEmptyView;
    private View mProgress;
    /**
     * Made in onCreate, before the view exists, so onCreateView can attach it.
     */
    private ListAdapter mAdapter;

    /**
     * Called from onCreateLoader on every start or restart; args are null on the first load.
     */
    protected abstract CursorLoader createCursorLoader(int id, Bundle args);

    protected abstract View newViewImpl(Context context, Cursor cursor, ViewGroup parent);

    protected abstract void getViewImpl(View view, Context context, Cursor cursor);

    /**
     * initLoader and any restartLoader must use this same id, so that they address one loader.
     */
    protected abstract int getLoaderIdentifier();

    /**
     * Reads what the list shows from the activity's intent or the arguments.
     */
    protected void getIntentArgs() {
    }

    protected void onItemSelection(AbsListView l, View v, int position, long id) {
    }

    protected boolean isSearch() {
        return false;
    }

    public boolean isSectionEnabled() {
        return false;
    }

    protected int getGroupColumn() {
        return 0;
    }

    public String getViewTrackerConstant() {
        return "list";
    }

    protected void trackFragmentView() {
    }

    protected void triggerDataSync() {
    }

    protected void goSearch() {
    }

    protected String getEmptyViewText() {
        return getString(R.string.no_items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the adapter and the loader are created, so subclasses have their arguments
        // first.
        getIntentArgs();
        mAdapter = new ListAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.list_content, container, false);
        mListView = (ListView) root.findViewById(R.id.list);
        mEmptyView = (TextView) root.findViewById(R.id.empty_list_textview);
        mProgress = root.findViewById(R.id.list_progress);
        // The empty view shows only when the adapter has no rows; during loading the list is
        // hidden by setListShown instead.
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the ListView, not the AdapterView parent, so subclasses receive an
                // AbsListView.
                onItemSelection(mListView, view, position, id);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        trackFragmentView();
        // The progress bar stays visible until onLoadFinished calls setListShown(true).
        setListShown(false);
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of building a new one.
        getLoaderManager().initLoader(getLoaderIdentifier(), null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return createCursorLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; closing it is left to the loader that owns it.
        mAdapter.swapCursor(data);
        setListShown(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference so it does not read a cursor the loader is about to close.
        mAdapter.swapCursor(null);
    }

    public CursorAdapter getAbstractAdapter() {
        return mAdapter;
    }

    public AbsListView getAbsListView() {
        return mListView;
    }

    /**
     * The activity's intent with this fragment's arguments added to its extras.
     */
    public Intent getIntent() {
        // The activity's intent is copied, so putExtras leaves it unchanged; argument keys
        // overwrite extras that have the same key.
        Intent intent = new Intent(getActivity().getIntent());
        if (getArguments() != null) {
            intent.putExtras(getArguments());
        }
        return intent;
    }

    /**
     * Shows the list, or the progress bar while it loads.
     */
    public void setListShown(boolean shown) {
        // The progress view and the list are always opposite: one is visible and the other gone.
        mProgress.setVisibility(shown ? View.GONE : View.VISIBLE);
        mListView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the loading text, or the list's own empty text, in the empty view.
     */
    protected void updateCustomEmptyView(boolean isLoading) {
        mEmptyView.setText(isLoading ? getString(R.string.loading) : getEmptyViewText());
    }

    private class ListAdapter extends CursorAdapter implements AdapterConfig {

        private boolean mIsUser;

        ListAdapter(Context context) {
            // Starts with no cursor and flags 0, so there is no automatic requery; new data
            // arrives only through loader swaps.
            super(context, null, 0);
        }

        @Override
        public void setIsUser(boolean isUser) {
            mIsUser = isUser;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return newViewImpl(context, cursor, parent);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            getViewImpl(view, context, cursor);
        }
    }
}
