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

    @Test
    public void alarmAfterActivationPingsTheServer() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        String tag = com.fenvilix.framework.hub.Hub.getSettings(home).getTagCode();
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        PendingIntent[] ping = new PendingIntent[1];
        assertTrue(AppStart.await(() -> {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                if (alarm.operation != null && "com.fenvilix.core.PING".equals(
                        shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    ping[0] = alarm.operation;
                }
            }
            return ping[0] != null;
        }));
        PendingIntent operation = ping[0];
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
}
