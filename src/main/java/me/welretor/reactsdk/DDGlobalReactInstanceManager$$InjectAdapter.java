/*
 * Injects the ReactSDK dependency into DDGlobalReactInstanceManager. attach asks the linker for
 * the ReactSDK binding, getDependencies reports it as a members dependency, and injectMembers
 * copies its value into the package-visible reactSDK field. attach must run before injectMembers,
 * since the binding is null until then.
 */
package me.welretor.reactsdk;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DDGlobalReactInstanceManager$$InjectAdapter extends Binding<DDGlobalReactInstanceManager> implements MembersInjector<DDGlobalReactInstanceManager> {
  private Binding<ReactSDK> reactSDK;

  public DDGlobalReactInstanceManager$$InjectAdapter() {
    super(null, "members/me.welretor.reactsdk.DDGlobalReactInstanceManager", false, DDGlobalReactInstanceManager.class);
  }
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    reactSDK = (Binding<ReactSDK>)linker.requestBinding("me.welretor.reactsdk.ReactSDK", DDGlobalReactInstanceManager.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(reactSDK);
  }
  @Override
  public void injectMembers(DDGlobalReactInstanceManager object) {
    object.reactSDK = reactSDK.get();
  }
}
