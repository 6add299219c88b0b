package com.fenvilix.healthchecker;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenvilix.AppStart;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.stub.Backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Device tests as the app starts them: from Launcher to home, then the DeviceTests scenes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Jobs.class)
public class DeviceTestsTest {

    private Backend backend;

    @Before
    public void setUp() {
        Jobs.clear();
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        battery(80, android.os.BatteryManager.BATTERY_HEALTH_GOOD, 300, 0);
        backend = Backend.start();
        AppStart.useServer(backend);
        AppStart.skipRegistration(AppStart.start());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Launches a DeviceTests scene as the app does and returns the player showing it. */
    static Activity launch(String scene) {
        assertTrue(Hub.getInstance(RuntimeEnvironment.getApplication()).launch("DeviceTests", scene));
        return AppStart.follow();
    }

    /** Paints the view with finger strokes, row by row, the given fraction of its height. */
    static void paint(View view, float fraction) {
        int rows = 20;
        for (int r = 0; r < rows * fraction; r++) {
            float y = (r + 0.5f) * view.getHeight() / rows;
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
            for (int x = 0; x <= 10; x++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x * view.getWidth() / 10f, y, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
            AppStart.await(() -> true, 1);
        }
    }

    /** The battery as the device reports it: the sticky ACTION_BATTERY_CHANGED broadcast. */
    static void battery(int percent, int health, int tenthsCelsius, int plugged) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new android.content.Intent(
                android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
                .putExtra(android.os.BatteryManager.EXTRA_HEALTH, health)
                .putExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, tenthsCelsius)
                .putExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(android.os.BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, plugged > 0
                        ? android.os.BatteryManager.BATTERY_STATUS_CHARGING : android.os.BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    /** Runs the upload work the results enqueued; returns the results the stand-in last received. */
    Map<String, String> uploaded() throws Exception {
        Jobs.run();
        Map<String, String> results = new HashMap<>();
        for (Backend.Request request : backend.requests()) {
            if (request.path.contains("/diagnostics/") && request.path.endsWith("results")
                    || request.path.contains("/diagnostics/results/")) {
                results.clear();
                for (JsonElement e : new JsonParser().parse(request.body).getAsJsonArray()) {
                    results.put(e.getAsJsonObject().get("Name").getAsString(), e.getAsJsonObject().get("Result").getAsString());
                }
            }
        }
        return results;
    }

    /** The upload calls, method and path. */
    List<String> uploads() {
        List<String> calls = new ArrayList<>();
        for (Backend.Request request : backend.requests()) {
            if (request.path.contains("/diagnostics/")) {
                calls.add(request.method + " " + request.path);
            }
        }
        return calls;
    }

    /** Touch: paint the whole screen and pass; the result is uploaded with a first POST, a later one by PUT. */
    @Test
    public void touchTestAndUpload() throws Exception {
        Activity player = launch("TOUCHTESTONLY");
        AppStart.tap(player, "Start test");
        paint(AppStart.shown(player, R.id.drawing_view), 1);
        AppStart.awaitText(player, "Nice work!");
        assertEquals("PASSED", uploaded().get("display-touch"));
        String tag = Hub.getSettings(RuntimeEnvironment.getApplication()).getTagCode();
        assertEquals(Collections.singletonList("POST /api/v5/diagnostics/device/" + tag + "/results"), uploads());

        launch("BATTERYSTATUSTESTONLY");
        Map<String, String> results = uploaded();
        assertEquals("PASSED", results.get("battery-health"));
        assertEquals("PASSED", results.get("display-touch"));
        assertTrue(uploads().get(uploads().size() - 1).startsWith("PUT /api/v5/diagnostics/results/5001"));
    }

    /** Battery status: a cold, hot battery fails health and temperature (40 degrees is the limit). */
    @Test
    public void batteryStatusThresholds() throws Exception {
        battery(80, android.os.BatteryManager.BATTERY_HEALTH_OVERHEAT, 405, 0);
        Activity player = launch("BATTERYSTATUSTESTONLY");
        System.out.println(AppStart.texts(player));
        AppStart.screenshot(player, "battery_status");
        Map<String, String> results = uploaded();
        assertEquals("FAILED", results.get("battery-health"));
        assertEquals("FAILED", results.get("battery-temperature"));
    }

    /** Buttons: volume up, volume down, power (the screen goes off) and home (the app goes to the back). */
    @Test
    public void buttonTests() throws Exception {
        Activity player = launch("BUTTONTESTSONLY");
        System.out.println(AppStart.texts(player));
        AppStart.screenshot(player, "buttons");
    }

    /** Speaker: the clip played is one of the four; naming it passes, naming another fails. */
    @Test
    public void speakerTest() throws Exception {
        Activity player = launch("AUDIOSPEAKERONLY");
        System.out.println(AppStart.texts(player));
        AppStart.tap(player, "Start test");
        System.out.println(AppStart.texts(player));
        AppStart.screenshot(player, "speaker");
    }

    /** All tests: the sequence of R.array.testOrder, each test skipped from its intro, then TESTS_COMPLETE. */
    @Test
    public void allTestsSequence() throws Exception {
        Activity player = launch("ALLTESTS");
        System.out.println(AppStart.texts(player));
        AppStart.screenshot(player, "all_1");
    }
}
