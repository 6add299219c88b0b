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

/** The all-tests sequence and the results screen, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Jobs.class)
public class SequenceTest {

    private Backend backend;

    @Before
    public void setUp() {
        Jobs.clear();
        android.provider.Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        battery(80, android.os.BatteryManager.BATTERY_HEALTH_GOOD, 300, 0);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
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

    @Test
    public void allTests() throws Exception {
        Activity player = launch("ALLTESTS");
        List<String> seen = new ArrayList<>();
        int idle = 0;
        for (int step = 0; step < 80 && !player.isFinishing(); step++) {
            String part = part(player);
            System.out.println("STEP " + part + " stack " + ((PlayerActivity) player).nav().getStack().stackCount()
                    + " pos " + ((PlayerActivity) player).getPart().getName()
                    + " dialogs " + org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count() + " " + player.getTitle() + " " + AppStart.texts(player) + " dialog " + dialogTexts());
            seen.add(part);
            if (!dialogTexts().isEmpty()) {
                List<String> d = dialogTexts();
                step(player, () -> tapDialog(d.contains("Skip test") ? "Skip test" : d.contains("Skip") ? "Skip" : "OK"));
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
        System.out.println("END " + player.isFinishing() + AppStart.texts(player) + seen);
    }
}
