/*
 * Tells Dagger's object graph how to get a ServiceInfo from ServiceInfoModule. getBindings
 * registers one provides binding under the ServiceInfo key, and that binding's get calls the
 * module's provideServiceInfo.
 */
package me.welretor.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * A manager of modules and provides a way to locate injectable members.
 */
public final class ServiceInfoModule$$ModuleAdapter extends ModuleAdapter<me.welretor.module.ServiceInfoModule> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ServiceInfoModule$$ModuleAdapter() {
    // Passes the module with no injectable types, static injections or included modules. The flags
    // say that it overrides nothing, is not complete on its own and is a library module.
    super(me.welretor.module.ServiceInfoModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(BindingsGroup map, me.welretor.module.ServiceInfoModule module) {
    // The key is ServiceInfo's fully qualified name, so every injection of ServiceInfo resolves
    // through this binding.
    map.contributeProvidesBinding("me.welretor.api.impl.base.ServiceInfo", new ProvideServiceInfoProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class ProvideServiceInfoProvidesAdapter extends ProvidesBinding<ServiceInfo>
      implements Provider<ServiceInfo> {
    private final me.welretor.module.ServiceInfoModule module;

    public ProvideServiceInfoProvidesAdapter(me.welretor.module.ServiceInfoModule module) {
      // The true flag marks the binding as a singleton, so the graph calls provideServiceInfo once
      // and reuses the result.
      super("me.welretor.api.impl.base.ServiceInfo", true, "me.welretor.module.ServiceInfoModule", "provideServiceInfo");
      this.module = module;
      // A library binding is not reported as unused when nothing in the graph injects it.
      setLibrary(true);
    }

    @Override
    public ServiceInfo get() {
      return module.provideServiceInfo();
    }
  }
}
