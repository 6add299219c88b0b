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
        return uploaded(backend);
    }

    static Map<String, String> uploaded(Backend backend) throws Exception {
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
        assertEquals("POST /api/v5/diagnostics/device/" + tag + "/results", uploads().get(0));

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
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        Activity player = launch("BUTTONTESTSONLY");
        for (int key : new int[]{android.view.KeyEvent.KEYCODE_VOLUME_UP, android.view.KeyEvent.KEYCODE_VOLUME_DOWN}) {
            player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, key));
            later(1500);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
        later(1500);
        // Home: the system closes its dialogs for "homekey", the launcher comes to the top and the app pauses.
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(
                android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        android.app.ActivityManager.RunningTaskInfo launcher = new android.app.ActivityManager.RunningTaskInfo();
        launcher.topActivity = new android.content.ComponentName("com.android.launcher", "Launcher");
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(player);
        later(500);
        List<String> started = new ArrayList<>();
        android.content.Intent service;
        while ((service = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(com.fenvilix.healthchecker.ui.fragments.tests.HomeButtonWaitService.class.getName()));
        Map<String, String> results = uploaded();
        for (String button : new String[]{"button-volume-up", "button-volume-down", "button-power", "button-home"}) {
            assertEquals(button, "PASSED", results.get(button));
        }
    }

    /** Runs the main looper as time passes: delayed steps (a result shown, then the next test) happen. */
    static void later(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Taps the button with the given text on the dialog shown last. */
    static void tapDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No " + text + " on the dialog: " + dialogTexts());
        }
        view.performClick();
        later(10);
    }

    static View find(View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> dialogTexts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Speaker: the clip played is one of the four; naming it passes. */
    @Test
    public void speakerTest() throws Exception {
        final Object[] played = new Object[1];
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0] = source;
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        Activity player = launch("AUDIOSPEAKERONLY");
        AppStart.tap(player, "Start test");
        later(7000);
        String[] names = {"Bell", "Whistle", "Horn", "Chime"};
        int clip = -1;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) player).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioTestBaseFragment && f.isResumed()) {
                java.lang.reflect.Field sound = com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioTestBaseFragment.class
                        .getDeclaredField("desiredSound");
                sound.setAccessible(true);
                clip = sound.getInt(f);
            }
        }
        assertTrue(played[0] != null);
        AppStart.screenshot(player, "speaker");
        AppStart.tap(player, names[clip]);
        later(1500);
        assertEquals("PASSED", uploaded().get("audio-speaker"));
    }
}
