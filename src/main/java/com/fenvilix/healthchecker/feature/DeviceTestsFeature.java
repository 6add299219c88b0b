/*
 * Registers a set of device-test scenes with the hub framework and starts one of them in the
 * player when the feature is launched. `initialise` must run before `launch`, because `launch`
 * looks every scene up by the string keys that `initialise` stores through `setSceneIfNotPresent`.
 * With no arguments the full test sequence play runs. Otherwise the first argument picks a single
 * scene by key. On Android O and later, initialisation also creates a low-importance notification
 * channel, and the feature's shutdown does nothing.
 */
package com.fenvilix.healthchecker.feature;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.ui.plays.GenericSummaryScene;
import com.fenvilix.healthchecker.ui.plays.ImeiCapturePlay;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;
import com.fenvilix.healthchecker.ui.plays.scenes.AudioEarpieceTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.AudioHeadphoneTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.AudioSpeakerTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.BatteryChargingScene;
import com.fenvilix.healthchecker.ui.plays.scenes.BatteryDrainScene;
import com.fenvilix.healthchecker.ui.plays.scenes.BatteryStatusScene;
import com.fenvilix.healthchecker.ui.plays.scenes.ButtonTestsScene;
import com.fenvilix.healthchecker.ui.plays.scenes.CameraBackFlashTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.CameraBackTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.CameraFrontFlashTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.CameraFrontTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.GlassTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.MicrophoneTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.TouchTestScene;

/**
 * Hub Feature which launches all the device tests as one flow, or with
 * specific targeted scenes. Arguments are optional and if present, can include
 * <p/>
 * <ul>
 * <li>TOUCHTESTONLY - Only the Touch Test is included.
 * <li>BUTTONTESTSONLY - Only the Button Tests is included.
 * <li>GLASSTESTONLY - Only the Glass Test is included.
 * </ul>
 *
 */
public class DeviceTestsFeature extends FeatureBase {
    /**
     * Keys under which scenes are stored and looked up. `launch` upper-cases its first argument
     * before the lookup, so these keys must stay all upper-case. A mixed-case key here could never
     * be matched from an argument.
     */
    public static final String ALL_TESTS_SCENE               = "ALLTESTS";
    public static final String GLASS_TEST_ONLY_SCENE         = "GLASSTESTONLY";
    public static final String TOUCH_TEST_ONLY_SCENE         = "TOUCHTESTONLY";
    public static final String BUTTON_TESTS_SCENE            = "BUTTONTESTSONLY";
    public static final String GENERIC_RESULTS_SCENE         = "RESULTS";
    public static final String BATTERY_STATUS_TEST_SCENE     = "BATTERYSTATUSTESTONLY";
    public static final String MICROPHONE_TEST_SCENE         = "MICROPHONETESTONLY";
    public static final String AUDIO_SPEAKER_TEST_SCENE      = "AUDIOSPEAKERONLY";
    public static final String AUDIO_EARPIECE_TEST_SCENE      = "AUDIOEARPIECETESTONLY";
    public static final String AUDIO_HEADPHONE_TEST_SCENE      = "AUDIOHEADPHONETESTONLY";
    public static final String CAMERA_FRONT_TEST_SCENE       = "CAMERAFRONTTESTONLY";
    public static final String CAMERA_BACK_TEST_SCENE        = "CAMERABACKTESTONLY";
    public static final String CAMERA_FRONT_FLASH_TEST_SCENE = "CAMERAFRONTFLASHTESTONLY";
    public static final String CAMERA_BACK_FLASH_TEST_SCENE  = "CAMERABACKFLASHTESTONLY";
    public static final String BATTERY_DRAIN_TEST_SCENE      = "BATTERYDRAINTESTONLY";
    public static final String BATTERY_CHARGING_TEST_SCENE   = "BATTERYCHARGINGTESTONLY";
    public static final String IMEI_CAPTURE_SCENE             = "IMEICAPTURE";

    /**
     * The hub identifies the feature by `ID`. `NOTIFICATION_CHANNEL_ID` is a separate value used
     * only as the Android notification channel id, so changing one does not affect the other.
     */
    public static final String ID                            = "DeviceTests";
    public static final String NOTIFICATION_CHANNEL_ID       = "Device Tests";

    public DeviceTestsFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {

        // `NotificationChannel` and `createNotificationChannel` only exist from API 26 (O). On
        // older devices this step is skipped and the scenes are still registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // Called before any scene is registered, and its return value is discarded. Whatever this
        // line achieves comes from the call itself, not from keeping the session.
        DiagnosticsSession.get(context);

        // Play to run all device tests
        setSceneIfNotPresent(ALL_TESTS_SCENE, new TestSequencePlay());

        // Scenes for individual tests
        setSceneIfNotPresent(GLASS_TEST_ONLY_SCENE, new GlassTestScene());
        setSceneIfNotPresent(TOUCH_TEST_ONLY_SCENE, new TouchTestScene());
        setSceneIfNotPresent(BUTTON_TESTS_SCENE, new ButtonTestsScene());
        setSceneIfNotPresent(GENERIC_RESULTS_SCENE, new GenericSummaryScene());
        setSceneIfNotPresent(BATTERY_STATUS_TEST_SCENE, new BatteryStatusScene());
        setSceneIfNotPresent(MICROPHONE_TEST_SCENE, new MicrophoneTestScene());
        setSceneIfNotPresent(AUDIO_SPEAKER_TEST_SCENE, new AudioSpeakerTestScene());
        setSceneIfNotPresent(AUDIO_EARPIECE_TEST_SCENE, new AudioEarpieceTestScene());
        setSceneIfNotPresent(AUDIO_HEADPHONE_TEST_SCENE, new AudioHeadphoneTestScene());
        setSceneIfNotPresent(CAMERA_FRONT_TEST_SCENE, new CameraFrontTestScene());
        setSceneIfNotPresent(CAMERA_BACK_TEST_SCENE, new CameraBackTestScene());
        setSceneIfNotPresent(CAMERA_FRONT_FLASH_TEST_SCENE, new CameraFrontFlashTestScene());
        setSceneIfNotPresent(CAMERA_BACK_FLASH_TEST_SCENE, new CameraBackFlashTestScene());
        setSceneIfNotPresent(GENERIC_RESULTS_SCENE, new GenericSummaryScene());
        setSceneIfNotPresent(BATTERY_STATUS_TEST_SCENE, new BatteryStatusScene());
        setSceneIfNotPresent(BATTERY_DRAIN_TEST_SCENE, new BatteryDrainScene());
        setSceneIfNotPresent(BATTERY_CHARGING_TEST_SCENE, new BatteryChargingScene());
        setSceneIfNotPresent(IMEI_CAPTURE_SCENE, new ImeiCapturePlay());


    }

    @Override
    public void shutDown() {
    }

    /**
     * Builds a play from at most one registered scene and hands it to `PlayerActivity`. It returns
     * true only when something was started. Only `args[0]` is read, and any further arguments are
     * ignored.
     */
    @Override
    public boolean launch(String... args) {

        PlayBuilder playBuilder = new PlayBuilder();

        if (args == null || args.length == 0) {
            playBuilder.play(getScene(ALL_TESTS_SCENE));
        } else if (args.length >= 1) {

            // Example: an argument of "touchtestonly" becomes "TOUCHTESTONLY" and resolves to the
            // touch test scene. An argument such as "UNKNOWN" finds no scene, so nothing is added.
            String sceneName = args[0].toUpperCase();
            if (getScene(sceneName) != null) {
                playBuilder.play(getScene(sceneName));
            }
        }

        // When no scene was added, for example for an unrecognised key, nothing is run and the
        // caller gets false.
        if (playBuilder.hasParts()) {
            PlayerActivity.run(context, playBuilder.build());
            return true;
        }
        return false;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    /**
     * Builds the channel with lights, vibration and badges turned off at low importance, and uses
     * a string resource as its visible name. Android treats a second creation with the same id as
     * an update of the existing channel, so running `initialise` again does not add a duplicate
     * channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(){
        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel notificationChannel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.common__notif_channel_description),
                importance);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setShowBadge(false);
        // If the notification service cannot be obtained, the channel is simply not created and
        // initialisation carries on.
        if (notificationManager != null){
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
