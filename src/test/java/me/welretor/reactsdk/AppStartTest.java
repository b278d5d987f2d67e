/*
 * Checks that the WelreTorApplication Robolectric creates has built its object graph. Service URLs
 * come from the settings it loads, and injecting a ReactPluginFragment yields a ReactSDKImpl that
 * the global React instance manager shares. NetworkModule's bindings resolve to the same
 * singletons that the getInstance methods return. GraphProbe is injected through the graph
 * extended with ProbeModule, using the InjectAdapter and ModuleAdapter classes that Dagger 1 loads
 * by their $$-suffixed names.
 */
package me.welretor.reactsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.WelreTorApplication;
import me.welretor.api.network.EventQueueManager;
import me.welretor.external.ReactSDKImpl;
import me.welretor.job.ApiJobManager;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Asks the app's graph for what NetworkModule provides. */
    public static class GraphProbe {
        @Inject EventQueueManager eventQueueManager;
        @Inject ApiJobManager apiJobManager;
        @Inject @Named("apiVersion") String apiVersion;
    }

    /** What Dagger's compiler would write for GraphProbe. */
    public static final class GraphProbe$$InjectAdapter extends Binding<GraphProbe> implements MembersInjector<GraphProbe> {
        private Binding<EventQueueManager> eventQueueManager;
        private Binding<ApiJobManager> apiJobManager;
        private Binding<String> apiVersion;

        public GraphProbe$$InjectAdapter() {
            // No provide key, so this binding only injects members; it is keyed "members/" plus
            // the class name, is not a singleton and is required by GraphProbe.
            super(null, "members/" + GraphProbe.class.getName(), false, GraphProbe.class);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void attach(Linker linker) {
            // Resolves each dependency by its Dagger key string; the qualified String uses the
            // Named annotation's text as a prefix.
            ClassLoader loader = getClass().getClassLoader();
            eventQueueManager = (Binding<EventQueueManager>) linker.requestBinding("me.welretor.api.network.EventQueueManager", GraphProbe.class, loader);
            apiJobManager = (Binding<ApiJobManager>) linker.requestBinding("me.welretor.job.ApiJobManager", GraphProbe.class, loader);
            apiVersion = (Binding<String>) linker.requestBinding("@javax.inject.Named(value=apiVersion)/java.lang.String", GraphProbe.class, loader);
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Listing the three as members-injection dependencies lets the linker attach them
            // before injectMembers runs.
            injectMembersBindings.add(eventQueueManager);
            injectMembersBindings.add(apiJobManager);
            injectMembersBindings.add(apiVersion);
        }

        @Override
        public void injectMembers(GraphProbe probe) {
            // Each attached binding's get() supplies the object the app's graph holds for that
            // key.
            probe.eventQueueManager = eventQueueManager.get();
            probe.apiJobManager = apiJobManager.get();
            probe.apiVersion = apiVersion.get();
        }
    }

    /**
     * complete = false lets the module depend on bindings from the app graph. library = true keeps
     * unused bindings from being errors. injects names GraphProbe, so the extended graph may
     * inject it.
     */
    @dagger.Module(injects = GraphProbe.class, complete = false, library = true)
    public static class ProbeModule {
    }

    /** What Dagger's compiler would write for ProbeModule. */
    public static final class ProbeModule$$ModuleAdapter extends ModuleAdapter<ProbeModule> {
        public ProbeModule$$ModuleAdapter() {
            // The arguments follow the annotation: GraphProbe's members key is the injectable
            // type, with no static injections, no overrides, no includes, complete false and
            // library true.
            super(ProbeModule.class, new String[]{"members/" + GraphProbe.class.getName()}, new Class<?>[0], false,
                    new Class<?>[0], false, true);
        }

        @Override
        public void getBindings(BindingsGroup bindings, ProbeModule module) {
        }
    }

    @Test
    public void startBuildsTheGraphFromTheSettingsFile() {
        WelreTorApplication app = (WelreTorApplication) RuntimeEnvironment.getApplication();
        assertSame(app, WelreTorApplication.getInstance());
        assertEquals("http://127.0.0.1:18080/api/v2", app.getServiceInfo().getApiV2Url());

        ReactPluginFragment fragment = new ReactPluginFragment();
        // Injection fills fragment.reactSDK from the app graph.
        app.inject(fragment);
        assertTrue(fragment.reactSDK instanceof ReactSDKImpl);
        // The manager built with a bundle file holds the same ReactSDK instance as the fragment.
        // It is released at the end so later tests start without it.
        DDGlobalReactInstanceManager manager = DDGlobalReactInstanceManager.getInstance(app, new File(app.getFilesDir(), "cards.bundle"));
        assertSame(fragment.reactSDK, manager.reactSDK);

        GraphProbe probe = new GraphProbe();
        app.getObjectGraph().plus(new ProbeModule()).inject(probe);
        assertSame(EventQueueManager.getInstance(app, app.getServiceInfo()), probe.eventQueueManager);
        assertSame(ApiJobManager.getInstance(app), probe.apiJobManager);
        // The graph's apiVersion binding is the string "2".
        assertEquals("2", probe.apiVersion);
        DDGlobalReactInstanceManager.release();
    }
}
