/*
 * A search user list limited to a fixed set of users whose ids are comma-separated in the last
 * path segment of the intent's data URI. It forces search-all on and matching off. Its loader uses
 * the search URI passed in the arguments when present and the intent's data URI otherwise.
 */
package me.welretor.ui.itemlists;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import java.util.Arrays;
import java.util.List;

import me.welretor.db.tables.UserTable;

public class SelectedUsersListFragment extends SearchUserListFragment {

	@Override
	protected boolean isEnableSearchAllUsers() {
		return true;
	}
	
	@Override
	protected boolean isEnableUserMatches() {
		return false;
	}
	
	@Override
	protected CursorLoader createCursorLoader(int id, Bundle loaderArgBundle) {
		CursorLoader cursorLoader = null;
		
		if(id ==  USER_LIST_LOADER_ID) {
			Uri loaderUri;
			// The URI key is present only for non-empty queries, so clearing the search returns
			// the list to the intent's full user set.
			if(loaderArgBundle != null && !loaderArgBundle.isEmpty() && loaderArgBundle.containsKey(URI)) {
				loaderUri = Uri.parse(loaderArgBundle.getString(URI));
			} else {
				loaderUri = getIntent().getData();
			}
			// The user_id tie-break keeps the order stable among users who share a last name.
			cursorLoader = new CursorLoader(getActivity(), loaderUri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null, "last_name COLLATE LOCALIZED, user.user_id");
		}
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor dataCursor) {
		if(isAdded() && loader.getId() == USER_LIST_LOADER_ID) {
			getAbstractAdapter().swapCursor(dataCursor);
			setListShown(true);
			
			// Zero rows switch to the custom empty view.
			if(dataCursor != null && dataCursor.getCount() == 0 ) {
				updateCustomEmptyView(false);
			}
		}
	}

	@Override
	protected Uri getSearchUri(String query) {
		return UserTable.buildSearchSubsetOfUsersUri(getUserIds(), query);
	}
	
	private List<String> getUserIds() {
		Uri listUri = getIntent().getData();
		// A last segment of "12,40,7" yields the ids "12", "40" and "7", which scope the search
		// URI.
		return  Arrays.asList(listUri.getLastPathSegment().split(","));
	}

	private boolean isUserList() {
		Uri listUri = getIntent().getData();
		return listUri == null ? false : UserTable.isUserListUri(listUri);
	}
}
