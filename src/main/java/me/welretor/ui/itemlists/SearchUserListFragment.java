/*
 * Abstract base for user lists that always show a search box. Subclasses provide the search URI
 * and the loader. onCreate fixes two feature flags from overridable hooks before the base setup
 * runs. Each search text change builds a URI from the query and restarts the single user-list
 * loader with it, while an empty query restarts the loader with no URI. triggerServerSearch takes
 * the query from a URI path and asks ServerApi to search users by name.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.AdapterConfig;

import org.apache.commons.lang3.StringUtils;

public abstract class SearchUserListFragment extends BaseUserListFragment implements UtilCursor.IGroupsQuery {
	
	protected static final int USER_LIST_LOADER_ID = 205;
	protected static final String URI = "URI";
	protected boolean isEnableSearchAllUsers = true; 
	protected boolean isYourMatches = false;
	protected Context mContext;
	private boolean isTextViewEnterTextTracked = false;
	
	@Override
	public int getCircularPersonViewType(){
		return 0;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The flags are set before super.onCreate so they already hold their values when the base
		// class's creation steps run.
		mContext = getActivity();
		isEnableSearchAllUsers = isEnableSearchAllUsers();
		isYourMatches = isEnableUserMatches();
		
		super.onCreate(savedInstanceState);

        if(getAbstractAdapter() instanceof AdapterConfig){
        	 ((AdapterConfig) getAbstractAdapter()).setIsUser(true);
        }
		
		// Always Show Search View
		setSearchEnabled(true);
		setDisplayShowTitleEnabled(true);
		setFlockActionBarTitle(R.string.attendees);

    }

	@Override
	protected void getIntentArgs() {
    	
    }

	@Override
	protected int getLoaderIdentifier() {
		return USER_LIST_LOADER_ID;
	}
	
	/**
	 * Reads the cloud configuration setting, passing false as the third argument; subclasses
	 * override this to force a value.
	 */
	protected boolean isEnableSearchAllUsers() {
		// override this method in your subclass
		return CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_SEARCH_ALL_USERS, false);
	}
	
	protected boolean isEnableUserMatches() {
		// override this method in your subclass
		return CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_PEOPLE_MATCHING, false);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The search view is only wired when the base menu setup has produced one.
		if (globalSearchView != null) {
			globalSearchView.setSearchIconClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainTabActivity) getActivity()).changeBottomBarVisibility(false);
					setDisplayShowTitleEnabled(globalSearchView.isIconified());
					onGlobalSearchViewClicked();
				}
			});
		}
	}
	
	@Override
	protected String getEmptyViewText() {
		if (isEnableSearchAllUsers) return getResources().getString(R.string.search_users);
		return super.getEmptyViewText();
	}
	protected void onGlobalSearchViewClicked() {}

	@Override
	public boolean isSectionEnabled() {
		// We don't want headers for users.  
		return false;
	}
	
	@Override
	public void triggerServerSearch(Uri uri) {
		// The query is path segment index 2, so a URI whose path is a/b/smith searches for
		// "smith"; the URI needs at least three segments. An empty query sends no server request.
		final String query = uri.getPathSegments().get(2);
		if(!StringUtils.isEmpty(query) ) {
			ServerApi.searchUsersByName(query, getReceiver());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	// When searching all users is enabled, the empty list shows a prompt to search instead of
    	// the default empty text.
    	if (isEnableSearchAllUsers) {
    		updateCustomEmptyView(false);
    		TextView emptyText = ((TextView)getAbsListView().getEmptyView().findViewById(R.id.empty_list_textview));
    	    emptyText.setText(R.string.enable_search_all_users_empty_view_prompt) ;
    	}
		// Null arguments start the loader without a search URI, so the subclass falls back to its
		// default data.
		restartListLoader(null);
	}
	
	@Override
	protected void onSearch(String query) {
		// The search-text metric is sent once per fragment instance, on the first change only.
		if (!isTextViewEnterTextTracked) {
			trackSearchTextChange();
			isTextViewEnterTextTracked = true;
		}
		
		Bundle args = new Bundle();
		Uri loaderUri = getSearchUri(query);
		// An empty query leaves the bundle empty, which the subclass loader treats as "no search".
		if (!StringUtils.isEmpty(query)) {
			args.putString(URI, loaderUri.toString());
		}
		restartListLoader(args);
	}
	
	protected void restartListLoader(Bundle loaderArgs) {
		// Restarting with the same id discards the previous loader and its results before loading
		// again.
		getLoaderManager().restartLoader(USER_LIST_LOADER_ID, loaderArgs, this);
	}
	
	protected abstract Uri getSearchUri(String query);
	
	private void trackSearchTextChange(){
		MetricBuilder.create()
				.setMetricType("action")
				.setIdentifier("enterListSearchTextField")
				.addMetadata("ListId", null)
				.addMetadata("View", getViewTrackerConstant())
				.track();
	}

	@Override
	protected boolean isRefreshButtonVisible() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof TabFragmentActivity) {
			((MainTabActivity) getActivity()).resetToolbar();
		}
	}

}
