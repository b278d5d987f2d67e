package me.welretor.views;

import android.content.Context;
import android.support.v7.widget.SearchView;

/**
 * The search box of the lists' action bars.
 */
public class GlobalSearchView extends SearchView {

    public GlobalSearchView(Context context) {
        super(context);
    }

    /**
     * Called when the collapsed search icon is tapped.
     */
    public void setSearchIconClickListener(OnClickListener listener) {
        // Same slot as setOnSearchClickListener, so a later call replaces the earlier listener.
        setOnSearchClickListener(listener);
    }
}
