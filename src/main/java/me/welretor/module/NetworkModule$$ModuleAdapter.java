/*
 * Registers NetworkModule's provider methods with Dagger 1's object graph through plain code
 * instead of reflection. The constructor hands the module class and its injection settings to
 * ModuleAdapter. getBindings adds one ProvidesBinding per provider method, each under a string
 * key, and each binding's get calls the matching method on the shared module instance. The two
 * bindings that need ServiceInfo look it up in attach, report it in getDependencies so graph
 * validation can see the edge, and read it in get. Because of this, the Linker has to run attach
 * before get is called.
 */
package me.welretor.module;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.EventQueueManager;
import me.welretor.job.ApiJobManager;

/**
 * A manager of modules and provides a way to locate injectable members.
 */
public final class NetworkModule$$ModuleAdapter extends ModuleAdapter<me.welretor.module.NetworkModule> {
  /**
   * Each entry is a members-injection key, "members/" followed by a fully qualified class name.
   * The list mirrors the injects list on NetworkModule's annotation, so a class added there
   * without a matching entry here cannot be injected through this adapter.
   */
  private static final String[] INJECTS = { "members/me.welretor.api.network.NetworkRequester", "members/me.welretor.api.impl.base.BaseService", "members/me.welretor.ui.activityfeed.HashtagFeedFragmentActivity", "members/me.welretor.ui.agenda.AgendaCursorAdapter", "members/me.welretor.ui.agenda.details.ContextualButtonManager", "members/me.welretor.views.activityfeed.CheckinInfoView", "members/me.welretor.ui.image.GalleryImageFragment", "members/me.welretor.ui.CheckinCommentsFragment", "members/me.welretor.ui.BaseUserListFragment", "members/me.welretor.views.activityfeed.FollowingActivityInfoView", "members/me.welretor.ui.itemlists.CUsersListFragment", "members/me.welretor.ui.itemlists.SelectedUsersListFragment", "members/me.welretor.ui.itemlists.ConnectionsListFragmnet", "members/me.welretor.ui.ItemInfoFragment", "members/me.welretor.action.Reviewer", "members/me.welretor.ui.map.LocationFocusView", "members/me.welretor.ui.dialog.CommentDialogFragment", "members/me.welretor.analytics.DDTrackerService", "members/me.welretor.ui.LeaderBoardFragment", "members/me.welretor.ui.speaker.details.SpeakerDetailsFragment", "members/me.welretor.ui.user.profilev2.ProfileHeroShotView", "members/me.welretor.ui.user.profilev2.ProfileV2Fragment", "members/me.welretor.ui.cards.SatisfactionCardActivityInfoView", "members/me.welretor.ui.exhibitor.details.SendMessageFragment", "members/me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment", "members/me.welretor.ui.channels.ChannelsProfileCardDialogFragment", "members/me.welretor.ui.channels.ChannelsAttendeeListFragment", "members/me.welretor.ui.exhibitor.boothstaff.BoothStaffListFragment", "members/me.welretor.ui.exhibitor.collateral.CollateralItemRow", "members/me.welretor.ui.notes.NoteCard", "members/me.welretor.ui.agenda.attendeescan.AttendeeScanActivity", "members/me.welretor.ui.channels.FollowRecommendationListAdapter", "members/me.welretor.ui.agenda.NestedAgendaAdapter", "members/me.welretor.ui.agenda.MyAgendaAdapter", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public NetworkModule$$ModuleAdapter() {
    super(me.welretor.module.NetworkModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(BindingsGroup map, me.welretor.module.NetworkModule module) {
    // Keys are plain class names. The lookup key must match the injected type's name exactly, or
    // the binding is not found.
    map.contributeProvidesBinding("me.welretor.job.ApiJobManager", new ProvideJobManagerProvidesAdapter(module));
    map.contributeProvidesBinding("me.welretor.api.network.EventQueueManager", new ProvideEventQueueManagerProvidesAdapter(module));
    // A qualified key takes the form "annotation/type". Only an injection point marked
    // @Named("apiVersion") on a String reaches this binding, not a bare String.
    map.contributeProvidesBinding("@javax.inject.Named(value=apiVersion)/java.lang.String", new ProvideApiVersionProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class ProvideJobManagerProvidesAdapter extends ProvidesBinding<ApiJobManager>
      implements Provider<ApiJobManager> {
    private final me.welretor.module.NetworkModule module;

    public ProvideJobManagerProvidesAdapter(me.welretor.module.NetworkModule module) {
      // The arguments are the provided key, singleton=true (the graph reuses one instance), the
      // module name and the method name, which is used in error messages. setLibrary(true) keeps
      // an unused binding from being reported as an error.
      super("me.welretor.job.ApiJobManager", true, "me.welretor.module.NetworkModule", "provideJobManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ApiJobManager get() {
      // There is no dependency to resolve, so this binding does not override attach or
      // getDependencies.
      return module.provideJobManager();
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class ProvideEventQueueManagerProvidesAdapter extends ProvidesBinding<EventQueueManager>
      implements Provider<EventQueueManager> {
    /**
     * This field is null until attach runs, so calling get before linking would throw a
     * NullPointerException.
     */
    private Binding<ServiceInfo> serviceInfo;
    private final me.welretor.module.NetworkModule module;

    public ProvideEventQueueManagerProvidesAdapter(me.welretor.module.NetworkModule module) {
      super("me.welretor.api.network.EventQueueManager", true, "me.welretor.module.NetworkModule", "provideEventQueueManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Asks the Linker for the ServiceInfo binding. NetworkModule.class names who is asking in
      // error reports, and the class loader is used to load the binding class. The unchecked cast
      // relies on the key naming ServiceInfo.
      serviceInfo = (Binding<ServiceInfo>) linker.requestBinding("me.welretor.api.impl.base.ServiceInfo", me.welretor.module.NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Adds ServiceInfo as a provision dependency rather than a members-injection one, so graph
      // validation treats it as required to construct EventQueueManager.
      getBindings.add(serviceInfo);
    }

    @Override
    public EventQueueManager get() {
      // Resolves ServiceInfo through its own binding on each call, then passes it to the module.
      // Because the binding is marked singleton, the graph caches the result instead of calling
      // this on every injection.
      return module.provideEventQueueManager(serviceInfo.get());
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class ProvideApiVersionProvidesAdapter extends ProvidesBinding<String>
      implements Provider<String> {
    private Binding<ServiceInfo> serviceInfo;
    private final me.welretor.module.NetworkModule module;

    public ProvideApiVersionProvidesAdapter(me.welretor.module.NetworkModule module) {
      // Uses the same qualified key as the one registered in getBindings, so the two strings must
      // change together.
      super("@javax.inject.Named(value=apiVersion)/java.lang.String", true, "me.welretor.module.NetworkModule", "provideApiVersion");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Uses the same lookup as the EventQueueManager binding. Both adapters depend on one
      // ServiceInfo binding, which another module has to supply.
      serviceInfo = (Binding<ServiceInfo>) linker.requestBinding("me.welretor.api.impl.base.ServiceInfo", me.welretor.module.NetworkModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(serviceInfo);
    }

    @Override
    public String get() {
      // The String returned comes straight from ServiceInfo.getApiVersion. A null returned there
      // would be handed to the injection sites unchanged.
      return module.provideApiVersion(serviceInfo.get());
    }
  }
}
