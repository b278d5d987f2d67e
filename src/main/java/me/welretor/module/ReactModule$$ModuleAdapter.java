/*
 * Registers ReactModule's single provider method with Dagger 1. The adapter passes the module's
 * injection settings to ModuleAdapter and binds ReactSDK to a ProvidesBinding that calls
 * provideReactSDK on the module instance.
 */
package me.welretor.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import me.welretor.reactsdk.ReactSDK;

/**
 * A manager of modules and provides a way to locate injectable members.
 */
public final class ReactModule$$ModuleAdapter extends ModuleAdapter<me.welretor.module.ReactModule> {
  /**
   * These are the members-injection keys for the two classes listed in ReactModule's injects
   * attribute.
   */
  private static final String[] INJECTS = { "members/me.welretor.reactsdk.ReactPluginFragment", "members/me.welretor.reactsdk.DDGlobalReactInstanceManager", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public ReactModule$$ModuleAdapter() {
    // With complete=false and library=true, the graph neither requires every dependency to be
    // bound here nor reports ReactSDK as an error when nothing uses it.
    super(me.welretor.module.ReactModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(BindingsGroup map, me.welretor.module.ReactModule module) {
    map.contributeProvidesBinding("me.welretor.reactsdk.ReactSDK", new ProvideReactSDKProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class ProvideReactSDKProvidesAdapter extends ProvidesBinding<ReactSDK>
      implements Provider<ReactSDK> {
    private final me.welretor.module.ReactModule module;

    public ProvideReactSDKProvidesAdapter(me.welretor.module.ReactModule module) {
      // singleton=true makes the graph keep one ReactSDK. There is no dependency, so attach and
      // getDependencies are not overridden.
      super("me.welretor.reactsdk.ReactSDK", true, "me.welretor.module.ReactModule", "provideReactSDK");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ReactSDK get() {
      return module.provideReactSDK();
    }
  }
}
