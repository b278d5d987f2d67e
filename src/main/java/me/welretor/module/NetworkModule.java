/*
 * Dagger 1 module that keeps one application Context and supplies three singletons: an
 * ApiJobManager, an EventQueueManager and a String named "apiVersion". The last two are built from
 * a ServiceInfo that this module does not provide, so the graph has to get ServiceInfo from
 * another module. The generated NetworkModule$$ModuleAdapter reads these annotations and calls the
 * provider methods.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Provides;

import javax.inject.Named;
import javax.inject.Singleton;

import me.welretor.action.Reviewer;
import me.welretor.analytics.DDTrackerService;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.network.NetworkRequester;
import me.welretor.job.ApiJobManager;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.ItemInfoFragment;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.MyAgendaAdapter;
import me.welretor.ui.agenda.NestedAgendaAdapter;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.agenda.details.ContextualButtonManager;
import me.welretor.ui.cards.SatisfactionCardActivityInfoView;
import me.welretor.ui.channels.ChannelsAttendeeListFragment;
import me.welretor.ui.channels.ChannelsProfileCardDialogFragment;
import me.welretor.ui.channels.FollowRecommendationListAdapter;
import me.welretor.ui.dialog.CommentDialogFragment;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffListFragment;
import me.welretor.ui.exhibitor.collateral.CollateralItemRow;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.exhibitor.details.SendMessageFragment;
import me.welretor.ui.image.GalleryImageFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;
import me.welretor.ui.itemlists.SelectedUsersListFragment;
import me.welretor.ui.map.LocationFocusView;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;
import me.welretor.ui.user.profilev2.ProfileHeroShotView;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.FollowingActivityInfoView;

@dagger.Module(complete = false, library = true, injects = {NetworkRequester.class, BaseService.class, HashtagFeedFragmentActivity.class, AgendaCursorAdapter.class,
		ContextualButtonManager.class, CheckinInfoView.class, GalleryImageFragment.class, CheckinCommentsFragment.class, BaseUserListFragment.class, FollowingActivityInfoView.class,
		CUsersListFragment.class, SelectedUsersListFragment.class, ConnectionsListFragmnet.class,
		ItemInfoFragment.class, Reviewer.class, LocationFocusView.class, CommentDialogFragment.class, DDTrackerService.class,
		LeaderBoardFragment.class, SpeakerDetailsFragment.class, ProfileHeroShotView.class, ProfileV2Fragment.class,
		SatisfactionCardActivityInfoView.class, SendMessageFragment.class, ExhibitorDetailsFragment.class, ChannelsProfileCardDialogFragment.class,
		ChannelsAttendeeListFragment.class, BoothStaffListFragment.class, CollateralItemRow.class,NoteCard.class,AttendeeScanActivity.class,
		FollowRecommendationListAdapter.class, NestedAgendaAdapter.class, MyAgendaAdapter.class})
public class NetworkModule {

	// The Context is kept for the module's lifetime and shared by the job manager and the event
	// queue providers. It is not checked for null.
	private final Context appContext;

	public NetworkModule(Context context) {
		appContext = context;
	}

	@Provides
	@Singleton
	ApiJobManager provideJobManager() {
		// @Singleton means the graph calls this at most once and hands every injection site the
		// same ApiJobManager.
		return ApiJobManager.getInstance(appContext);
	}
	
	@Provides
	@Singleton
	EventQueueManager provideEventQueueManager(ServiceInfo si) {
		// The EventQueueManager receives both the stored Context and the ServiceInfo resolved from
		// the graph.
		return EventQueueManager.getInstance(appContext, si);
	}
	
	@Provides
	@Named("apiVersion")
	@Singleton
	String provideApiVersion(ServiceInfo si) { 
		// Because this is a singleton, the version is read from ServiceInfo once. Later injections
		// get that same string even if ServiceInfo would now report a different one.
		return si.getApiVersion();
	}
}
