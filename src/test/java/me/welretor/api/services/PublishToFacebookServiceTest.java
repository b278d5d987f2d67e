/*
 * Tests PublishToFacebookService and FacebookSessionManager against the Facebook SDK's static
 * token and profile state. It listens on the default EventBus for FacebookPublishStatusEvent. A
 * failed publish is expected to set push_to_facebook to false in the welretor_state preferences,
 * toast post_failed_facebook, and stop the service itself. setUp turns that preference on, so each
 * test can see it turned off. The last test drives the session manager directly through read and
 * publish grants, logout, a declined login built by reflection, and clearing.
 */
package me.welretor.api.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import me.welretor.R;
import me.welretor.events.FacebookPublishStatusEvent;
import me.welretor.social.FacebookSessionManager;
import me.welretor.social.FacebookSessionManager.FacebookState;
import me.welretor.testutil.TestUtil;

@RunWith(RobolectricTestRunner.class)
public class PublishToFacebookServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * A CopyOnWriteArrayList, because events may be delivered on another thread while the test
     * thread reads the list.
     */
    private final List<FacebookState> states = new CopyOnWriteArrayList<>();

    /** EventBus subscriber: the publish states the app hears. */
    public void onEvent(FacebookPublishStatusEvent event) {
        states.add(event.getState());
    }

    @Before
    public void setUp() {
        // Registering this test object subscribes its onEvent method, which EventBus finds by name
        // and parameter type.
        EventBus.getDefault().register(this);
        // commit() writes synchronously, so the service reads true when it starts.
        app.getSharedPreferences("welretor_state", Context.MODE_PRIVATE).edit().putBoolean("push_to_facebook", true).commit();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Clearing the SDK's static token keeps one test's sign-in from leaking into the next
        // test.
        AccessToken.setCurrentAccessToken(null);
    }

    private static void signInToFacebook(String... permissions) {
        // Sets a current AccessToken with the given permissions granted, none declined, and null
        // dates for the last two arguments.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "100000000000001", "fb-user", Arrays.asList(permissions),
                Collections.<String>emptyList(), AccessTokenSource.TEST_USER, null, null));
    }

    private ServiceController<PublishToFacebookService> publish(String message, Uri image) {
        // create() followed by startCommand(0, 1) runs onCreate and then onStartCommand with no
        // flags and start id 1.
        return Robolectric.buildService(PublishToFacebookService.class,
                PublishToFacebookService.createIntent(app, message, image)).create().startCommand(0, 1);
    }

    private void awaitPostError() throws Exception {
        // Waits until POST_TO_FACEBOOK_ERROR has been heard, with a limit of 30000 ms, because the
        // failed request reports back asynchronously.
        TestUtil.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.contains(FacebookState.POST_TO_FACEBOOK_ERROR);
            }
        }, 30000);
    }

    private void assertPostFailedAndStopped(ServiceController<PublishToFacebookService> service) {
        // The default is true, so this assertion fails if the key is missing instead of passing by
        // default.
        assertFalse(app.getSharedPreferences("welretor_state", Context.MODE_PRIVATE).getBoolean("push_to_facebook", true));
        assertEquals(app.getString(R.string.post_failed_facebook), ShadowToast.getTextOfLatestToast());
        // isStoppedBySelf shows that the service stopped itself after the failure.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void publishingWithoutATokenClearsTheSessionAndFails() {
        ServiceController<PublishToFacebookService> service = publish("Hello", null);

        // Without a token, all three states arrive before publish returns and in this order, so no
        // wait is needed.
        assertEquals(Arrays.asList(FacebookState.ERROR_CLEAR_TOKEN, FacebookState.READ_PERM_REVOKED,
                FacebookState.POST_TO_FACEBOOK_ERROR), states);
        assertPostFailedAndStopped(service);
        service.destroy();
    }

    @Test
    public void unreachableFacebookFailsTheTextPostAndThePhotoShare() throws Exception {
        // With publish_actions granted, the service attempts the post, which then fails because
        // Facebook cannot be reached from the test.
        signInToFacebook("publish_actions");
        ServiceController<PublishToFacebookService> text = publish("Hello", null);
        awaitPostError();
        assertPostFailedAndStopped(text);

        // Clearing the states means the second wait sees only the share's error, not the text
        // post's.
        states.clear();
        File photo = new File(app.getFilesDir(), "photo.png");
        // A real file on disk gives the share path a file Uri it can open.
        FileUtils.writeByteArrayToFile(photo, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ServiceController<PublishToFacebookService> share = publish("Hello", Uri.fromFile(photo));
        awaitPostError();
        assertPostFailedAndStopped(share);
    }

    @Test
    public void sessionManagerReportsGrantsLogoutAndStopsWhenCleared() throws Exception {
        final List<String> ids = new CopyOnWriteArrayList<>();
        final List<FacebookState> reported = new CopyOnWriteArrayList<>();
        // managerWithoutUI takes only the callback, so the test records every state and user id
        // the manager reports.
        FacebookSessionManager manager = FacebookSessionManager.managerWithoutUI(new FacebookSessionManager.FacebookCallback() {
            @Override
            public void updateUIState(FacebookState state) {
                reported.add(state);
            }

            @Override
            public void updateFacebookUserId(String id) {
                // String.valueOf records a null id as "null", which the logout check below relies
                // on.
                ids.add(String.valueOf(id));
            }
        });
        signInToFacebook("email", "publish_actions");
        // No current profile yet, so the user id arrives only after setCurrentProfile below
        // changes the profile.
        Profile.setCurrentProfile(null);

        manager.openSessionForRead();
        Profile.setCurrentProfile(new Profile("fb-user", "Ann", null, "Lee", "Ann Lee", null));
        TestUtil.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ids.contains("fb-user");
            }
        }, 5000);
        manager.openSessionForPublish();
        // The signed-in token holds both email and publish_actions, and these two grants are the
        // only states reported up to here.
        assertEquals(Arrays.asList(FacebookState.READ_PERM_GRANTED, FacebookState.PUBLISH_PERM_GRANTED), reported);

        // closeSession(true) logs out. The SDK token becomes null, READ_PERM_REVOKED is the third
        // state, and the last user id recorded is "null".
        manager.closeSession(true);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(FacebookState.READ_PERM_REVOKED, reported.get(2));
        assertEquals("null", ids.get(ids.size() - 1));

        // A login in which the user declines the asked permission is reported as an error.
        manager.updateSessionData(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, declinedLogin("email"));
        assertEquals(FacebookState.ERROR, reported.get(3));

        // After clearFacebookSM, publishToFacebook reports nothing, so the count stays at four.
        manager.clearFacebookSM();
        manager.publishToFacebook("Hello", null);
        assertEquals(4, reported.size());
    }

    /** What Facebook's login screen returns when the permission was asked for and declined: the public profile only. */
    private static Intent declinedLogin(String permission) throws Exception {
        // Reflection with setAccessible reaches the SDK's LoginClient Request constructor and its
        // Result.createTokenResult factory from outside their package.
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Constructor<?> request = requestClass.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class, String.class, String.class);
        request.setAccessible(true);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", requestClass, AccessToken.class);
        tokenResult.setAccessible(true);
        // The returned token grants only public_profile and lists the requested permission as
        // declined.
        AccessToken token = new AccessToken("fb-token", "100000000000001", "fb-user", Collections.singletonList("public_profile"),
                Collections.singletonList(permission), AccessTokenSource.TEST_USER, null, null);
        Object result = tokenResult.invoke(null, request.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK,
                Collections.singleton(permission), DefaultAudience.FRIENDS, "100000000000001", "auth"), token);
        // The Result goes under the extra key that the SDK's login result handling reads, so
        // updateSessionData treats it as a real login result.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result);
    }
}
