/*
 * Builds and launches a sequence of device health test screens for the framework's player.
 * TestSequencePlay is the IPlay entry point: getPlay asks the private SequenceBuilder to turn a
 * list of TestType values into player parts, or uses the order in the testOrder string-array
 * resource when no list was given, then attaches a completion event class. runSequence wraps this
 * and starts PlayerActivity only when the resulting play has parts. AllTestsSceneCompleteEvent is
 * the default completion handler: it broadcasts a tests-complete action and completes the player
 * on success, or cancels it otherwise.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.ui.AutoTestsFragment;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryStatusTestFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.scenes.ButtonTestsScene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TestSequencePlay implements IPlay {
    private static final long serialVersionUID = 4087955165773499944L;

    /**
     * Event class attached to the built play; when null, getPlay substitutes
     * AllTestsSceneCompleteEvent and writes it back here, so later calls reuse that default.
     */
    private Class<? extends ICompleteEvent> completeEvent;
    /**
     * Requested test order; null or empty means the resource-defined default order is used, and
     * repeated entries are collapsed by buildParts.
     */
    private List<TestType> testTypeList;

    /**
     * Leaves both fields null, so getPlay builds the default order with the default completion
     * event.
     */
    public TestSequencePlay(){

    }

    /**
     * The completion event stays null here, so getPlay falls back to AllTestsSceneCompleteEvent.
     */
    public TestSequencePlay(List<TestType> testTypeList){
        this.testTypeList = testTypeList;
    }

    public TestSequencePlay(List<TestType> testTypeList, Class<? extends ICompleteEvent> completeEvent){
        this.testTypeList = testTypeList;
        this.completeEvent = completeEvent;
    }

    /**
     * Picks the explicit list when it has at least one entry, otherwise the default order, merges
     * the resulting parts into a fresh PlayBuilder and adds the completion event last.
     */
    @Override
    public Play getPlay(Context context){

        PlayBuilder play = new PlayBuilder();

        if(testTypeList!= null && !testTypeList.isEmpty())
            play.addParts(new SequenceBuilder().buildParts(context, testTypeList));
        else
            play.addParts(new SequenceBuilder().buildDefaultParts(context));

        // Assigning the field rather than a local makes the default permanent for this instance.
        if(completeEvent == null)
            completeEvent = AllTestsSceneCompleteEvent.class;

        return play.addEvent(completeEvent).build();
    }

    /**
     * Returns true only when the built play is non-null and has parts; a null or empty testOrder
     * does not return false but falls back to the default order, while a list such as
     * [DEVICE_AUTOMATIC_TESTS] with showAutomaticTests set to false yields no parts, so nothing is
     * launched and false is returned.
     */
    public static boolean runSequence(Context context, List<TestType> testOrder){

        IPlay sequence = new TestSequencePlay(testOrder);

        Play playSequence = sequence.getPlay(context);

        // Launching a play with no parts is avoided, so callers can use the return value to tell
        // whether any screen was shown.
        if(playSequence != null && playSequence.hasParts()) {
            PlayerActivity.run(context, playSequence);
            return true;
        }

        return false;
    }
    /**
     * Holds no state; each getPlay call creates a new instance and uses one of its two methods.
     */
    private static class SequenceBuilder {

        /**
         * Walks the de-duplicated types in order and adds one part per available test to a
         * PartListBuilder, then wraps the list in a Play that carries no event of its own; getPlay
         * attaches the event afterwards.
         */
        Play buildParts(Context context, List<TestType> testTypeList){

            // duplicates are dropped, first occurrence keeps its position
            Set<TestType> testTypes = new LinkedHashSet<>(testTypeList);
            Play parts = null;

            PartListBuilder partList = new PartListBuilder();

            DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

            Iterator<TestType> iterator = testTypes.iterator();

            while(iterator.hasNext())
            {
                TestType type = iterator.next();

                // Most cases fetch an intro part from IntroLauncher; a NotAvailableException is
                // printed and that test is left out, so one unavailable test never aborts the
                // whole sequence.
                switch (type) {
                    case DEVICE_TOUCH:
                        Part touch;
                        try {
                            touch = IntroLauncher.getIntro(context, IntroType.DEVICE_TOUCH);
                        } catch (NotAvailableException e) {
                            touch = null;
                            e.printStackTrace();
                        }
                        // Null here after the exception path, in which case the touch test is
                        // skipped.
                        if (touch != null) {
                            // Each intro part gets its screen title and a back button in the
                            // action bar before it is added.
                            partList.add(
                                    touch.title(context.getString(R.string.health_checker__touch_screen_test_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_MIRROR:
                        Part mirror;
                        try {
                            mirror = IntroLauncher.getIntro(context, IntroType.DEVICE_MIRROR);
                        } catch (NotAvailableException e) {
                            mirror = null;
                            e.printStackTrace();
                        }
                        // Same skip-on-null handling as the other intro-based tests.
                        if (mirror != null) {
                            // Unlike the other tests, the mirror part also sets padActionBar.
                            partList.add(
                                    mirror.title(context.getString(R.string.health_checker__screen_damage_title))
                                            .actionBarBack(true)
                                            .padActionBar(Boolean.TRUE)
                            );
                        }
                        break;
                    case DEVICE_BUTTON_ALL_BUTTONS:
                        Play buttons = null;
                        // The isRetailTradeFlow resource flag picks the source: a prebuilt scene
                        // looked up from the Hub under those two keys, or a locally built play
                        // with an intro part and the button tests' own completion event.
                        if(context.getResources().getBoolean(R.bool.isRetailTradeFlow)) {
                            buttons = Hub.getInstance(context).getScene("DeviceTests", "BUTTONTESTSONLY");
                        } else {
                            // If not building for retail trade flow, use building button test player with introduction part
                            PlayBuilder buttonPlay = new PlayBuilder();
                            Log.d("ButtonTestScene", "ButtonTestWithIntroScene used");
                            try {
                                // If the intro is not available the exception is printed and the
                                // play is still built with the event but without that part.
                                buttonPlay.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_BUTTON_ALL).actionBarBack(true));
                            } catch (NotAvailableException e) {
                                e.printStackTrace();
                            }
                            buttonPlay.addEvent(ButtonTestsScene.ButtonTestsCompleteEvent.class);
                            buttons = buttonPlay.build();
                        }

                        // The Hub lookup may give null, in which case the button tests are
                        // skipped.
                        if (buttons != null) {
                            // Only the play's parts are merged into the list; the play object
                            // itself is not added.
                            partList.add(buttons.getParts());
                        }
                        break;
                    case DEVICE_MICROPHONE:
                        Part microphone;
                        try {
                            microphone = IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_MICROPHONE);
                        } catch (NotAvailableException e) {
                            microphone = null;
                            e.printStackTrace();
                        }
                        // Skipped when the microphone intro could not be obtained.
                        if (microphone != null) {
                            partList.add(
                                    microphone.title(context.getString(R.string.health_checker__microphone_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_AUDIO_SPEAKER:
                        Part speaker;
                        try {
                            speaker = IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_SPEAKER);
                        } catch (NotAvailableException e) {
                            speaker = null;
                            e.printStackTrace();
                        }
                        // Skipped when the speaker intro could not be obtained.
                        if (speaker != null) {
                            partList.add(
                                    speaker.title(context.getString(R.string.health_checker__loudspeaker_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_AUDIO_EARPIECE:
                        Part earpiece;
                        try {
                            earpiece = IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_EARPIECE);
                        } catch (NotAvailableException e) {
                            earpiece = null;
                            e.printStackTrace();
                        }
                        // Skipped when the earpiece intro could not be obtained.
                        if (earpiece != null) {
                            partList.add(
                                    earpiece.title(context.getString(R.string.health_checker__earpiece_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_AUDIO_HEADPHONE:
                        Part headphone;
                        try {
                            headphone = IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_HEADPHONE);
                        } catch (NotAvailableException e) {
                            headphone = null;
                            e.printStackTrace();
                        }
                        // Skipped when the headphone intro could not be obtained.
                        if (headphone != null) {
                            partList.add(
                                    headphone.title(context.getString(R.string.health_checker__headphone_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_CAMERA_FRONT:
                        Part cameraFront;
                        try {
                            cameraFront = IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_FRONT);
                        } catch (NotAvailableException e) {
                            cameraFront = null;
                            e.printStackTrace();
                        }
                        // Skipped when the front camera intro could not be obtained.
                        if (cameraFront != null) {
                            partList.add(
                                    cameraFront.title(context.getString(R.string.health_checker__front_camera_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_CAMERA_BACK:
                        Part cameraBack;
                        try {
                            cameraBack = IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_BACK);
                        } catch (NotAvailableException e) {
                            cameraBack = null;
                            e.printStackTrace();
                        }
                        // Skipped when the back camera intro could not be obtained.
                        if (cameraBack != null) {
                            partList.add(
                                    cameraBack.title(context.getString(R.string.health_checker__back_camera_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_CAMERA_FRONT_FLASH:
                        Part cameraFrontFlash;
                        try {
                            cameraFrontFlash = IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_FRONT_FLASH);
                        } catch (NotAvailableException e) {
                            cameraFrontFlash = null;
                            e.printStackTrace();
                        }
                        // Skipped when the front flash intro could not be obtained.
                        if (cameraFrontFlash != null) {
                            partList.add(
                                    cameraFrontFlash.title(context.getString(R.string.health_checker__front_flash_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_CAMERA_BACK_FLASH:
                        Part cameraBackFlash;
                        try {
                            cameraBackFlash = IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_BACK_FLASH);
                        } catch (NotAvailableException e) {
                            cameraBackFlash = null;
                            e.printStackTrace();
                        }
                        // Skipped when the back flash intro could not be obtained.
                        if (cameraBackFlash != null) {
                            partList.add(
                                    cameraBackFlash.title(context.getString(R.string.health_checker__back_flash_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    // Built directly as a fragment part instead of through IntroLauncher, and only
                    // when the showAutomaticTests resource flag is true.
                    case DEVICE_AUTOMATIC_TESTS:
                        if (context.getResources().getBoolean(R.bool.showAutomaticTests)) {
                            Part automaticTests = PartBuilder.Builder()
                                    .name("AutoTestsFragment")
                                    .fragment(AutoTestsFragment.class, "DeviceHealth/AutoTestsFragment")
                                    .actionBarBack(true)
                                    .title(context.getString(R.string.health_checker__automated_tests_screen_title))
                                    .orientation(Orientation.Portrait)
                                    .build();
                            // Looks the part up by its name so that a part named AutoTestsFragment
                            // already in the list is not added a second time.
                            if (partList.get("AutoTestsFragment") == null) {
                                partList.add(automaticTests);
                            }
                        }
                        break;
                    case DEVICE_BATTERY_CHARGING:
                        Part charging;
                        try {
                            charging = IntroLauncher.getIntro(context, IntroType.DEVICE_CHARGING);
                        } catch (NotAvailableException e) {
                            charging = null;
                            e.printStackTrace();
                        }
                        // Skipped when the charging intro could not be obtained.
                        if (charging != null) {
                            partList.add(
                                    charging.title(context.getString(R.string.health_checker__charging_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_BATTERY_STATUS:
                        // Has no intro and no availability check, so a requested battery status
                        // test always adds this part.
                        Part batteryStatus = PartBuilder.Builder()
                                .fragment(BatteryStatusTestFragment.class, "BatteryStatusTestFragment")
                                .title(context.getString(R.string.health_checker__battery_status_screen_title))
                                .orientation(Orientation.Portrait)
                                .actionBarBack(true)
                                .build();
                        partList.add(batteryStatus);
                        break;
                    case DEVICE_BATTERY_DRAIN:
                        Part batteryDrain;
                        try {
                            batteryDrain = IntroLauncher.getIntro(context, IntroType.DEVICE_BATTERY_DRAIN);
                        } catch (NotAvailableException e) {
                            batteryDrain = null;
                            e.printStackTrace();
                        }
                        // Skipped when the battery drain intro could not be obtained.
                        if (batteryDrain != null) {
                            partList.add(
                                    batteryDrain.title(context.getString(R.string.health_checker__battery_drain_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;
                    case DEVICE_PIXELS:
                        Part pixelsTest;
                        try {
                            pixelsTest = IntroLauncher.getIntro(context, IntroType.DEVICE_PIXELS);
                        } catch (NotAvailableException e) {
                            pixelsTest = null;
                            e.printStackTrace();
                        }
                        // Skipped when the pixels intro could not be obtained.
                        if(pixelsTest !=null)
                        {
                            partList.add(
                                    pixelsTest.title(context.getString(R.string.health_checker__pixels_screen_title))
                                            .actionBarBack(true)
                            );
                        }
                        break;

                    // Any TestType without a case here adds nothing, so it is silently dropped
                    // from the sequence.
                    default:

                }
            }

            // An empty partList gives a play with no parts, which runSequence treats as nothing to
            // run.
            parts = new PlayBuilder().addParts(partList.build()).build();

            return parts;
        }

        /**
         * Maps each testOrder resource entry to TestType values and hands the list to buildParts;
         * entries matching neither a constant nor an alias are ignored, and order follows the
         * resource array.
         */
        Play buildDefaultParts(Context context)
        {
            Play parts = null;

            String[] testOrderSource = context.getResources().getStringArray(R.array.testOrder);

            List<TestType> testTypeList = new ArrayList<>();

            for(String testType: testOrderSource) {

                // Compares case-insensitively against each constant's toString(), so the resource
                // entries must match that text rather than any other label.
                for(TestType type : TestType.values()) {
                    if(testType.equalsIgnoreCase(type.toString() ))
                    {
                        testTypeList.add(type);
                        // Stops at the first matching constant, so one entry adds at most one type
                        // from this loop.
                        break;
                    }
                }

                // These aliases are checked separately from the loop; for example ["GlassTest",
                // "TouchTest", "glasstest"] gives [DEVICE_MIRROR, DEVICE_TOUCH, DEVICE_MIRROR],
                // which buildParts reduces to the mirror test then the touch test.
                if(testType.equalsIgnoreCase("TouchTest"))
                {
                    testTypeList.add(TestType.DEVICE_TOUCH);
                }

                if(testType.equalsIgnoreCase("GlassTest"))
                {
                    testTypeList.add(TestType.DEVICE_MIRROR);
                }

                if(testType.equalsIgnoreCase("ButtonTest"))
                {
                    testTypeList.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
                }

            }

            // With no recognised entries this passes an empty list, and the result is a play
            // without parts.
            parts = buildParts(context, testTypeList);

            return parts;
        }
    }

    /**
     * Default completion handler set by getPlay when no other event class was supplied.
     */
    public static class AllTestsSceneCompleteEvent implements ICompleteEvent {

        public AllTestsSceneCompleteEvent() {
        }

        @Override
        public void onEvent(Context context, IPlayer player, boolean wasCompleted) {
            if (wasCompleted) {
                // The intent carries only an action, with no extras and no target package, so any
                // receiver registered for that action can receive it.
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.TESTS_COMPLETE");
                context.getApplicationContext().sendBroadcast(intent);
                // Completes navigation after the broadcast has been sent; on the cancel path no
                // broadcast goes out.
                player.nav().complete();
            } else {
                player.nav().cancel();
            }

        }
    }

}
