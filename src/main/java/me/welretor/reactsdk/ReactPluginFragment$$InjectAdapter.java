/*
 * Dagger binding that builds ReactPluginFragment instances and fills their injected field. attach
 * must run first: it asks the Linker for the ReactSDK binding, which getDependencies then reports
 * as a members-injection dependency. get builds the fragment with its no-argument constructor, and
 * injectMembers assigns reactSDK from that binding.
 */
package me.welretor.reactsdk;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} for {@code ReactPluginFragment}.
 */
public final class ReactPluginFragment$$InjectAdapter extends Binding<ReactPluginFragment>
    implements Provider<ReactPluginFragment>,
        MembersInjector<ReactPluginFragment> {
  private Binding<ReactSDK> reactSDK;

  public ReactPluginFragment$$InjectAdapter() {
    // Key, members key, not a singleton, and the bound class.
    super("me.welretor.reactsdk.ReactPluginFragment",
        "members/me.welretor.reactsdk.ReactPluginFragment",
        false,
        ReactPluginFragment.class);
  }

  @Override public void attach(Linker linker) {
    reactSDK = (Binding<ReactSDK>) linker.requestBinding("me.welretor.reactsdk.ReactSDK", ReactPluginFragment.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(reactSDK);
  }

  @Override public ReactPluginFragment get() {
    ReactPluginFragment result = new ReactPluginFragment();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(ReactPluginFragment object) {
    object.reactSDK = reactSDK.get();
  }
}
