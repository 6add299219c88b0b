/*
 * Turns an IntroType into an intro screen for the player. getIntro chooses the texts, layout,
 * graphic and the tests behind each intro. It puts those tests into a nested play, which it hands
 * to an intro fragment as the INTRO_LAUNCH_PLAY parameter. launch puts one or more of these intro
 * parts into a play and starts it in PlayerActivity. Unless the caller passes another event, the
 * nested play ends with IntroComplete. On success that event calls goNext on the first entry of
 * the navigation stack, and otherwise it cancels navigation.
 */
package com.fenvilix.healthchecker.ui.plays.launchers;

import android.content.Context;
import android.os.Build;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.AnimatedLottieIntroFragment;
import com.fenvilix.healthchecker.ui.fragments.GlassTestSelectorFragment;
import com.fenvilix.healthchecker.ui.fragments.IconIntroFragment;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.healthchecker.ui.plays.Events.IntroComplete;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.plugins.IntroPlugin;

/**
 * Generates introductions that may be used to provide context for tests
 *
 */
public class IntroLauncher {

    /**
     * Parameter defining the title of an introduction
     */
    public static final String INTRO_TITLE = "TITLE_TEXT";
    /**
     * Parameter defining the description of an introduction
     */
    public static final String INTRO_CAPTION = "CAPTION";
    /**
     * Parameter defining the text for the Go button on an introduction
     */
    public static final String INTRO_GO_BUTTON_CAPTION = "GO_BUTTON_CAPTION";
    /**
     * Parameter defining the resource id of the video used in an introduction
     */
    public static final String INTRO_VIDEO = "VIDEO_ID";
    /**
     * Parameter specifying whether or not the skip option should be hidden for an introduction
     */
    public static final String INTRO_HIDE_SKIP = "HIDE_SKIP";
    /**
     * Parameter specifying the layout to use for an introduction
     */
    public static final String INTRO_LAYOUT = "LAYOUT";
    /**
     * Parameter defining the test or tests to launch for an introduction
     */
    public static final String INTRO_LAUNCH_PLAY = "LAUNCH_PLAY";
    /**
     * Parameter specifying the text of the punch out for an introduction
     */
    public static final String INTRO_PUNCH_OUT_CAPTION = "PUNCH_OUT_CAPTION";
    /**
     * Parameter specifying the plays for the punch out
     */
    public static final String INTRO_PUNCH_OUT_PLAY = "PUNCH_OUT_PLAY";
    /**
     * Parameter specifying a drawable icon id
     */
    public static final String INTRO_ICON = "ICON_ID";
    /**
     * Parameter specifying a Lottie animation id
     */
    public static final String INTRO_LOTTIE_ANIMATION = "LOTTIE_ANIMATION_ID";

    /**
     * Generates a specified introduction and executes it. If a test type of ALL is requested a series of individual introductions is generated.
     *
     * @param context Current activity
     * @param type    Type of introduction to generate
     * @throws NotAvailableException Indicates introduction is not available. This can occur if it is deemed by the test library that the test can,
     *                               or should not, be completed
     */
    public static void launch(Context context, IntroType type) throws NotAvailableException {
        // Each call starts from an empty builder, so nothing from an earlier launch carries over
        // into the new play.
        PlayBuilder playBuilder = new PlayBuilder();
        // ALL builds a fixed sequence: the glass selector intro when there is one, then the touch
        // intro, then the buttons intro. Only this branch adds the IntroPlugin extension and the
        // diagnostics colours for the action bar, icons and background.
        if (type == IntroType.ALL) {
            Part part = getIntro(context, IntroType.DEVICE_GLASS_SELECTOR);
            // getIntro returns null for the selector when neither the mirror test nor buddy is
            // enabled, so this check keeps a null part out of the play.
            if (part != null) {
                playBuilder.addPart(PartBuilder.Builder().part(part).actionBarBack(true).build());
            }
            // The touch intro and the buttons intro always come after the selector, each with the
            // action-bar back option turned on.
            playBuilder.addPart(PartBuilder.Builder().part(getIntro(context, IntroType.DEVICE_TOUCH)).actionBarBack(true).build())
                    .addPart(PartBuilder.Builder().part(getIntro(context, IntroType.DEVICE_BUTTON_ALL)).actionBarBack(true).build())
                    .addExtension(IntroPlugin.class)
                    .actionBarColorRes(R.color.diagnostics_action_bar).iconColorRes(R.color.diagnostics_action_icon).backgroundColor(R.color.diagnostics_action_background);
        } else {
            // A single intro is added as getIntro returns it, with no action-bar back option, no
            // plugin and no custom colours.
            playBuilder.addPart(getIntro(context, type));
        }
        // PlayerActivity is started only when the builder reports parts, so a request that
        // produced no intro opens no screen.
        if (playBuilder.hasParts()) {
            PlayerActivity.run(context, playBuilder.build());
        }
    }

    /**
     * Gets an introduction defined by the test type specified
     *
     * @param context Current activity
     * @param type    Type of introduction to generate
     * @return Generated introduction as a Part, or null if there is no test to introduce
     * @throws NotAvailableException Indicates introduction is not available. This can occur if it is deemed by the test library that the test can, or
     *                               should not, be completed
     */
    public static Part getIntro(Context context, IntroType type) throws NotAvailableException {
        // Passing a null event makes the three-argument overload fall back to IntroComplete.
        return getIntro(context, type, null);
    }

    /**
     * Gets an introduction defined by the test type specified
     *
     * @param context Current activity
     * @param type    Type of introduction to generate
     * @param event   Completion event to perform when introduction is complete
     * @return Generated introduction as a Part, or null if there is no test to introduce
     * @throws NotAvailableException Indicates introduction is not available. This can occur if it is deemed by the test library that the test can, or
     *                               should not, be completed
     */
    public static Part getIntro(Context context, IntroType type, Class<? extends ICompleteEvent> event) throws NotAvailableException {
        // The TestLauncher configuration check runs before any settings, strings or tests are read
        // for the intro.
        TestLauncher.isConfigured(context);
        // Example: a caller that passes LaunchComplete gets navigation completed or cancelled
        // after the nested play, while a null event gets the IntroComplete behaviour.
        Class<? extends ICompleteEvent> completeEvent = event == null ? IntroComplete.class : event;
        // The settings supply only the mirror and buddy flags used by the mirror and glass
        // selector cases.
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        // NONE sends the result to the video-based IntroFragment at the end, unless a case
        // switches it to ICON or LOTTIE_ANIMATION.
        IntroGraphicType graphicType = IntroGraphicType.NONE;
        String title;
        String titleText = null;
        String caption = null;
        // Only the button and mirror cases replace this default layout, and the layout is used
        // only on the IntroFragment path.
        int layout = R.layout.fragment_intro;
        // -1 means no icon or video was chosen, and it is passed on unchanged in that case. For
        // example, the buttons intro sends INTRO_VIDEO as -1.
        int iconResource = -1;
        int video = -1;
        // playBuilder gathers the test parts the intro will launch. subPlayBuilder never gets
        // parts and is only sent as the punch-out play.
        PlayBuilder playBuilder = new PlayBuilder();
        PlayBuilder subPlayBuilder = new PlayBuilder();
        title = context.getString(R.string.hub__app_name);
        // IntroType values without a case here, namely DEVICE_BUDDY_TARGET and ALL, leave
        // playBuilder empty, so the method returns null for them.
        switch (type) {
            case DEVICE_BUTTON_ALL:
                // The buttons intro keeps the NONE graphic, so its custom layout is shown by
                // IntroFragment with no video.
                layout = R.layout.fragment_intro_button_test;
                title = context.getString(R.string.health_checker__buttons_test_title);
                caption = context.getString(R.string.health_checker__button_test_intro);
                // The four button tests run in the order volume up, volume down, power, home,
                // because that is the order in which their parts are added.
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP)).addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN)).addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER)).addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME));
                break;
            case DEVICE_MIRROR:
                // With the mirror test turned off, no parts are added and the method returns null
                // further down.
                if (settings.isMirrorTestEnabled()) {
                    layout = R.layout.fragment_intro_mirror;
                    video = R.raw.mirror_test_tut;
                    title = context.getString(R.string.health_checker__screen_damage_title);
                    titleText = context.getString(R.string.health_checker__mirror_test_title);
                    caption = context.getString(R.string.health_checker__used_to_determine_screen_health);
                    // Unlike the other cases, this one supplies a whole play from getTestPlay,
                    // with a null third argument, instead of adding parts.
                    playBuilder.play(TestLauncher.getTestPlay(context, TestType.DEVICE_MIRROR, null));
                }
                break;
            case DEVICE_GLASS_SELECTOR:
                if (settings.isMirrorTestEnabled() && settings.isBuddyEnabled()) {
                    // When both the mirror test and buddy are enabled, the selector fragment is
                    // returned at once. It gets no back stack, no action-bar padding, no launch
                    // play and no completion event, since all of those are only attached further
                    // down.
                    return PartBuilder.Builder().fragment(GlassTestSelectorFragment.class, DeviceHealthFeature.ID + "/Intro/GlassTestSelector").backStack(false)
                            .padActionBar(false)
                            .orientation(Orientation.Portrait).build();
                } else if (settings.isMirrorTestEnabled()) {
                    // This uses the two-argument overload, so the mirror intro ends with
                    // IntroComplete whatever event was passed to this call.
                    return getIntro(context, IntroType.DEVICE_MIRROR);
                } else if (settings.isBuddyEnabled()) {
                    // DEVICE_BUDDY_TARGET has no case in this switch, so this call returns null
                    // and so does the selector.
                    return getIntro(context, IntroType.DEVICE_BUDDY_TARGET);
                }
                // Reached only when neither the mirror test nor buddy is enabled. playBuilder
                // stays empty and the result is null.
                break;
            case DEVICE_AUDIO_MICROPHONE:
                titleText = context.getString(R.string.health_checker__microphone_test);
                caption = context.getString(R.string.health_checker__microphone_instruction_follow_instructions);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_MICROPHONE));
                // On API level 16 (JELLY_BEAN) and above, the intro shows a Lottie animation from
                // a raw resource. Older devices get a static drawable shown by IconIntroFragment.
                // The camera, flash, pixel, charging, drain and audio cases below follow the same
                // split.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_microphone;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_microphone;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_CAMERA_BACK:
                titleText = context.getString(R.string.health_checker__back_camera_intro_title);
                caption = context.getString(R.string.health_checker__back_camera_intro_caption);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_CAMERA_BACK));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_rear_camera;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_camera_back;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_CAMERA_FRONT:
                titleText = context.getString(R.string.health_checker__front_camera_intro_title);
                caption = context.getString(R.string.health_checker__front_camera_intro_caption);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_CAMERA_FRONT));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_front_camera;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_camera_front;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_CAMERA_BACK_FLASH:
                titleText = context.getString(R.string.health_checker__flash_intro_title);
                caption = context.getString(R.string.health_checker__flash_intro_caption);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_CAMERA_BACK_FLASH));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The back flash and front flash intros share this animation. Only their
                    // fallback drawables differ.
                    iconResource = R.raw.intro_lottie_camera_flash;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_camera_back_flash;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_CAMERA_FRONT_FLASH:

                titleText = context.getString(R.string.health_checker__front_flash_intro_title);
                caption = context.getString(R.string.health_checker__front_flash_intro_caption);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_CAMERA_FRONT_FLASH));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_camera_flash;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_camera_front_flash;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_TOUCH:
                // The touch intro replaces the app-name title and sets a tutorial video. Its
                // graphic stays NONE, so it uses IntroFragment with the default fragment_intro
                // layout.
                title = context.getString(R.string.health_checker__touch_screen_test_title);
                video = R.raw.paint_tutorial;
                titleText = context.getString(R.string.health_checker__used_to_determine_touch_health);
                caption = context.getString(R.string.health_checker__touch_test_instructions);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_TOUCH));
                break;
            case DEVICE_PIXELS:
                titleText = context.getString(R.string.health_checker__pixels_intro_title);
                caption = context.getString(R.string.health_checker__pixels_intro_caption);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_PIXELS));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_dead_pixel;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_dead_pixels;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_CHARGING:
                titleText = context.getString(R.string.health_checker__charging_intro_title);
                caption = context.getString(R.string.health_checker__charging_intro_caption);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CHARGING));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_battery_charging;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_battery_charge;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_BATTERY_DRAIN:
                titleText = context.getString(R.string.health_checker__battery_drain_intro_title);
                String time = "";
                // Drain time is configured in seconds; the caption shows whole minutes
                int minutes = Math.round(DiagnosticsSession.get(context).getTestSessionManager().getBatteryConfigValueStorage().getDrainTimeSeconds() / 60f);
                // Worked values: 180 s rounds to 3 and shows the common__three string. 90 s is
                // 1.5, which rounds up to 2. 600 s gives "10" through the default branch. Anything
                // under 30 s rounds to 0 and shows "0".
                switch (minutes) {
                    case 1:
                        time = context.getString(R.string.common__one);
                        break;
                    case 2:
                        time = context.getString(R.string.common__two);
                        break;
                    case 3:
                        time = context.getString(R.string.common__three);
                        break;
                    case 4:
                        time = context.getString(R.string.common__four);
                        break;
                    default:
                        time = Integer.toString(minutes);
                }
                // The number word is lower-cased so that it reads naturally in the middle of the
                // sentence, and String.format fills it into the caption resource.
                caption = String.format(context.getString(R.string.health_checker__battery_drain_intro_caption), time.toLowerCase());
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_DRAIN));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_battery_drain;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_battery_drain;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_AUDIO_EARPIECE:
                titleText = context.getString(R.string.health_checker__earpiece_intro_title);
                caption = context.getString(R.string.health_checker__earpiece_intro_caption);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_AUDIO_EARPIECE));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_earpiece;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_earpiece;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_AUDIO_HEADPHONE:
                titleText = context.getString(R.string.health_checker__headset_intro_title);
                caption = context.getString(R.string.health_checker__headset_intro_caption);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_AUDIO_HEADPHONE));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_headset;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_headset;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
            case DEVICE_AUDIO_SPEAKER:
                titleText = context.getString(R.string.health_checker__loudspeaker_intro_title);
                caption = context.getString(R.string.health_checker__loudspeaker_intro_caption);
                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_AUDIO_SPEAKER));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    iconResource = R.raw.intro_lottie_loudspeaker;
                    graphicType = IntroGraphicType.LOTTIE_ANIMATION;
                } else {
                    iconResource = R.drawable.ic_loudspeaker;
                    graphicType = IntroGraphicType.ICON;
                }
                break;
        }
        // An intro with no test parts behind it is dropped as null. This covers a disabled mirror
        // test, the selector with neither flag set, DEVICE_BUDDY_TARGET and ALL.
        if (!playBuilder.hasParts()) {
            return null;
        }
        // Clearing first removes any events already on the builder, so the chosen completion event
        // is the only one that fires when the nested play ends.
        playBuilder.clearEvents().addEvent(completeEvent);
        // The graphic type picks the fragment class. LOTTIE_ANIMATION and ICON each return a
        // fragment here, and NONE falls through to IntroFragment.
        switch (graphicType) {
            case LOTTIE_ANIMATION:
                // The fragment tag is "Intro/" plus the enum name, for example
                // "Intro/DEVICE_PIXELS", and has no feature ID prefix. The raw animation id is
                // sent under INTRO_LOTTIE_ANIMATION.
                return PartBuilder.Builder().fragment(AnimatedLottieIntroFragment.class, "Intro/" + type)
                        .title(title)
                        .orientation(Orientation.Portrait)
                        .backStack(true)
                        .param(INTRO_LOTTIE_ANIMATION, iconResource)
                        .param(INTRO_LAUNCH_PLAY, playBuilder.build())
                        .param(INTRO_TITLE, titleText)
                        .param(INTRO_CAPTION, caption)
                        .build();
            // This is the same as the Lottie branch except for the fragment class and the drawable
            // id, which goes under INTRO_ICON instead of INTRO_LOTTIE_ANIMATION.
            case ICON:
                return PartBuilder.Builder().fragment(IconIntroFragment.class, "Intro/" + type)
                        .title(title)
                        .orientation(Orientation.Portrait)
                        .backStack(true)
                        .param(INTRO_ICON, iconResource)
                        .param(INTRO_LAUNCH_PLAY, playBuilder.build())
                        .param(INTRO_TITLE, titleText)
                        .param(INTRO_CAPTION, caption)
                        .build();
        }
        // Only the buttons, mirror and touch intros reach this point. The tag carries the feature
        // ID prefix, for example DeviceHealthFeature.ID + "/Intro/DEVICE_TOUCH". Skip is always
        // hidden, the punch-out caption is null and the punch-out play is the empty
        // subPlayBuilder.
        return PartBuilder.Builder().fragment(IntroFragment.class, DeviceHealthFeature.ID + "/Intro/" + type)
                .title(title)
                .param(INTRO_VIDEO, video)
                .param(INTRO_LAUNCH_PLAY, playBuilder.build())
                .param(INTRO_LAYOUT, layout)
                .param(INTRO_TITLE, titleText)
                .param(INTRO_CAPTION, caption)
                .param(INTRO_HIDE_SKIP, true)
                .param(INTRO_PUNCH_OUT_CAPTION, null)
                .param(INTRO_PUNCH_OUT_PLAY, subPlayBuilder.build())
                .backStack(true)
                .orientation(Orientation.Portrait)
                .build();
    }

    /**
     * Only getIntro sets these values, and they choose between IntroFragment (NONE),
     * IconIntroFragment (ICON) and AnimatedLottieIntroFragment (LOTTIE_ANIMATION).
     */
    public enum IntroGraphicType {
        NONE,
        ICON,
        LOTTIE_ANIMATION
    }
}
