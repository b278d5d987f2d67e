/*
 * Drives the React plugin screen under Robolectric against a local HTTP server that is started
 * before each test and stopped after it. The server counts every request in downloads. It answers
 * paths ending in .patch with a diff of the bundled 0.40.0 base bundle, or with junk text when the
 * path starts with /Bad. It answers other paths with one line registering the path as a module,
 * and it uses status 404 for paths starting with /gone. Each test opens the activity with open,
 * runs the started download service with runDownload, and waits in awaitModule until a module name
 * or a toast appears before checking the root view, the stored file and the toasts.
 */
package me.welretor.reactsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.react.ReactRootView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;
import me.welretor.testutil.TestUtil;
import me.welretor.ui.phone.ReactPluginFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ReactPluginFragmentTest {

    /**
     * Application context shared by the helpers; plugin files and assets are resolved against it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Bound to port 0 so the system picks a free port; base is then built from the port actually
     * bound.
     */
    private HttpServer server;
    private String base;
    /**
     * Incremented on the server's thread for each request, 404s included; only the shared-download
     * test reads it, to prove a single fetch.
     */
    private int downloads;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                downloads++;
                String path = exchange.getRequestURI().getPath();
                // getPath excludes the query, and substring(1) drops the leading slash. For
                // example, /Agenda.bundle?module=Agenda gives
                // AppRegistry.registerComponent('Agenda.bundle');, and /Cards.manifest.bundle
                // gives the 'Cards.manifest.bundle' name expected in the manifest test.
                String body = path.endsWith(".patch") ? (path.startsWith("/Bad") ? "not a patch" : patchText())
                        : "AppRegistry.registerComponent('" + path.substring(1) + "');";
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The body length is taken from the UTF-8 bytes rather than the string, and a body
                // is still written with a 404.
                exchange.sendResponseHeaders(path.startsWith("/gone") ? 404 : 200, bytes.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges in progress.
        server.stop(0);
    }

    private String asset(String name) throws IOException {
        try (InputStream is = app.getAssets().open(name)) {
            return IOUtils.toString(is, "UTF-8");
        }
    }

    /**
     * Builds a patch that turns the base asset into the same text plus one registration line, so a
     * correct apply yields exactly what the patch test compares against.
     */
    private String patchText() throws IOException {
        String base40 = asset("base.android.0.40.0.bundle");
        DiffMatchPatch patcher = new DiffMatchPatch();
        return patcher.patchToText(patcher.patchMake(base40, base40 + "AppRegistry.registerComponent('Patched');"));
    }

    private ActivityController<ReactPluginFragmentActivity> open(String url) {
        // setup takes the activity through create, start and resume, so the fragment has already
        // asked for its download when this returns.
        return Robolectric.buildActivity(ReactPluginFragmentActivity.class, ReactPluginFragmentActivity.createIntent(app, url)).setup();
    }

    /** The next start of the download service (the Facebook SDK starts services of its own). */
    private Intent nextDownload() {
        // Pulls started services until one targets DDReactDownloadService, dropping those with no
        // component or another class. Each call consumes the services it reads, and it returns
        // null once none remain.
        Intent service;
        do {
            service = shadowOf((Application) app).getNextStartedService();
        } while (service != null && (service.getComponent() == null
                || !service.getComponent().getClassName().equals(DDReactDownloadService.class.getName())));
        return service;
    }

    /** Runs the download service the fragment started, as the device would, listed as running. */
    private void runDownload() {
        Intent service = nextDownload();
        // The fake running-service list is replaced with only this component, matching the
        // download service as it runs on a device.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // Creates the service with the fragment's own intent and delivers one start with flags 0
        // and start id 1.
        Robolectric.buildService(DDReactDownloadService.class, service).create().startCommand(0, 1);
    }

    private static ReactRootView rootView(ReactPluginFragmentActivity activity) {
        return (ReactRootView) activity.findViewById(R.id.react_view);
    }

    private static void awaitModule(final ReactPluginFragmentActivity activity) throws Exception {
        TestUtil.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A toast also ends the wait, so failure paths return too. A toast left over from
                // earlier in the same test makes this true at once.
                return rootView(activity).getJSModuleName() != null || ShadowToast.getLatestToast() != null;
            }
        }, 10000);
    }

    @Test
    public void pluginBundleIsDownloadedAndItsModuleStarted() throws Exception {
        // The #section fragment is part of the opened URL, yet the test expects the stored file
        // under the URL without it.
        String url = base + "Agenda.bundle?module=Agenda#section";
        ActivityController<ReactPluginFragmentActivity> controller = open(url);
        ReactPluginFragmentActivity activity = controller.get();
        runDownload();
        awaitModule(activity);

        assertEquals("Agenda", rootView(activity).getJSModuleName());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertTrue(ReactUtils.getReactFile(base + "Agenda.bundle?module=Agenda", app).exists());

        // The menu key is handled and reports true; other keys such as A are passed on and report
        // false.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));

        ReactPluginFragment fragment = (ReactPluginFragment) activity.getCurrentFragment();
        fragment.onSetTitle("From JavaScript");
        fragment.onSetNavigationBarHidden(true);
        assertEquals("From JavaScript", activity.getSupportActionBar().getTitle());
        assertFalse(activity.getSupportActionBar().isShowing());
        // While paused, a title set from JavaScript must not reach the action bar; the title stays
        // "From JavaScript".
        controller.pause();
        fragment.onSetTitle("While paused");
        assertEquals("From JavaScript", activity.getSupportActionBar().getTitle());
        controller.resume();

        // Back on the plugin screen is expected to finish the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patchAndManifestBundlesAreBuiltOnTheirBaseBundles() throws Exception {
        // The .patch URL makes the server send a diff. The expected file is the 0.40.0 base asset
        // followed by the Patched registration.
        String patchUrl = base + "Patched.patch?module=Patched";
        ReactPluginFragmentActivity patched = open(patchUrl).get();
        runDownload();
        awaitModule(patched);
        assertEquals(asset("base.android.0.40.0.bundle") + "AppRegistry.registerComponent('Patched');",
                FileUtils.readFileToString(ReactUtils.getReactFile(patchUrl, app), "UTF-8"));

        String manifestUrl = base + "Cards.manifest.bundle?module=Cards";
        ReactPluginFragmentActivity manifest = open(manifestUrl).get();
        runDownload();
        awaitModule(manifest);
        // A manifest bundle is expected as the 0.46.4 manifest asset, a newline, then the server's
        // body.
        assertEquals(asset("base.android.0.46.4.manifest.bundle") + "\nAppRegistry.registerComponent('Cards.manifest.bundle');",
                FileUtils.readFileToString(ReactUtils.getReactFile(manifestUrl, app), "UTF-8"));
    }

    @Test
    public void oneUrlSharesOneDownloadAndAPausedScreenGetsItOnResume() throws Exception {
        String url = base + "Shared.bundle?module=Shared";
        ActivityController<ReactPluginFragmentActivity> controller = open(url);
        // Asking twice for one URL must give the same ticket, so only one download is queued.
        String ticket = ReactModuleDownloader.INST.downloadModule(app, url);
        assertEquals(ticket, ReactModuleDownloader.INST.downloadModule(app, url));
        // Pausing before the download runs makes the result arrive while the screen cannot show
        // it.
        controller.pause();
        runDownload();
        // After the one service run, no second download service start is expected.
        assertNull(nextDownload());
        TestUtil.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one request and an existing file show that the screen and the two direct
                // calls shared one download.
                return downloads == 1 && ReactUtils.getReactFile(base + "Shared.bundle?module=Shared", app).exists();
            }
        }, 10000);
        // The paused screen must not have started the module yet.
        assertNull(rootView(controller.get()).getJSModuleName());

        // On resume, the screen is expected to pick up the finished download and start Shared.
        controller.resume();
        awaitModule(controller.get());
        assertEquals("Shared", rootView(controller.get()).getJSModuleName());
    }

    @Test
    public void failedDownloadFallsBackToTheKeptFile() throws Exception {
        // The /gone path makes the server reply 404, while the module name Kept comes from the
        // query.
        String url = base + "gone.bundle?module=Kept";
        ReactPluginFragmentActivity nothingKept = open(url).get();
        runDownload();
        awaitModule(nothingKept);
        // With no earlier file, the failed download only shows the toast and starts no module.
        assertEquals("Failed to download latest version", ShadowToast.getTextOfLatestToast());
        assertNull(rootView(nothingKept).getJSModuleName());

        // Writing a file at the URL's path stands for a bundle kept from an earlier download.
        FileUtils.writeStringToFile(ReactUtils.getReactFile(url, app), "AppRegistry.registerComponent('Kept');", "UTF-8");
        ReactPluginFragmentActivity kept = open(url).get();
        runDownload();
        // This waits on the module alone, because the toast from the first half is still the
        // latest and would end awaitModule at once.
        TestUtil.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rootView(kept).getJSModuleName() != null;
            }
        }, 10000);
        assertEquals("Kept", rootView(kept).getJSModuleName());
    }

    @Test
    public void unwritableBundlesAndBadPatchesAreFailedDownloads() throws Exception {
        // Two names get a folder at their file path, one plain and one manifest bundle, and the
        // Bad patch gets junk text; all three must count as failed downloads.
        for (String name : new String[]{"Dir.bundle?module=Dir", "Dir.manifest.bundle?module=Dir", "Bad.patch?module=Bad"}) {
            String url = base + name;
            if (name.startsWith("Dir")) {
                // A folder stands where the bundle file is written.
                assertTrue(ReactUtils.getReactFile(url, app).mkdirs());
            }
            // Clearing toasts keeps each round's check to its own toast and stops awaitModule from
            // returning on the previous one.
            ShadowToast.reset();
            ReactPluginFragmentActivity activity = open(url).get();
            runDownload();
            awaitModule(activity);
            assertTrue(name, ShadowToast.showedToast("Failed to download latest version"));
        }
    }

    @Test
    public void recreatedScreenWhoseBundleIsGoneCloses() throws Exception {
        String url = base + "Lost.bundle?module=Lost";
        ActivityController<ReactPluginFragmentActivity> controller = open(url);
        runDownload();
        awaitModule(controller.get());
        // The stored bundle is removed after a successful load, so the recreated screen finds
        // nothing.
        assertTrue(ReactUtils.getReactFile(url, app).delete());
        // Recreating is expected to show "File not found" and finish.
        controller.recreate();
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void localPluginRunsTheBundledAppWithoutADownload() {
        // A local url names the developer's machine; nothing is fetched from it.
        ReactPluginFragmentActivity local = open("http://10.0.2.2:8081/index.bundle?module=Local").get();
        // The module name from the query is set during setup, with no wait and no download
        // service.
        assertEquals("Local", rootView(local).getJSModuleName());
        assertNull(nextDownload());
    }

    @Test
    public void blankUrlShowsTheInvalidUrlToast() {
        // A blank URL is expected to show the invalid-URL toast and start no download.
        open(" ");
        assertEquals(app.getString(R.string.invalid_plugin_url), ShadowToast.getTextOfLatestToast());
        assertNull(nextDownload());
    }

    /**
     * With a plain Application instead of the app's own class, opening the screen must throw a
     * RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    @Config(application = Application.class)
    public void applicationWithoutTheGraphIsRefused() {
        open(base + "Agenda.bundle?module=Agenda");
    }
}
