package com.fenvilix.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.fenvilix.AppStart;
import com.fenvilix.common.ping.PingReceiver;
import com.fenvilix.core.multidevice.features.registration.services.UrlPasswordIntentService;
import com.fenvilix.healthchecker.Jobs;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base-layer jobs the system starts: the daily ping alarm and the URL-password service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SystemJobsTest {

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

    /** The app's alarm with the given action, once it is set (null if it is not set in the given milliseconds). */
    public static PendingIntent alarm(String action, long millis) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        PendingIntent[] found = new PendingIntent[1];
        AppStart.await(() -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    found[0] = alarm.operation;
                }
            }
            return found[0] != null;
        }, millis);
        return found[0];
    }

    /** A validated network connection, as a device online has (the upload queue waits for one). */
    public static void online() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The location the device knows, with the permission to read it granted. */
    public static void located(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled("gps", true);
        shadowOf(lm).setLastKnownLocation("gps", fix);
    }

    /** What the upload queue holds, and what the stand-in received, for a failure's message. */
    public static String uploads(Backend backend) throws Exception {
        StringBuilder out = new StringBuilder();
        for (androidx.work.WorkInfo work : androidx.work.WorkManager.getInstance().getWorkInfosByTag("InhanceUploadEvent").get()) {
            out.append(work.getState()).append(work.getTags()).append(' ');
        }
        return out + " " + backend.requests();
    }

    @Test
    public void alarmAfterActivationPingsTheServer() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        String tag = com.fenvilix.framework.hub.Hub.getSettings(home).getTagCode();
        PendingIntent operation = alarm("com.fenvilix.core.PING", 15000);
        assertNotNull(operation);
        assertEquals(PingReceiver.class.getName(), shadowOf(operation).getSavedIntent().getComponent().getClassName());

        operation.send();
        assertTrue(AppStart.await(() -> Jobs.run() > 0));
        assertTrue(AppStart.await(() -> backend.requests().stream()
                .anyMatch(r -> r.method.equals("GET") && r.path.equals("/api/v5/device/" + tag + "/ping"))));
    }

    /** The subscription's URL-password service reads the device from the server and keeps its password. */
    @Test
    public void urlPasswordServiceStoresTheDevicesPassword() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        android.content.Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && !UrlPasswordIntentService.class.getName().equals(started.getComponent().getClassName())) {
            // other services the start asked for
        }
        assertNotNull(started);
        Robolectric.buildIntentService(UrlPasswordIntentService.class, started).create().handleIntent();
        String tag = com.fenvilix.framework.hub.Hub.getSettings(home).getTagCode();
        assertEquals(backend.devices().get(tag).data.get("UrlPassword").getAsString(),
                home.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE).getString("urlPassword", ""));
    }

    /**
     * Fraud is paid: after the stand-in's plan change the daily ping re-reads the config, which
     * turns the signal flare on and sets its alarm; at a battery below the config's low level the
     * alarm sends the device's location.
     */
    @Test
    public void signalFlareSendsTheLocationOnLowBattery() throws Exception {
        online();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 10).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        Activity home = AppStart.skipRegistration(AppStart.start());
        String tag = com.fenvilix.framework.hub.Hub.getSettings(home).getTagCode();
        assertNull(alarm("com.fenvilix.fraud.utils.SIGNAL_FLARE_TIMEOUT", 2000));
        backend.setPlan(tag, true);
        alarm("com.fenvilix.core.PING", 15000).send();
        assertTrue(AppStart.await(() -> Jobs.run() > 0));
        PendingIntent flare = alarm("com.fenvilix.fraud.utils.SIGNAL_FLARE_TIMEOUT", 15000);
        assertNotNull(flare);
        located(48.85, 2.35);
        flare.send();
        assertTrue(AppStart.await(() -> Jobs.run() > 0));
        assertTrue(uploads(backend), AppStart.await(() -> backend.devices().get(tag).location != null));
        assertEquals(2.35, backend.devices().get(tag).location.get("Longitude").getAsDouble(), 0.001);
    }

    /** The system's package-replaced broadcast after an update sets the daily ping alarm again. */
    @Test
    public void upgradeSetsThePingAlarm() {
        assertNull(alarm("com.fenvilix.core.PING", 2000));
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MY_PACKAGE_REPLACED));
        PendingIntent ping = alarm("com.fenvilix.core.PING", 15000);
        assertNotNull(ping);
        assertEquals(PingReceiver.class.getName(), shadowOf(ping).getSavedIntent().getComponent().getClassName());
    }

    /** The system's boot broadcast reaches BootReceiver, whose hub boot event sets the daily ping alarm again. */
    @Test
    public void bootSetsThePingAlarm() {
        assertNull(alarm("com.fenvilix.core.PING", 2000));
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarm("com.fenvilix.core.PING", 15000));
    }

    /** Core's connectivity receiver relays the system's connectivity change as the app's own broadcast. */
    @Test
    public void connectivityChangeIsRelayed() {
        AppStart.start();
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppStart.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.fenvilix.CONN_STATE_CHANGE".equals(i.getAction()))));
    }
}
