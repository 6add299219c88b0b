package com.fenvilix.healthchecker;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import com.fenvilix.AppStart;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.stub.Backend;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.internal.vision.zzp;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.internal.client.FaceParcel;
import com.google.android.gms.vision.face.internal.client.LandmarkParcel;
import com.google.android.gms.vision.face.internal.client.zzf;
import com.google.android.gms.vision.face.internal.client.zzh;
import com.google.android.gms.vision.face.internal.client.zzl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;
import org.robolectric.util.reflector.Static;

import java.nio.ByteBuffer;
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
        // Frames follow the test's clock during the walk: otherwise the intros' endless animations
        // draw frame after frame, each moving the clock on, and a test's timer runs out unseen.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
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
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        later(100);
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
        MoreDeviceTestsTest.row(summary, "Touch screen works").performClick();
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
     * With Play services present (test-only shadows: Play services and their face module) the
     * system creates each preview's surface, the camera's frames show a lit face, and the app's
     * tracker counts its landmarks: "Nice work", and both cameras are uploaded as PASSED.
     */
    @Test
    @Config(shadows = {com.fenvilix.core.push.PushTest.GenuinePlayServices.class, FaceModule.class})
    public void camerasWithPlayServices() throws Exception {
        MoreDeviceTestsTest.torches();
        for (String scene : new String[]{"CAMERAFRONTTESTONLY", "CAMERABACKTESTONLY"}) {
            Activity player = launch(scene);
            if (AppStart.findText(player, "Start test") != null) {
                step(player, () -> AppStart.tap(player, "Start test"));
            }
            android.support.v4.app.Fragment test = MoreDeviceTestsTest.fragment(player);
            android.view.SurfaceView surface = (android.view.SurfaceView) ((android.view.ViewGroup) test.getView()
                    .findViewById(R.id.preview)).getChildAt(0);
            org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                    org.robolectric.Shadows.shadowOf(surface).getFakeSurfaceHolder();
            new ArrayList<>(holder.getCallbacks()).forEach(c -> c.surfaceCreated(holder));
            CameraSource source = (CameraSource) MoreDeviceTestsTest.field(test,
                    com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraTestBaseFragment.class, "cameraSource");
            android.hardware.Camera camera = (android.hardware.Camera) MoreDeviceTestsTest.field(source, CameraSource.class, "zzg");
            int w = source.getPreviewSize().getWidth(), h = source.getPreviewSize().getHeight();
            for (int i = 0; i < 20 && AppStart.findText(player, "Nice work!") == null; i++) {
                List<byte[]> buffers = org.robolectric.Shadows.shadowOf(camera).getAddedCallbackBuffers();
                byte[] frame = buffers.get(buffers.size() - 1);
                for (int p = 0; p < w * h; p++) {
                    int dx = p % w - w / 2, dy = p / w - h / 2;
                    frame[p] = (byte) (dx * dx + dy * dy < h * h / 9 ? 200 : 40);
                }
                org.robolectric.Shadows.shadowOf(camera).invokePreviewCallback(frame);
                AppStart.await(() -> false, 300);
                later(100);
            }
            assertNotNull(scene, AppStart.findText(player, "Nice work!"));
            later(5000);
        }
        assertEquals("PASSED", uploaded(backend).get("camera-front"));
        assertEquals("PASSED", uploaded(backend).get("camera-back"));
    }

    /**
     * Stands in for Play services' face module on the device (Play services download it and load
     * it through DynamiteModule): a face is the lit box in a frame's luminance, with the landmarks
     * asked for at a face's proportions. Other modules load as they would without it.
     */
    @Implements(DynamiteModule.class)
    public static class FaceModule {
        @Implementation
        protected static DynamiteModule load(Context context, DynamiteModule.VersionPolicy policy, String id) {
            return id.endsWith(".face") ? ReflectionHelpers.callConstructor(DynamiteModule.class,
                    ReflectionHelpers.ClassParameter.from(Context.class, context))
                    : Reflector.reflector(Direct.class).load(context, policy, id);
        }

        @ForType(DynamiteModule.class)
        interface Direct {
            @Static @org.robolectric.util.reflector.Direct
            DynamiteModule load(Context context, DynamiteModule.VersionPolicy policy, String id);
        }

        @Implementation
        protected IBinder instantiate(String creator) {
            return new zzl() {
                @Override
                public zzh newFaceDetector(IObjectWrapper context, zzf options) {
                    return new zzh() {
                        @Override
                        public FaceParcel[] zzc(IObjectWrapper image, zzp frame) {
                            ByteBuffer y = (ByteBuffer) ObjectWrapper.unwrap(image);
                            int left = frame.width, top = frame.height, right = -1, bottom = -1;
                            for (int p = 0; p < frame.width * frame.height; p++) {
                                if ((y.get(p) & 0xff) > 128) {
                                    left = Math.min(left, p % frame.width);
                                    right = Math.max(right, p % frame.width);
                                    top = Math.min(top, p / frame.width);
                                    bottom = Math.max(bottom, p / frame.width);
                                }
                            }
                            float w = right - left, h = bottom - top;
                            // Landmark types and places: eyes, nose base, cheeks, mouth corners, bottom of mouth.
                            float[][] marks = {{4, .3f, .35f}, {10, .7f, .35f}, {6, .5f, .55f}, {1, .25f, .6f},
                                    {7, .75f, .6f}, {5, .35f, .75f}, {11, .65f, .75f}, {0, .5f, .8f}};
                            LandmarkParcel[] found = new LandmarkParcel[options.landmarkType == 1 ? marks.length : 0];
                            for (int i = 0; i < found.length; i++) {
                                found[i] = new LandmarkParcel(1, left + marks[i][1] * w, top + marks[i][2] * h, (int) marks[i][0]);
                            }
                            return right < 0 ? new FaceParcel[0]
                                    : new FaceParcel[]{new FaceParcel(1, 1, left, top, w, h, 0, 0, found, -1, -1, -1)};
                        }

                        @Override
                        public boolean zzd(int face) {
                            return true;
                        }

                        @Override
                        public void zzm() {
                        }

                        @Override
                        public IBinder asBinder() {
                            return null;
                        }
                    };
                }
            };
        }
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
