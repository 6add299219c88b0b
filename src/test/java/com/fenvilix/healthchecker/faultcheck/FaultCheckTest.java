package com.fenvilix.healthchecker.faultcheck;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Spinner;

import com.fenvilix.AppStart;
import com.fenvilix.healthchecker.Jobs;
import com.fenvilix.healthchecker.R;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fault check from the app's start: home after "Sign in later", the device put on the paid plan
 * by the stand-in and the config pulled again, then the fault check card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaultCheckTest {

    static final long DAY = 24L * 60 * 60 * 1000;

    Backend backend;
    String tag;

    @Before
    public void setUp() throws Exception {
        Jobs.clear();
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        backend = Backend.start();
        AppStart.useServer(backend);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.GET_ACCOUNTS);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Home after sign-in-later, with the device put on the paid plan and the dashboard pulled to refresh. */
    Activity paidHome() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        tag = backend.devices().keySet().iterator().next();
        backend.setPlan(tag, true);
        SwipeRefreshLayout refresh = AppStart.shown(home, com.fenvilix.R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        AppStart.await(() -> !refresh.isRefreshing() && sent("GET", "/faultcheck/device/" + tag + "/tests", "")
                && com.fenvilix.framework.hub.Hub.getSettings(home).getFeatureState(
                com.fenvilix.common.state.enums.ConfigFeature.FaultCheck)
                == com.fenvilix.common.state.enums.ConfigFeatureState.ENABLED);
        return home;
    }

    /** Taps the dashboard card that shows the title. */
    static void tapCard(Activity home, String title) {
        View view = AppStart.findText(home, title);
        while (view.getId() != com.fenvilix.R.id.card_view) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The device's battery, as the system's sticky broadcast gives it. */
    static void battery(int health) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
    }

    /** Fills the form as a user would: fault, purchase date through the picker, description. */
    static void fillForm(Activity form, int faultPosition, long daysAgo, String description) {
        Spinner spinner = AppStart.shown(form, R.id.faultCodeSpinner);
        spinner.setSelection(faultPosition);
        ShadowLooper.idleMainLooper();
        if (daysAgo >= 0) {
            AppStart.shown(form, R.id.purchaseDateText).performClick();
            ShadowLooper.idleMainLooper();
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(System.currentTimeMillis() - daysAgo * DAY);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        AppStart.type(form, R.id.issueText, description);
    }

    /** From home: the fault check for the battery fault, submitted; returns the form's activity. */
    Activity submitBatteryFault(Activity home, long daysAgo) {
        tapCard(home, "Fault check");
        Activity form = AppStart.awaitText(home, "Select the fault");
        fillForm(form, 1, daysAgo, "It runs flat by noon");
        AppStart.tap(form, "Submit");
        return form;
    }

    /** Runs the battery status test the fault ticked: its results are uploaded, then Continue. */
    void passBatteryTest(Activity current) throws Exception {
        Activity test = AppStart.awaitText(current, "Battery temperature");
        AppStart.await(() -> Jobs.pending() > 0);
        Jobs.run();
        AppStart.tap(test, "Continue");
    }

    /** Texts of the dialog on top, e.g. an error message. */
    static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    boolean sent(String method, String pathPart, String bodyPart) {
        for (Backend.Request r : backend.requests()) {
            if (r.method.equals(method) && r.path.contains(pathPart) && r.body.contains(bodyPart)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Codes and test config are fetched when the paid config arrives; the form's report goes out
     * with the ticked automatic tests and battery test run as a sequence; no fault is found, the
     * reference is shown (and stays, with no expiry, on the next visit); recommendations follow.
     */
    @Test
    public void noFaultFoundShowsReferenceAndLeadsToRecommendations() throws Exception {
        battery(BatteryManager.BATTERY_HEALTH_GOOD);
        Activity home = paidHome();
        assertTrue(sent("GET", "/faultcheck/customer/fenvilix/codes", ""));
        assertTrue(sent("GET", "/faultcheck/device/" + tag + "/tests", ""));

        tapCard(home, "Fault check");
        Activity form = AppStart.awaitText(home, "Select the fault");
        fillForm(form, 1, 30, "It runs flat by noon");
        AppStart.tap(form, "Submit");
        assertTrue(AppStart.await(() -> sent("POST", "/faultcheck/device/" + tag + "/report",
                "\"FaultCode\":\"fault_code_battery\"")));

        passBatteryTest(form);

        AppStart.awaitText(form, "No fault found");
        AppStart.screenshot(form, "faultcheck_no_fault");
        assertTrue(String.join(" ", AppStart.texts(form)).contains("Health check reference: "));

        AppStart.tap(form, "View recommendations");
        Activity recommendations = AppStart.awaitText(form, "Battery care");
        AppStart.screenshot(recommendations, "recommendations_summary");
        assertTrue(AppStart.texts(recommendations).contains("Screen timeout"));

        View row = AppStart.findText(recommendations, "Battery care");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity detail = AppStart.awaitText(recommendations, "Charge between 20% and 80%.");
        AppStart.screenshot(detail, "recommendations_detail");
        detail.onBackPressed();
        ShadowLooper.idleMainLooper();

        AppStart.tap(recommendations, "Email me these tips");
        Activity email = AppStart.awaitText(recommendations, "Send");
        email(email, "not-an-email");
        AppStart.awaitText(email, "Enter a valid email address");
        email(email, "owner@example.com");
        AppStart.awaitText(email, "Done");
        assertTrue(sent("POST", "/recommendations/mail/owner@example.com", ""));

        // The health check reference has no expiry: the fault check opens on its result again.
        recommendations.finish();
        form.finish();
        tapCard(home, "Fault check");
        AppStart.awaitText(home, "No fault found");
    }

    static void email(Activity activity, String address) {
        android.support.design.widget.TextInputLayout field = AppStart.shown(activity, R.id.emailTextInputLayout);
        field.getEditText().setText(address);
        AppStart.tap(activity, "Send");
    }

    /**
     * The screen fault ticks touch and dead pixels: touch skipped, dots seen, so a fault is found;
     * "Return device" opens the return authorisation screen, whose code shows once account access
     * is granted; the results list the tests run.
     */
    @Test
    @Config(shadows = com.fenvilix.healthchecker.flows.TradeInTest.PlayServicesAccountAccess.class)
    public void faultFoundShowsReturnAuthorisationAndResultsRestart() throws Exception {
        Activity home = paidHome();
        tapCard(home, "Fault check");
        Activity form = AppStart.awaitText(home, "Select the fault");
        fillForm(form, 3, 30, "Dots stay lit on the screen");
        AppStart.tap(form, "Automated tests");
        AppStart.tap(form, "Submit");
        Activity auto = AppStart.awaitText(form, "Mobile data");
        AppStart.screenshot(auto, "faultcheck_auto_tests");
        AppStart.tap(auto, "Continue");
        AppStart.tap(auto, "Start test");
        AppStart.tap(AppStart.awaitText(auto, "Skip"), "Skip");
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button3).performClick();
        AppStart.tap(AppStart.awaitText(auto, "Dead pixel test"), "Start test");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        AppStart.tap(auto, "No");
        AppStart.await(() -> Jobs.pending() > 0);
        Jobs.run();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        AppStart.awaitText(form, "A fault was found");
        AppStart.screenshot(form, "faultcheck_fault_found");
        AppStart.tap(form, "Return device");
        Activity ret = AppStart.awaitText(form, "Sign out of your Google account");
        assertTrue(sent("POST", "/event", "account-signed-out-before"));
        AppStart.tap(ret, "Show me how");
        String code = "Return authorisation: " + new com.fenvilix.healthchecker.faultcheck.store.FaultCheckPrefs(ret).getReturnCode();
        assertTrue(AppStart.await(() -> AppStart.texts(ret).contains(code)
                && String.join(" ", AppStart.texts(ret)).contains("Valid until ")));
        AppStart.screenshot(ret, "faultcheck_return");
        ret.finish();

        AppStart.tap(form, "View test results");
        AppStart.awaitText(form, "Start again");
        AppStart.screenshot(form, "faultcheck_results");
        assertTrue(AppStart.texts(form).containsAll(java.util.Arrays.asList("Touch screen works", "Display works properly")));
        AppStart.tap(form, "Start again");
        AppStart.awaitText(form, "Select the fault");
    }

    /** A fault found on a device bought past its warranty: the return code has expired at once. */
    @Test
    public void expiredReturnOffersNewFaultCheck() throws Exception {
        battery(BatteryManager.BATTERY_HEALTH_DEAD);
        Activity home = paidHome();
        Activity form = submitBatteryFault(home, 3 * 365);
        passBatteryTest(form);

        AppStart.awaitText(form, "Your return code has expired. Run a new fault check to get a new code.");
        AppStart.screenshot(form, "faultcheck_expired");
        AppStart.tap(form, "Start a new fault check");
        AppStart.awaitText(form, "Select the fault");
    }

    /** Takes a fault code out of the stand-in's data, as the brand's back office would. */
    void withdrawFaultCode(String key) throws Exception {
        Field areas = Backend.class.getDeclaredField("areas");
        areas.setAccessible(true);
        for (Object routes : (List<?>) areas.get(backend)) {
            if (routes.getClass().getSimpleName().equals("FaultCheckRoutes")) {
                Field data = routes.getClass().getDeclaredField("data");
                data.setAccessible(true);
                com.google.gson.JsonArray codes = ((com.google.gson.JsonObject) data.get(routes)).getAsJsonArray("FaultCodes");
                for (int i = codes.size() - 1; i >= 0; i--) {
                    if (codes.get(i).getAsJsonObject().get("Key").getAsString().equals(key)) {
                        codes.remove(i);
                    }
                }
            }
        }
    }

    /** The form's own checks, then the server's refusals of a blank description, an old date and a withdrawn code. */
    @Test
    public void reportFieldErrors() throws Exception {
        Activity home = paidHome();
        tapCard(home, "Fault check");
        Activity form = AppStart.awaitText(home, "Select the fault");
        AppStart.tap(form, "Submit");
        AppStart.awaitText(form, "Select a fault");

        fillForm(form, 1, 30, "   ");
        AppStart.tap(form, "Submit");
        assertTrue(AppStart.await(() -> dialogTexts().contains("The description is not valid")));

        ShadowDialog.getLatestDialog().dismiss();
        fillForm(form, 1, 11 * 365, "It runs flat by noon");
        AppStart.tap(form, "Submit");
        assertTrue(AppStart.await(() -> dialogTexts().contains("The purchase date is not valid")));

        // The brand withdraws a fault code the app has already fetched: the server refuses it (570).
        ShadowDialog.getLatestDialog().dismiss();
        withdrawFaultCode("fault_code_screen");
        fillForm(form, 3, 30, "A crack across the corner");
        AppStart.tap(form, "Submit");
        assertTrue(AppStart.await(() -> dialogTexts().contains("The fault is not valid")));
        assertEquals(0, backend.requests().stream().filter(r -> r.path.endsWith("/response")).count());
    }

    /** Recommendations from the home card: the plan lapses so the fetch is refused; Retry once it is paid again. */
    @Test
    public void recommendationsFetchFailsThenRetry() throws Exception {
        Activity home = paidHome();
        backend.setPlan(tag, false);
        tapCard(home, "Recommendations");
        Activity recommendations = AppStart.follow();
        assertTrue(AppStart.await(() -> dialogTexts().contains("Could not get your recommendations. Please try again.")));
        AppStart.screenshot(recommendations, "recommendations_failed");

        backend.setPlan(tag, true);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.awaitText(recommendations, "Screen timeout");
        AppStart.screenshot(recommendations, "recommendations_retried");
        assertTrue(sent("GET", "/faultcheck/customer/fenvilix/thresholds", ""));
    }

    /** A diagnostic push reaches the app's receiver; its notification opens the diagnostics play (a free feature). */
    @Test
    public void diagnosticPushOpensDiagnostics() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        Activity home = AppStart.skipRegistration(AppStart.start());
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory("com.fenvilix.faultcheck.generic").putExtra("type", "DIAGNOSTIC")
                .putExtra("msgTitle", "Check your device").putExtra("msgBody", "Run a health check now."));
        assertTrue(AppStart.await(() -> Jobs.pending() > 0));
        Jobs.run();
        android.app.NotificationManager manager = (android.app.NotificationManager)
                app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertTrue(AppStart.await(() -> shadowOf(manager).getNotification(101) != null));
        android.app.Notification notification = shadowOf(manager).getNotification(101);
        assertEquals("Check your device", shadowOf(notification).getContentTitle());
        assertTrue(manager.getNotificationChannel(notification.getChannelId()) != null);

        notification.contentIntent.send();
        Activity diagnostics = AppStart.awaitText(home, "Tests available");
        AppStart.screenshot(diagnostics, "diagnostics_from_push");
        assertTrue(AppStart.texts(diagnostics).contains("Run all tests"));
    }
}
