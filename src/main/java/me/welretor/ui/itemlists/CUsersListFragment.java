/*
 * Loads users from the user table, or from the search URI under "URI" when the loader arguments
 * carry one, sorted by last name and then user id. Its refresh syncs users through ServerApi and
 * reloads the list when the sync reports back.
 */
package me.welretor.ui.itemlists;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;

import me.welretor.api.ServerApi;
import me.welretor.db.tables.UserTable;

/**
 * Every user of the event, searchable by name.
 */
public class CUsersListFragment extends SearchUserListFragment {

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		// Null arguments or arguments without URI, as on the first load, give the full user list.
		Uri uri = args != null && args.containsKey(URI) ? Uri.parse(args.getString(URI)) : UserTable.buildUsersUri();
		// The projection order is what getViewImpl's column indexes 2 and 3 (first and last name)
		// rely on.
		return new CursorLoader(getActivity(), uri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null,
				"last_name COLLATE LOCALIZED, user.user_id");
	}

	@Override
	protected Uri getSearchUri(String query) {
		return UserTable.buildSearchUsersUri(query);
	}

	@Override
	protected void triggerDataSync() {
		// getReceiver restarts the loader with the current arguments once the sync reports.
		ServerApi.syncUsers(getReceiver());
	}
}
