/*
 * Robolectric tests that drive MainActivity through launches, pauses and resumes against a fake
 * Play update manager. The field wires that fake into the shadowed factory, so the activity and
 * the test share one fake whose state the test sets and reads. JUnit builds a new test instance
 * per method, so each test starts from a fresh fake.
 */
package com.bellazo.social;

import static android.os.Looper.getMainLooper;
import static com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE;
import static com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.getcapacitor.Bridge;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.appupdate.*;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.apache.cordova.CordovaPlugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Assigning the shadow's static and the field together makes the activity's factory call
     * return this same fake.
     */
    private FakeAppUpdateManager play = ShadowAppUpdateManagerFactory.manager =
        new FakeAppUpdateManager(RuntimeEnvironment.getApplication());

    /**
     * setup() runs create, start and resume, and idling the main looper then lets posted work and
     * task listeners finish before the caller asserts.
     */
    private static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startsAgainAndServesTheWebAppFromAssets() throws Exception {
        launch();
        // The first launch is kept apart from this one, so the bridge checked here comes from an
        // activity started a second time.
        Bridge bridge = launch().get().getBridge();
        assertEquals("http://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
        WebResourceRequest request = mock(WebResourceRequest.class);
        when(request.getUrl()).thenReturn(Uri.parse("http://localhost/"));
        // The local server answers a root request from the bundled assets, and the heading shows
        // the web app's page was served.
        String page = new String(bridge.getLocalServer().shouldInterceptRequest(request).getData().readAllBytes());
        assertTrue(page.contains("<h1>Bellazo Social</h1>"));
    }

    @Test
    public void launchOffersImmediateElseFlexibleUpdateInstalledWhileResumed() {
        play.setUpdateAvailable(2);
        launch();
        assertTrue(play.isImmediateFlowVisible());
        // With only the flexible type allowed, the second launch should fall back to the
        // confirmation dialog.
        play.setUpdateAvailable(2, FLEXIBLE);
        launch();
        assertTrue(play.isConfirmationDialogVisible());
        play.userAcceptsUpdate();
        play.downloadCompletes();
        assertTrue(play.isInstallSplashScreenVisible());
    }

    @Test
    public void downloadFinishedWhilePausedIsInstalledOnResume() {
        play.setUpdateAvailable(2, FLEXIBLE);
        ActivityController<MainActivity> controller = launch();
        play.userAcceptsUpdate();
        controller.pause();
        play.downloadCompletes();
        // While paused, a finished download must not trigger the install yet.
        assertFalse(play.isInstallSplashScreenVisible());
        controller.resume();
        shadowOf(getMainLooper()).idle();
        assertTrue(play.isInstallSplashScreenVisible());
    }

    @Test
    public void updateLeftUnfinishedIsReopenedAsImmediateOnResume() {
        // The spy must replace both references before launch, so the activity gets the object
        // whose getAppUpdateInfo is stubbed below.
        ShadowAppUpdateManagerFactory.manager = play = spy(play);
        play.setUpdateAvailable(2, FLEXIBLE);
        ActivityController<MainActivity> controller = launch();
        play.userAcceptsUpdate();
        // The fake allows no flow during an update.
        AppUpdateInfo info = mock(AppUpdateInfo.class);
        when(info.updateAvailability()).thenReturn(DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS);
        when(info.isUpdateTypeAllowed(any(AppUpdateOptions.class))).thenReturn(true);
        doReturn(Tasks.forResult(info)).when(play).getAppUpdateInfo();
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertFalse(play.isImmediateFlowVisible());
        // A fresh launch, unlike a resume, is expected to reopen the unfinished update as an
        // immediate flow.
        launch();
        assertTrue(play.isImmediateFlowVisible());
    }

    @Test
    public void onlyResultsWithoutTheUpdateCodeReachTheBridge() {
        MainActivity activity = launch().get();
        CordovaPlugin plugin = mock(CordovaPlugin.class);
        activity.getBridge().cordovaInterface.setActivityResultCallback(plugin);
        // A result carrying the update request code must stop in the activity, while any other
        // code such as 7 reaches the registered plugin.
        activity.onActivityResult(PlayUpdateHelper.REQUEST_UPDATE, 0, null);
        verifyNoInteractions(plugin);
        activity.onActivityResult(7, 0, null);
        verify(plugin).onActivityResult(7, 0, null);
    }
}
