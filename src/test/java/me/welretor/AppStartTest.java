package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.welretor.reactsdk.ReactPluginFragment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startBuildsTheGraphFromTheSettingsFile() {
        WelreTorApplication app = (WelreTorApplication) RuntimeEnvironment.getApplication();
        assertSame(app, WelreTorApplication.getInstance());
        assertEquals("http://127.0.0.1:18080/api/v2", app.getServiceInfo().getApiV2Url());
        ReactPluginFragment fragment = new ReactPluginFragment();
        app.inject(fragment);
    }
}
