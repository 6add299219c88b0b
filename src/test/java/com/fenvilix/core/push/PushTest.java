package com.fenvilix.core.push;

import android.app.Activity;

import com.fenvilix.AppStart;
import com.fenvilix.common.SystemJobsTest;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.Jobs;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Jobs.class)
public class PushTest {
    private Backend backend;

    @Before
    public void setUp() {
        Jobs.clear();
        backend = Backend.start();
        AppStart.useServer(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A GCM message as Google Play services delivers it to the app's receiver; the job it queues then runs. */
    static void deliver(android.os.Bundle extras) throws Exception {
        android.content.Intent push = new android.content.Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.fenvilix.faultcheck.generic").setPackage("com.fenvilix.faultcheck.generic").putExtras(extras);
        // Only Play services (holding the SEND permission) may deliver it; here the system sends it in its place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
        Jobs.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, Jobs.run());
    }

    static android.os.Bundle cmd(String cmd) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("cmd", cmd);
        return extras;
    }

    int count(String method, String path) {
        int n = 0;
        for (Backend.Request r : backend.requests()) {
            n += r.method.equals(method) && r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /**
     * After activation the app registers for push. Robolectric's Play services check reports no
     * genuine Play services (SERVICE_INVALID, 9): registration ends in the app's own report of it.
     */
    @Test
    public void registrationNeedsPlayServices() throws Exception {
        AppStart.skipRegistration(AppStart.start());
        assertTrue(AppStart.await(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("GcmRegistration").toString()
                .contains("Unable to connect to Google Play Services. Result code = 9")));
    }

    /** Play services as a device with genuine Google Play services reports them. */
    @org.robolectric.annotation.Implements(com.google.android.gms.common.GoogleApiAvailability.class)
    public static class GenuinePlayServices {
        @org.robolectric.annotation.Implementation
        protected int isGooglePlayServicesAvailable(android.content.Context context) {
            return com.google.android.gms.common.ConnectionResult.SUCCESS;
        }
    }

    /** With Play services present, activation registers for push and the token goes to the stand-in through the upload queue. */
    @Test
    @Config(shadows = GenuinePlayServices.class)
    public void registrationUploadsTheToken() throws Exception {
        SystemJobsTest.online();
        Activity home = AppStart.skipRegistration(AppStart.start());
        String tag = Hub.getSettings(home).getTagCode();
        assertTrue(SystemJobsTest.uploads(backend), AppStart.await(() -> backend.devices().get(tag).data.has("PushToken")));
        assertTrue(backend.devices().get(tag).data.get("PushToken").getAsString().startsWith("gcm-"));
    }

    /** The config re-read command ("YGIB:RS") fetches the device's settings again. */
    @Test
    public void configReadCommand() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        String path = "/api/v5/device/" + Hub.getSettings(home).getTagCode() + "/settings";
        int before = count("GET", path);
        deliver(cmd("YGIB:RS"));
        assertTrue(AppStart.await(() -> count("GET", path) > before));
    }

    /** The location command sends the last known location through the upload queue; one for another tag code is ignored. */
    @Test
    public void locationCommand() throws Exception {
        SystemJobsTest.online();
        Activity home = AppStart.skipRegistration(AppStart.start());
        String tag = Hub.getSettings(home).getTagCode();
        Hub.getSettings(home).setLocationAgreed(true);
        SystemJobsTest.located(51.5, -0.12);
        deliver(cmd("YGIB:F TAG:OTHERTAG"));
        assertFalse(AppStart.await(() -> Jobs.run() > 0, 2000));
        deliver(cmd("YGIB:F TAG:" + tag));
        assertTrue(AppStart.await(() -> Jobs.run() > 0));
        assertTrue(SystemJobsTest.uploads(backend), AppStart.await(() -> backend.devices().get(tag).location != null));
        assertEquals(51.5, backend.devices().get(tag).location.get("Latitude").getAsDouble(), 0.001);
    }
}
