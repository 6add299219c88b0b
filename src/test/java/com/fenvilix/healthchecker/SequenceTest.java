package com.fenvilix.healthchecker;

import android.app.Activity;

import com.fenvilix.AppStart;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.fenvilix.healthchecker.DeviceTestsTest.*;
import static org.junit.Assert.*;
import java.util.Map;

/** The all-tests sequence and the results screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Jobs.class)
public class SequenceTest {

    private Backend backend;

    /** The device as the tests find it: screen, battery, granted permissions, playable media. */
    static void device() {
        Jobs.clear();
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        battery(80, android.os.BatteryManager.BATTERY_HEALTH_GOOD, 300, 0);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Before
    public void setUp() {
        device();
        backend = Backend.start();
        AppStart.useServer(backend);
        AppStart.skipRegistration(AppStart.start());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static String part(Activity player) {
        android.support.v4.app.Fragment f = ((PlayerActivity) player).getFragment();
        return f == null ? "none" : f.getClass().getSimpleName();
    }

    /** Does the step, then runs time until the part or the dialog changes. */
    static void step(Activity player, Runnable action) {
        Object before = ((PlayerActivity) player).getFragment();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        boolean showing = dialog != null && dialog.isShowing();
        action.run();
        for (int i = 0; i < 40; i++) {
            later(100);
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (player.isFinishing() || ((PlayerActivity) player).getFragment() != before
                    || d != dialog && d.isShowing()) {
                break;
            }
        }
        later(500);
    }

    /**
     * All tests, as R.array.testOrder gives them: each intro started and the test skipped the way
     * its screen offers (skip button, overlay-permission or Play-services message, no charger),
     * to the end; the results are uploaded and listed, and a row's chevron runs its test again.
     */
    @Test
    public void allTestsThenResults() throws Exception {
        Activity player = launch("ALLTESTS");
        List<String> seen = new ArrayList<>();
        int idle = 0;
        for (int step = 0; step < 80 && !player.isFinishing(); step++) {
            String part = part(player);
            seen.add(part);
            if (!dialogTexts().isEmpty()) {
                List<String> d = dialogTexts();
                String answer = java.util.stream.Stream.of("Skip test", "Skip", "No charger available", "OK")
                        .filter(d::contains).findFirst().orElse("?");
                step(player, () -> tapDialog(answer));
            } else {
                String text = null;
                for (String t : new String[]{"Continue", "Start test", "Skip"}) {
                    if (text == null && AppStart.findText(player, t) != null) {
                        text = t;
                    }
                }
                if (text == null) {
                    if (idle++ > 5) {
                        break;
                    }
                    later(2000);
                    continue;
                }
                idle = 0;
                final String tap = text;
                step(player, () -> AppStart.tap(player, tap));
            }
        }
        assertTrue(seen.toString(), player.isFinishing());
        assertTrue(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.fenvilix.healthchecker.TESTS_COMPLETE".equals(i.getAction())));
        Map<String, String> results = uploaded(backend);
        for (String test : new String[]{"display-touch", "display-pixel", "button-home", "audio-headphone",
                "camera-back-flash", "battery-charge", "battery-drain"}) {
            assertEquals(test, "INDETERMINATE", results.get(test));
        }
        assertEquals("PASSED", results.get("battery-health"));

        // The results screen lists them; a row's chevron runs that test again from its intro.
        while (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the walk's leftovers (the overlay settings screen)
        }
        Activity summary = launch("RESULTS");
        android.view.View row = AppStart.findText(summary, "Touch screen works");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        Activity touch = AppStart.follow();
        assertEquals("IntroFragment", part(touch));
        assertNotNull(AppStart.findText(touch, "Colour in the whole screen with your finger."));
    }

    /** Front and back camera: the face detector needs Play services, which this host lacks: the app says so. */
    @Test
    public void camerasNeedPlayServices() {
        cameras("without Google Play services", "OK");
    }

    /**
     * With Play services present (test-only shadow) the face detector is built; its face module,
     * which Play services downloads, is not here: the app says so and "Skip test" records the skip.
     */
    @Test
    @Config(shadows = com.fenvilix.core.push.PushTest.GenuinePlayServices.class)
    public void camerasWithPlayServices() throws Exception {
        cameras("face detection library is not available", "Skip test");
        assertEquals("INDETERMINATE", uploaded(backend).get("camera-front"));
        assertEquals("INDETERMINATE", uploaded(backend).get("camera-back"));
    }

    static void cameras(String message, String answer) {
        for (String scene : new String[]{"CAMERAFRONTTESTONLY", "CAMERABACKTESTONLY"}) {
            Activity player = launch(scene);
            if (AppStart.findText(player, "Start test") != null) {
                step(player, () -> AppStart.tap(player, "Start test"));
            }
            assertTrue(scene + dialogTexts(), dialogTexts().toString().contains(message));
            step(player, () -> tapDialog(answer));
        }
    }
}
