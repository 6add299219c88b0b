/*
 * Turns a TestType into a Play, a sequence of screen parts each bound to a fragment class, and can
 * start it in PlayerActivity. launchTest calls getTestPlay, which either loads the full "ALLTESTS"
 * scene from the Hub or builds the single test's parts through getTest. It then wraps the result
 * with the diagnostics background colour and a completion event class. getTest first calls
 * isConfigured, which throws NotAvailableException when the Hub settings hold no tag code, so
 * nothing is built on a device that is not activated. All members are static and keep no state
 * between calls.
 */
package com.fenvilix.healthchecker.ui.plays.launchers;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.BatteryConditionFragment;
import com.fenvilix.healthchecker.ui.fragments.pixeltest.PixelQuestionFragment;
import com.fenvilix.healthchecker.ui.fragments.pixeltest.PixelTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryChargingTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryDrainTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryStatusTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.CombinedButtonTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.FingerPaintFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioEarpieceTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioHeadphoneTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioSpeakerTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.MicrophoneTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraBackFlashTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraBackTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraFrontFlashTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraFrontTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.FiducialMirrorTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.ImagePreviewFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.ImageUploadFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.ScreenTestResultFragment;
import com.fenvilix.healthchecker.ui.plays.Events.LaunchComplete;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.utils.FileUtils;

/**
 * Static entry points only, so callers never construct an instance; each call builds fresh
 * builders and a fresh settings adapter.
 */
public class TestLauncher {

    /**
     * Convenience form that uses LaunchComplete as the completion event, so callers that don't
     * care which event fires get the default one.
     */
    public static void launchTest(Context context, TestType type) throws NotAvailableException {
        // Delegates unchanged, so both overloads share one path and the same NotAvailableException
        // behaviour.
        launchTest(context, type, LaunchComplete.class);
    }

    /**
     * Builds the play and starts the player for it; the exception from the activation check
     * reaches the caller before any activity is started.
     */
    public static void launchTest(Context context, TestType type, Class<? extends ICompleteEvent> completeEvent) throws NotAvailableException {
        // Any failure in building happens here, before PlayerActivity is touched.
        Play play = getTestPlay(context, type, completeEvent);

        // A play can come back with no parts: DEVICE_MIRROR with the mirror test disabled, or any
        // type not handled by the switch in getTest. In that case nothing is launched and the call
        // returns silently without telling the caller.
        if(play.hasParts()) {
            // Only reached with at least one part, so the player never opens on an empty sequence.
            PlayerActivity.run(context, play);
        }
    }

    /**
     * Returns the play without launching it, so callers can inspect it or run it themselves;
     * launchTest is the usual caller.
     */
    public static Play getTestPlay(Context context, TestType type, Class<? extends ICompleteEvent> completeEvent) throws NotAvailableException {
        Play play;
        // ALL takes a separate path that never calls getTest, so the activation check in getTest
        // does not run for it; a NotAvailableException from this method comes only from
        // single-test types.
        if(type == TestType.ALL) {
            // The full run is a prebuilt scene looked up by the "DeviceTests" group and the
            // "ALLTESTS" name in the Hub, rather than parts assembled here.
            play = Hub.getInstance(context).getScene("DeviceTests", "ALLTESTS");
        } else {
            // Single tests are assembled in code; this can throw when the device is not activated.
            play = getTest(context, type);
        }
        // Both branches are rebuilt through PlayBuilder.play so that one background colour and the
        // caller's completion event are applied in one place. For example, launchTest(ctx,
        // DEVICE_TOUCH) ends with a play holding the PAINT_TEST part plus the LaunchComplete
        // event.
        play = new PlayBuilder()
                .play(play)
                .backgroundColor(R.color.diagnostics_action_background)
                .addEvent(completeEvent)
                .build();

        return play;
    }

    /**
     * Builds the parts for one test type in display order. The returned play carries neither
     * background colour nor completion event; getTestPlay adds those.
     */
    public static Play getTest(Context context, TestType type) throws NotAvailableException {
        // Must run first: it throws when no tag code is stored, and the method then returns
        // nothing and builds nothing.
        isConfigured(context);

        // Used only at the end, to wrap the finished part list into a Play.
        PlayBuilder playBuilder = new PlayBuilder();
        // Collects the parts in the order they are added, and the player shows them in that order;
        // multi-screen tests depend on it.
        PartListBuilder builder = new PartListBuilder();
        // Read only by the DEVICE_MIRROR case, to decide whether that test is offered at all.
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        // There is no default branch. A type not listed here, ALL included if passed in directly,
        // falls through with an empty list and yields a play with no parts.
        switch (type) {
            case DEVICE_BATTERY_CONDITION:
                // The second argument of fragment is built as "DeviceTests/" plus the type's
                // string form; most cases follow this pattern so each part gets a distinct string
                // per test type.
                builder.add(PartBuilder.Builder()
                                .name("BATTERY_CONDITION_TEST")
                                .fragment(BatteryConditionFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .build()
                );
                break;
            // The charging and drain tests set a title and enable the action-bar back button,
            // unlike the battery condition screen just above, which has neither.
            case DEVICE_BATTERY_CHARGING:
                builder.add(PartBuilder.Builder()
                                .name("BATTERY_CHARGING_TEST")
                                .title(context.getString(R.string.health_checker__charging_screen_title))
                                .fragment(BatteryChargingTestFragment.class, "DeviceTests/" + type)
                                .actionBarBack(true)
                                .orientation(Orientation.Portrait)
                                .build()
                );
                break;
            case DEVICE_BATTERY_DRAIN:
                builder.add(PartBuilder.Builder()
                                .name("BATTERY_DRAIN_TEST")
                                .fragment(BatteryDrainTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__battery_drain_screen_title))
                                .actionBarBack(true)
                                .build()
                );
                break;
            // The four single-button tests share ButtonTestFragment and differ only in name, title
            // and the "BUTTON_TEST" param. The param value is what tells the fragment which button
            // to test, here "button-power".
            case DEVICE_BUTTON_POWER:
                builder.add(PartBuilder.Builder()
                                .name("POWER_BUTTON_TEST")
                                .fragment(ButtonTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__powerhome_button_test))
                                .actionBarBack(true)
                                .param("BUTTON_TEST", "button-power")
                                .build()
                );
                break;
            // Same fragment as the power test; only the param "button-home" and the title resource
            // change.
            case DEVICE_BUTTON_HOME:
                builder.add(PartBuilder.Builder()
                                .name("HOME_BUTTON_TEST")
                                .fragment(ButtonTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__powerhome_button_test2))
                                .actionBarBack(true)
                                .param("BUTTON_TEST", "button-home")
                                .build()
                );
                break;
            // Uses a separate fragment with no "BUTTON_TEST" param. It reuses the same title
            // resource as the home-button case.
            case DEVICE_BUTTON_ALL_BUTTONS:
                builder.add(PartBuilder.Builder()
                                .name("COMBINED_BUTTON_TEST")
                                .fragment(CombinedButtonTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__powerhome_button_test2))
                                .actionBarBack(true)
                                .build()
                );
                break;
            // The builder call order differs from the other cases, with orientation last, but each
            // call sets its own property, so the order has no effect on the result.
            case DEVICE_BUTTON_VOLUME_DOWN:
                builder.add(PartBuilder.Builder()
                                .name("VOLUME_DOWN_TEST")
                                .fragment(ButtonTestFragment.class, "DeviceTests/" + type)
                                .title(context.getString(R.string.health_checker__button_volume_down_title))
                                .actionBarBack(true)
                                .param("BUTTON_TEST", "button-volume-down")
                                .orientation(Orientation.Portrait)
                                .build()
                );
                break;
            case DEVICE_BUTTON_VOLUME_UP:
                builder.add(PartBuilder.Builder()
                                .name("VOLUME_UP_TEST")
                                .fragment(ButtonTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__button_volume_up_title))
                                .actionBarBack(true)
                                .param("BUTTON_TEST", "button-volume-up")
                                .build()
                );
                break;
            // A two-screen test: the pixel screen is shown first, then the question screen. The
            // question part's fragment string gets a "/Question" suffix so it differs from the
            // first part's, and it turns off the back button.
            case DEVICE_PIXELS:
                builder.add(PartBuilder.Builder()
                                .name("DEAD_PIXEL_TEST")
                                .fragment(PixelTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .build())
                        .add(PartBuilder.Builder()
                                .name("PIXEL_QUESTION_SCREEN")
                                .fragment(PixelQuestionFragment.class, "DeviceTests/" + type + "/Question")
                                .title(context.getString(R.string.health_checker__pixels_screen_title))
                                .orientation(Orientation.Portrait)
                                .actionBarBack(false)
                                .build());
                break;
            // Touch test with no title or back button set, like the battery condition and pixel
            // screens.
            case DEVICE_TOUCH:
                builder.add(PartBuilder.Builder()
                                .name("PAINT_TEST")
                                .fragment(FingerPaintFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .build()
                );
                break;
            // The audio and camera cases below all share one shape: a single portrait part with
            // its own fragment, a title from resources and the back button enabled. To add a
            // similar test, copy one and change the name, fragment and title.
            case DEVICE_AUDIO_SPEAKER:
                builder.add(PartBuilder.Builder()
                                .name("AUDIO_SPEAKER_TEST")
                                .fragment(AudioSpeakerTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__loudspeaker_screen_title))
                                .actionBarBack(true)
                                .build()
                );
                break;
            case DEVICE_AUDIO_EARPIECE:
                builder.add(PartBuilder.Builder()
                                .name("AUDIO_EARPIECE_TEST")
                                .fragment(AudioEarpieceTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__earpiece_screen_title))
                                .actionBarBack(true)
                                .build()
                );
                break;
            case DEVICE_AUDIO_HEADPHONE:
                builder.add(PartBuilder.Builder()
                                .name("AUDIO_HEADPHONE_TEST")
                                .fragment(AudioHeadphoneTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__headphone_screen_title))
                                .actionBarBack(true)
                                .build()
                );
                break;
            case DEVICE_MICROPHONE:
                builder.add(PartBuilder.Builder()
                                .name("MICROPHONE_TEST")
                                .fragment(MicrophoneTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__microphone_screen_title))
                                .actionBarBack(true)
                                .build()
                );
                break;
            case DEVICE_CAMERA_FRONT:
                builder.add(PartBuilder.Builder()
                                .name("CAMERA_FRONT_TEST")
                                .fragment(CameraFrontTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__front_camera_screen_title))
                                .actionBarBack(true)
                                .build()
                );
                break;
            case DEVICE_CAMERA_BACK:
                builder.add(PartBuilder.Builder()
                                .name("CAMERA_BACK_TEST")
                                .fragment(CameraBackTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__back_camera_screen_title))
                                .actionBarBack(true)
                                .build()
                );
                break;
            case DEVICE_CAMERA_FRONT_FLASH:
                builder.add(PartBuilder.Builder()
                                .name("CAMERA_FRONT_FLASH_TEST")
                                .fragment(CameraFrontFlashTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__front_flash_screen_title))
                                .actionBarBack(true)
                                .build()
                );
                break;
            case DEVICE_CAMERA_BACK_FLASH:
                builder.add(PartBuilder.Builder()
                                .name("CAMERA_BACK_FLASH_TEST")
                                .fragment(CameraBackFlashTestFragment.class, "DeviceTests/" + type)
                                .orientation(Orientation.Portrait)
                                .title(context.getString(R.string.health_checker__back_flash_screen_title))
                                .actionBarBack(true)
                                .build()
                );
                break;
            // Unlike the other cases, this part gets no name, and its fragment string is the
            // literal "BatteryStatusTestFragment" rather than the "DeviceTests/" pattern.
            case DEVICE_BATTERY_STATUS:
                builder.add(PartBuilder.Builder()
                                .fragment(BatteryStatusTestFragment.class, "BatteryStatusTestFragment")
                                .title(context.getString(R.string.health_checker__battery_status_screen_title))
                                .orientation(Orientation.Portrait)
                                .actionBarBack(true)
                                .build()
                );
                break;
            // The mirror test is gated by a diagnostics setting. When it is off, this case adds
            // nothing and the resulting play is empty, so launchTest does not start the player.
            case DEVICE_MIRROR:
                if(settings.isMirrorTestEnabled()) {
                    // Runs while the play is being built, not when the player starts, and only
                    // when the test is enabled. Stored test files are therefore cleared even if
                    // the caller only builds the play and never launches it.
                    FileUtils.deleteTestFiles(context);
                    // Four screens in fixed order: capture, preview, upload, result. Preview and
                    // upload set backStack(false), and upload and result turn off the action-bar
                    // back button. Every part sets padActionBar(false).
                    builder.add(PartBuilder.Builder()
                                    .name("MIRROR_TEST")
                                    .fragment(FiducialMirrorTestFragment.class, "DeviceTests/" + type)
                                    .title(context.getString(R.string.health_checker__assess_screen_condition))
                                    .actionBarBack(true)
                                    .padActionBar(false)
                                    .orientation(Orientation.Portrait)
                                    .build())
                            .add(PartBuilder.Builder()
                                    .name("MIRROR_PREVIEW")
                                    .fragment(ImagePreviewFragment.class, "DeviceTests/MIRROR_PREVIEW")
                                    .title(context.getString(R.string.health_checker__screen_damage_title))
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(true)
                                    .backStack(false)
                                    .padActionBar(false)
                                    .build())
                            .add(PartBuilder.Builder()
                                    .name("MIRROR_UPLOAD")
                                    .fragment(ImageUploadFragment.class, "DeviceTests/MIRROR_UPLOAD")
                                    .title(context.getString(R.string.health_checker__screen_damage_title))
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(false)
                                    .backStack(false)
                                    .padActionBar(false)
                                    .build())
                            .add(PartBuilder.Builder()
                                    .name("SCREEN_RESULT")
                                    .fragment(ScreenTestResultFragment.class, "DeviceTests/SCREEN_RESULT")
                                    .title(context.getString(R.string.health_checker__screen_damage_title))
                                    .orientation(Orientation.Portrait)
                                    .actionBarBack(false)
                                    .padActionBar(false)
                                    .build());
                }
                break;
        }

        // builder.build() turns the collected parts into the list handed to addParts. With nothing
        // added, the list is empty and hasParts is false for the returned play.
        return playBuilder.addParts(builder.build()).build();
    }

    /**
     * Despite its name it returns nothing; it signals "not configured" only by throwing, so
     * callers treat a normal return as success.
     */
    public static void isConfigured(Context context) throws NotAvailableException {
        // TextUtils.isEmpty is true for both null and "", so a missing tag code and an empty one
        // are both rejected.
        if(TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            // The message is fixed text; callers that show it to the user see exactly this string.
            throw new NotAvailableException("Please activate");
        }
    }
}
