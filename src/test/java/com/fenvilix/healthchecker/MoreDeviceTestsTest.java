package com.fenvilix.healthchecker;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.fenvilix.AppStart;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Map;

import static com.fenvilix.healthchecker.DeviceTestsTest.*;
import static com.fenvilix.healthchecker.SequenceTest.*;
import static org.junit.Assert.*;

/** More device tests from the app's start: the health card, flashes, audio, battery charging and drain. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {Jobs.class, MoreDeviceTestsTest.Picture.class})
public class MoreDeviceTestsTest {

    private Backend backend;
    private Activity home;

    @Before
    public void setUp() {
        device();
        Picture.busy = false;
        Picture.opened.clear();
        Jobs.clear();
        backend = Backend.start();
        AppStart.useServer(backend);
        home = AppStart.skipRegistration(AppStart.start());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The device becomes paid; the dashboard's refresh re-reads the config, as pull-to-refresh does. */
    void paid() throws Exception {
        String tag = backend.devices().keySet().iterator().next();
        backend.setPlan(tag, true);
        SwipeRefreshLayout refresh = AppStart.shown(home, com.fenvilix.R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        AppStart.await(() -> !refresh.isRefreshing() && Hub.getSettings(home).getFeatureState(
                com.fenvilix.common.state.enums.ConfigFeature.DeviceHealth)
                == com.fenvilix.common.state.enums.ConfigFeatureState.ENABLED);
    }

    /** Follows the activities the app starts (as AppStart.follow), printing the implicit ones. */
    static Activity go() {
        Activity last = null;
        android.content.Intent next;
        AppStart.await(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 3000);
        while ((next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("IMPLICIT " + next);
                continue;
            }
            try {
                last = org.robolectric.Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().visible().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            later(100);
        }
        return last;
    }

    /** Health card (paid): its results screen lists the tests; a chevron and "run all tests" start them. */
    @Test
    public void healthCardResults() throws Exception {
        Activity results = healthResults();
        AppStart.screenshot(results, "health_results");
        assertTrue(AppStart.texts(results).contains("Touch screen works"));

        AppStart.tap(results, "Run all tests");
        Activity all = go();
        assertEquals("IntroFragment", part(all));
        assertNotNull(AppStart.findText(all, "Colour in the whole screen with your finger."));
        all.finish();

        View run = AppStart.findText(results, "Run Test");
        run.performClick();
        Activity touch = go();
        assertEquals("IntroFragment", part(touch));
        assertNotNull(AppStart.findText(touch, "Colour in the whole screen with your finger."));
    }

    /** The health card's results screen, the plan paid. */
    Activity healthResults() throws Exception {
        paid();
        View card = AppStart.findText(home, "Device health");
        while (card.getId() != com.fenvilix.R.id.card_view) {
            card = (View) card.getParent();
        }
        card.performClick();
        later(100);
        Activity results = go();
        assertEquals("DiagnosticsResultFragment", part(results));
        return results;
    }

    /** The part the player shows now. */
    static android.support.v4.app.Fragment fragment(Activity player) {
        return ((com.fenvilix.framework.player.PlayerActivity) player).getFragment();
    }

    static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The device's back and front cameras, each with a torch and its view angles. */
    static void torches() {
        for (int facing = 0; facing < 2; facing++) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            info.facing = facing;
            org.robolectric.shadows.ShadowCamera.addCameraInfo(facing, info);
            android.hardware.Camera camera = android.hardware.Camera.open(facing);
            android.hardware.Camera.Parameters parameters = camera.getParameters();
            org.robolectric.Shadows.shadowOf(parameters).setSupportedFlashModes("off", "torch");
            parameters.set("horizontal-view-angle", "60.0");
            parameters.set("vertical-view-angle", "47.0");
            camera.setParameters(parameters);
            camera.release();
        }
    }

    /** Front and back flash: the device's cameras have a torch; naming the flash count passes. */
    @Test
    public void flashes() throws Exception {
        torches();
        for (String scene : new String[]{"CAMERABACKFLASHTESTONLY", "CAMERAFRONTFLASHTESTONLY"}) {
            Activity player = flashTest(scene);
            later(5000);
            int answer = (Integer) field(fragment(player), FLASH, "desiredAnswer");
            AppStart.tap(player, new String[]{"One", "Two", "Three", "Four"}[answer - 1]);
            later(3000);
        }
        Map<String, String> results = uploaded(backend);
        assertEquals("PASSED", results.get("camera-back-flash"));
        assertEquals("PASSED", results.get("camera-front-flash"));
    }

    /**
     * Flash test paused mid-flash, then resumed: the new run shows its whole count. Camera
     * permission granted from the prompt (the prompt pauses the page, the grant arrives before it
     * resumes): one run of flashes, the whole count.
     */
    @Test
    public void flashesAfterPauseAndPermissionPrompt() throws Exception {
        torches();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        Activity player = flashTest("CAMERABACKFLASHTESTONLY");
        for (int i = 0; i < 50 && !lit(player); i++) {
            later(100);
        }
        instrumentation.callActivityOnPause(player);
        instrumentation.callActivityOnResume(player);
        later(100);
        int seen = flashesSeen(player);
        assertEquals(field(fragment(player), FLASH, "desiredAnswer"), seen);
        player.finish();

        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CAMERA);
        Activity front = flashTest("CAMERAFRONTFLASHTESTONLY");
        AppStart.tap(front, "OK");
        int cameras = Picture.opened.size();
        int code = org.robolectric.Shadows.shadowOf(front).getLastRequestedPermission().requestCode;
        instrumentation.callActivityOnPause(front);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        front.onRequestPermissionsResult(code, new String[]{android.Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        instrumentation.callActivityOnResume(front);
        later(100);
        assertEquals("cameras open", cameras + 1, Picture.opened.size());
        seen = flashesSeen(front);
        assertEquals(field(fragment(front), FLASH, "desiredAnswer"), seen);
    }

    /**
     * Another app holds the camera: the flash test says it found no flash, and goes on; the drain
     * test runs its timer without the torch.
     */
    @Test
    public void cameraBusy() throws Exception {
        torches();
        Picture.busy = true;
        Activity player = flashTest("CAMERABACKFLASHTESTONLY");
        later(500);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("No flash was found on this camera."));
        tapDialog("OK");
        later(3000);
        assertEquals("INDETERMINATE", uploaded(backend).get("camera-back-flash"));

        Activity drain = launch("BATTERYDRAINTESTONLY");
        step(drain, () -> AppStart.tap(drain, "Start test"));
        assertNotNull(AppStart.shown(drain, com.fenvilix.R.id.textViewCountDown));
    }

    /** A flash test launched and started from its intro, if it shows one. */
    static Activity flashTest(String scene) {
        Activity player = launch(scene);
        if (AppStart.findText(player, "Start test") != null) {
            step(player, () -> AppStart.tap(player, "Start test"));
        }
        return player;
    }

    static final Class<?> FLASH = com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraFlashTestBaseFragment.class;

    /** Whether the flash test's torch is on now. */
    static boolean lit(Activity player) throws Exception {
        android.hardware.Camera camera = (android.hardware.Camera) field(fragment(player), FLASH, "cam");
        return camera != null && "torch".equals(camera.getParameters().getFlashMode());
    }

    /** The torch's flashes, watched every 100 ms, until the answer buttons show. */
    static int flashesSeen(Activity player) throws Exception {
        int flashes = 0;
        boolean lit = false;
        for (int i = 0; i < 80 && AppStart.findText(player, "One") == null; i++) {
            boolean on = lit(player);
            flashes += on && !lit ? 1 : 0;
            lit = on;
            later(100);
        }
        return flashes;
    }

    /** Earpiece (no headset), then headphones plugged in: the clip named is the one played. */
    @Test
    public void earpieceAndHeadphones() throws Exception {
        android.media.AudioManager audio = (android.media.AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.AUDIO_SERVICE);
        for (String scene : new String[]{"AUDIOEARPIECETESTONLY", "AUDIOHEADPHONETESTONLY"}) {
            audio.setWiredHeadsetOn(scene.contains("HEADPHONE"));
            Activity player = launch(scene);
            AppStart.tap(player, "Start test");
            later(7000);
            int clip = (Integer) field(fragment(player), com.fenvilix.healthchecker.ui.fragments.tests.audio
                    .AudioTestBaseFragment.class, "desiredSound");
            AppStart.tap(player, new String[]{"Bell", "Whistle", "Horn", "Chime"}[clip]);
            later(1500);
        }
        Map<String, String> results = uploaded(backend);
        assertEquals("PASSED", results.get("audio-earpiece"));
        assertEquals("PASSED", results.get("audio-headphone"));
    }

    /**
     * Charging: on battery the app asks for the charger; plugging it in passes. Drain: below the
     * start level the app refuses; charged, the timer runs and a small drop passes.
     */
    @Test
    public void batteryChargingAndDrain() throws Exception {
        battery(80, android.os.BatteryManager.BATTERY_HEALTH_GOOD, 300, 0);
        Activity player = launch("BATTERYCHARGINGTESTONLY");
        step(player, () -> AppStart.tap(player, "Start test"));
        assertTrue(dialogTexts().toString(), dialogTexts().contains("No charger available"));
        battery(80, android.os.BatteryManager.BATTERY_HEALTH_GOOD, 300, android.os.BatteryManager.BATTERY_PLUGGED_AC);
        later(3000);
        assertEquals("PASSED", uploaded(backend).get("battery-charge"));

        torches();
        battery(10, android.os.BatteryManager.BATTERY_HEALTH_GOOD, 300, 0);
        Activity drain = launch("BATTERYDRAINTESTONLY");
        step(drain, () -> AppStart.tap(drain, "Start test"));
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("needs at least"));
        battery(80, android.os.BatteryManager.BATTERY_HEALTH_GOOD, 300, 0);
        tapDialog("Retry");
        later(60000);
        battery(78, android.os.BatteryManager.BATTERY_HEALTH_GOOD, 300, 0);
        later(600000);
        AppStart.screenshot(drain, "drain");
        assertEquals("PASSED", uploaded(backend).get("battery-drain"));
    }

    /**
     * Background collection (device health paid): the screen-on/off relays reach ScreenEventsReceiver,
     * the process job counts the running services (nothing in the app enqueues it: the test does, as
     * a scheduler would); the usage summary is built from both as DiagnosticsSession builds it when
     * a process starts (its refresh keeps the session's cut-off time, so it does not see these).
     */
    @Test
    public void backgroundCollection() throws Exception {
        paid();
        android.content.Context app = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningServiceInfo service = new android.app.ActivityManager.RunningServiceInfo();
        service.pid = 1234;
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(java.util.Arrays.asList(service, service));
        for (String action : new String[]{"com.fenvilix.SCREEN_ON", "com.fenvilix.SCREEN_OFF", "com.fenvilix.SCREEN_ON"}) {
            app.sendBroadcast(new android.content.Intent(action));
            later(1000);
        }
        android.support.v4.app.JobIntentService.enqueueWork(app,
                com.fenvilix.healthchecker.collection.services.ProcessInfoService.class, 77, new android.content.Intent());
        Jobs.run();
        com.fenvilix.healthchecker.upload.dto.UsageSummary summary =
                new com.fenvilix.healthchecker.stats.UsageSummaryManager().create(app);
        assertEquals(Integer.valueOf(2), summary.getScreenOnCount());
        assertEquals(Integer.valueOf(2), summary.getRunningProcessCountMax());
    }

    /** IMEI capture: the phone gives its IMEI; the upload job PUTs it on the device at the stand-in. */
    @Test
    public void imeiCapture() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE);
        org.robolectric.Shadows.shadowOf((android.telephony.TelephonyManager) app.getSystemService(
                android.content.Context.TELEPHONY_SERVICE)).setImei("356938035643809");
        Activity player = launch("IMEICAPTURE");
        assertEquals("ImeiCaptureFragment", part(player));
        AppStart.tap(player, "Continue");
        int ran = Jobs.run();
        String tag = Hub.getSettings(app).getTagCode();
        assertTrue(ran + " jobs ran; " + tag + " " + backend.requests().stream().map(r -> r.method + " " + r.path)
                .collect(java.util.stream.Collectors.toList()), backend.requests().stream().anyMatch(r -> r.method.equals("PUT")
                && r.path.equals("/api/v5/device/" + tag) && r.body.contains("356938035643809")));
    }

    /** Opens the dead-pixel test from the results screen's row, through its intro, to the question. */
    static Activity pixelQuestion() {
        row(launch("RESULTS"), "Display works properly").performClick();
        Activity player = go();
        step(player, () -> AppStart.tap(player, "Start test"));
        later(20000);
        assertEquals("PixelQuestionFragment", part(player));
        assertTrue(AppStart.texts(player).toString(), AppStart.texts(player).contains(
                "Did every colour fill the whole screen, with no dots that stayed a different colour?"));
        return player;
    }

    /** The results screen's row with this title. */
    static View row(Activity summary, String title) {
        View row = AppStart.findText(summary, title);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Dead pixels: the colours are shown; "Repeat test" shows them again; no defects seen passes. */
    @Test
    public void deadPixelsWithRetry() throws Exception {
        Activity player = pixelQuestion();
        AppStart.tap(player, "Repeat test");
        later(100);
        step(player, () -> AppStart.tap(player, "Start test"));
        later(20000);
        assertEquals("PixelQuestionFragment", part(player));
        AppStart.tap(player, "Yes");
        later(3000);
        assertEquals("PASSED", uploaded(backend).get("display-pixel"));
    }

    /** A test's skip and fail paths: skipping through the review dialog, then defects seen fails. */
    @Test
    public void skipAndFail() throws Exception {
        Activity player = pixelQuestion();
        AppStart.tap(player, "Skip");
        tapDialog("Skip test");
        later(3000);
        assertEquals("INDETERMINATE", uploaded(backend).get("display-pixel"));
        player.finish();

        Activity again = pixelQuestion();
        AppStart.tap(again, "No");
        later(3000);
        assertEquals("FAILED", uploaded(backend).get("display-pixel"));
        again.finish();
        // The health card's results tell the failed test apart from one not run.
        java.util.List<String> texts = new java.util.ArrayList<>();
        AppStart.collect(row(healthResults(), "Display works properly"), texts);
        assertTrue(texts.toString(), texts.contains("Failed"));
    }

    /** Microphone: no speech recogniser on this host, so the app asks for Google voice search. */
    @Test
    public void microphoneNeedsVoiceSearch() {
        Activity player = launch("MICROPHONETESTONLY");
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        step(player, () -> AppStart.tap(player, "Start test"));
        assertTrue(dialogTexts().toString(), dialogTexts().toString().contains("needs Google voice search"));
    }

    /**
     * Mirror screen test (overlay permission granted as a user would): the front camera's frames show
     * the screen's marker 643, as a mirror would; found at the right distance the app asks to hold
     * steady, focuses, shows its white screen (the service the system starts) and takes the picture;
     * the preview shows it, the stand-in gets it and finds no crack.
     */
    @Test
    public void mirrorTest() throws Exception {
        Activity player = mirror(false, true);
        assertTrue(AppStart.texts(player).toString(), AppStart.texts(player).contains("No screen damage was detected."));
        AppStart.tap(player, "Continue");
        later(3000);
        assertEquals("PASSED", uploaded(backend).get("display-crack"));
    }

    /** The same with crack lines across the lit screen in the picture: the stand-in finds them. */
    @Test
    public void crackedMirror() throws Exception {
        Activity player = mirror(true, true);
        assertTrue(AppStart.texts(player).toString(), AppStart.texts(player).contains("Screen damage was detected."));
        AppStart.tap(player, "Continue");
        later(3000);
        assertEquals("FAILED", uploaded(backend).get("display-crack"));
    }

    /** A picture with no lit screen in it is the image error: the app asks to take it again. */
    @Test
    public void mirrorPictureWithNoScreen() throws Exception {
        Activity player = mirror(false, false);
        assertTrue(AppStart.texts(player).toString(), AppStart.texts(player).contains("The picture of your screen could not be checked."));
        assertNull(AppStart.findText(player, "Continue"));
        assertNotNull(AppStart.findText(player, "Repeat test"));
    }

    Activity mirror(boolean cracked, boolean screenShown) throws Exception {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        torches();
        Activity player = launch("GLASSTESTONLY");
        step(player, () -> AppStart.tap(player, "Start test"));
        later(3000);
        assertEquals("FiducialMirrorTestFragment", part(player));
        assertNotNull(AppStart.findText(player, "Point the screen at the mirror"));
        android.hardware.Camera camera = (android.hardware.Camera) field(fragment(player),
                com.fenvilix.healthchecker.ui.fragments.tests.screen.DefaultScreenDamageTest.class, "camera");
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        android.graphics.Bitmap marker = android.graphics.BitmapFactory.decodeResource(player.getResources(), R.drawable.fiducial_643);
        int side = h / 5, x0 = (w - side) / 2, y0 = (h - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int c = marker.getPixel((side - 1 - x) * marker.getWidth() / side, y * marker.getHeight() / side);
                frame[(y0 + y) * w + x0 + x] = (byte) (android.graphics.Color.red(c) > 127 ? 240 : 15);
            }
        }
        for (int i = 0; i < 40; i++) {
            org.robolectric.Shadows.shadowOf(camera).invokePreviewCallback(frame);
            AppStart.await(() -> false, 300);
            later(100);
        }
        assertTrue(AppStart.texts(player).toString(), AppStart.texts(player).contains("Hold steady"));

        // The picture is what the camera sees with the white screen shown, as the JPEG a camera gives.
        android.graphics.Bitmap lit = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(lit);
        canvas.drawColor(screenShown ? android.graphics.Color.rgb(240, 240, 240) : android.graphics.Color.rgb(60, 60, 60));
        android.graphics.Paint line = new android.graphics.Paint();
        line.setStrokeWidth(4);
        for (double a = 0; cracked && a < 6; a += 0.8) {
            canvas.drawLine(w / 2f, h / 2f, w / 2f + w * (float) Math.cos(a), h / 2f + w * (float) Math.sin(a), line);
        }
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        lit.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        Picture.jpeg = jpeg.toByteArray();
        later(1000);
        assertTrue(org.robolectric.Shadows.shadowOf(camera).hasRequestedAutoFocus());
        org.robolectric.Shadows.shadowOf(camera).invokeAutoFocusCallback(true, camera);
        android.content.Intent white;
        do {
            white = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (white != null && !white.getComponent().getClassName().endsWith("WhiteService"));
        org.robolectric.Robolectric.buildService(com.fenvilix.healthchecker.ui.fragments.tests.screen.WhiteService.class, white)
                .create().startCommand(0, 1);
        later(2500);
        assertEquals("ImagePreviewFragment", part(player));
        assertNotNull(((android.widget.ImageView) fragment(player).getView().findViewById(R.id.image)).getDrawable());
        AppStart.screenshot(player, "mirror_preview");

        AppStart.tap(player, "Looks good");
        AppStart.await(() -> "ScreenTestResultFragment".equals(part(player)), 10000);
        later(100);
        AppStart.screenshot(player, cracked ? "mirror_cracked" : screenShown ? "mirror_result" : "mirror_no_screen");
        // The verdict shows inside the window, below the action bar.
        View verdict = player.findViewById(R.id.result_textview), bar = player.findViewById(R.id.toolbar);
        int[] at = new int[2], barAt = new int[2];
        verdict.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        assertTrue(at[1] + " under the bar", at[1] >= barAt[1] + bar.getHeight() && bar.isShown());
        assertTrue(at[1] + verdict.getHeight() <= player.getWindow().getDecorView().getHeight() && verdict.isShown());
        String tag = Hub.getSettings(player).getTagCode();
        assertTrue(backend.requests().stream().anyMatch(r -> r.method.equals("POST")
                && r.path.equals("/api/v5/diagnostics/device/" + tag + "/screen")));
        return player;
    }

    /** The camera as a device gives it: a picture taken is a JPEG of what the camera sees. */
    @org.robolectric.annotation.Implements(android.hardware.Camera.class)
    public static class Picture extends org.robolectric.shadows.ShadowCamera {
        static byte[] jpeg;
        /** Another app holds the camera: opening it fails, as Camera.open does then. */
        static boolean busy;
        /** Cameras opened and not yet released. */
        static final java.util.Set<android.hardware.Camera> opened = new java.util.HashSet<>();
        @org.robolectric.annotation.RealObject android.hardware.Camera real;

        @Override
        @org.robolectric.annotation.Implementation
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                android.hardware.Camera.PictureCallback raw, android.hardware.Camera.PictureCallback picture) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (picture != null) {
                picture.onPictureTaken(jpeg, real);
            }
        }

        @org.robolectric.annotation.Implementation
        protected static android.hardware.Camera open(int cameraId) {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            android.hardware.Camera camera = org.robolectric.shadows.ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }

        @Override
        @org.robolectric.annotation.Implementation
        protected void release() {
            opened.remove(real);
            super.release();
        }

        @org.robolectric.annotation.Resetter
        public static void reset() {
            clearCameraInfo();
            jpeg = null;
        }
    }
}
