package com.fenvilix.healthchecker.flows;

import android.app.Activity;
import android.view.View;

import com.fenvilix.AppStart;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TradeInTest {

    private Backend backend;

    @After
    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** From the health card: the providers of the device's country fetched, the two-channel one chosen. */
    private static Activity chooseProvider(Activity home) {
        FlowSteps.tapCard(home, "Device health");
        return chooseProvider(AppStart.awaitText(home, "Select your country"), 1);
    }

    /** On the provider screen: the country, then the provider at this place of the list, confirmed. */
    private static Activity chooseProvider(Activity flow, int position) {
        android.widget.Spinner country = AppStart.shown(flow, com.fenvilix.R.id.regionSpinner);
        country.setSelection(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.widget.AutoCompleteTextView provider = AppStart.shown(flow, com.fenvilix.R.id.providerMultiAutoTextView);
        provider.getOnItemClickListener().onItemClick(null, null, position, position);
        AppStart.tap(flow, "Continue");
        FlowSteps.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        return flow;
    }

    /** The estimate screen once its price has come (the progress dialog gone), other uploads going out alongside. */
    private static Activity estimate(Activity flow) {
        flow = AppStart.awaitText(flow, "Start tests");
        AppStart.await(() -> FlowSteps.dialogText().isEmpty());
        return flow;
    }

    /** A SIM country the stand-in has no provider for: the app's not-available message, not a loop. */
    @Test
    public void noProviders() throws Exception {
        FlowSteps.phone();
        org.robolectric.Shadows.shadowOf(FlowSteps.app().getSystemService(android.telephony.TelephonyManager.class))
                .setSimCountryIso("gb");
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        FlowSteps.tapCard(home, "Device health");
        Activity flow = FlowSteps.current(home);
        FlowSteps.awaitDialog("A trade-in quote is not available for your device.");
        AppStart.await(() -> false, 1000);
        org.junit.Assert.assertEquals(1, count("/providers"));
        AppStart.screenshot(flow, "trade-no-providers");
        FlowSteps.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        FlowSteps.awaitDialog("A trade-in quote is not available for your device.");
        org.junit.Assert.assertEquals(2, count("/providers"));
    }

    /** The providers, the price and the quote fail once on the server: each is asked again and the flow goes on. */
    @Test
    public void failedCallsRetry() throws Exception {
        FlowSteps.phone();
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        com.fenvilix.stub.TradeRoutes.failNext(backend, "providers");
        com.fenvilix.stub.TradeRoutes.failNext(backend, "pricing");
        FlowSteps.tapCard(home, "Device health");
        Activity flow = FlowSteps.current(home);
        FlowSteps.awaitDialog("Something went wrong");
        FlowSteps.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        flow = AppStart.awaitText(chooseProvider(AppStart.awaitText(flow, "Select your country"), 0), "Black");
        FlowSteps.click(flow, "Black"); // the one-channel provider: a single pricing call, which fails
        FlowSteps.awaitDialog("We could not get an estimate for your device.");
        int before = count("/pricing");
        int progress = progressShown();
        FlowSteps.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        org.junit.Assert.assertTrue(AppStart.await(() -> count("/pricing") == before + 1));
        org.junit.Assert.assertTrue(progressShown() > progress);
        flow = estimate(flow);
        org.junit.Assert.assertEquals("", FlowSteps.dialogText());
        String shown = String.valueOf(AppStart.texts(flow));
        org.junit.Assert.assertTrue(shown, shown.contains("200"));
        org.junit.Assert.assertEquals(2, count("/providers"));
        // The quote fails before its screen listens: the screen, once shown, asks again.
        com.fenvilix.stub.TradeRoutes.failNext(backend, "quote");
        AppStart.tap(flow, "Start tests");
        FlowSteps.walk(flow, "Finalise your trade");
        org.junit.Assert.assertEquals(2, count("/quote"));
    }

    /**
     * The one-channel provider: a single online price; after the tests its one quote opens the online
     * screen, behind the Google account gate. Signed in: sign out first (settings). Signed out: the
     * account-access check, granted by the device's Play services (the stand-in below), then the punch-out page.
     */
    @Test
    @Config(shadows = PlayServicesAccountAccess.class)
    public void oneChannelEstimateAndOnlineQuote() throws Exception {
        FlowSteps.phone();
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        android.accounts.Account google = new android.accounts.Account("owner@gmail.com", "com.google");
        android.accounts.AccountManager accounts = android.accounts.AccountManager.get(FlowSteps.app());
        org.robolectric.Shadows.shadowOf(accounts).addAccount(google);
        FlowSteps.tapCard(home, "Device health");
        Activity flow = AppStart.awaitText(chooseProvider(AppStart.awaitText(home, "Select your country"), 0), "Black");
        FlowSteps.click(flow, "Black"); // this provider asks for the colour
        flow = estimate(flow);
        AppStart.screenshot(flow, "trade-one-channel");
        String shown = String.valueOf(AppStart.texts(flow));
        org.junit.Assert.assertTrue(shown, shown.contains("200") && !shown.contains("220"));
        org.junit.Assert.assertEquals(1, count("/pricing"));
        AppStart.tap(flow, "Start tests");
        flow = FlowSteps.walk(flow, "Sign out of your Google account");
        AppStart.screenshot(flow, "trade-online-signed-in");
        FlowSteps.click(flow, "Open settings");
        org.junit.Assert.assertEquals("android.settings.SYNC_SETTINGS",
                org.robolectric.Shadows.shadowOf(FlowSteps.app()).getNextStartedActivity().getAction());
        // The account removed in settings; back on the quote screen, the account-access check.
        accounts.removeAccountExplicitly(google);
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(flow);
        instrumentation.callActivityOnResume(flow);
        flow = AppStart.awaitText(flow, "We need access to your accounts to check that you have signed out of Google.");
        AppStart.screenshot(flow, "trade-online-account-access");
        FlowSteps.page(flow).findViewById(com.fenvilix.R.id.quoteAction).performClick();
        // Play services grant access: the gate lifts and "Proceed" opens the provider's online page.
        flow = AppStart.awaitText(flow, "Proceed");
        AppStart.screenshot(flow, "trade-online-quote");
        AppStart.tap(flow, "Proceed");
        org.robolectric.Shadows.shadowOf(FlowSteps.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        flow.onRequestPermissionsResult(0, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        Activity page = FlowSteps.current(flow);
        AppStart.await(() -> false, 500);
        android.webkit.WebView web = FlowSteps.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        String url = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        org.junit.Assert.assertNotNull(AppStart.findText(page, "Online trade-in"));
        org.junit.Assert.assertTrue(url, url.startsWith(backend.url() + "/punchout/phoneswap?LocaleID=") && url.contains("&TradeID="));
        org.junit.Assert.assertTrue(AppStart.page(url).contains("<li>TradeID: " + url.substring(url.indexOf("&TradeID=") + 9) + "</li>"));
        AppStart.screenshot(page, "trade-online-punch-out");
    }

    /** Play services of a device whose user allowed the app access to the accounts. */
    @org.robolectric.annotation.Implements(com.google.android.gms.auth.GoogleAuthUtil.class)
    public static class PlayServicesAccountAccess {
        @org.robolectric.annotation.Implementation
        protected static boolean requestGoogleAccountsAccess(android.content.Context context) {
            return true;
        }
    }

    /** How many "Retrieving estimate" progress dialogs were shown so far. */
    private static int progressShown() {
        int n = 0;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            n += d instanceof android.app.ProgressDialog
                    && String.valueOf(FlowSteps.texts(d.getWindow().getDecorView())).contains("Retrieving estimate") ? 1 : 0;
        }
        return n;
    }

    private int count(String end) {
        int n = 0;
        for (Backend.Request r : backend.requests()) {
            n += r.path.endsWith(end) ? 1 : 0;
        }
        return n;
    }

    /** A model the stand-in prices at nothing: the estimate is ineligible. */
    @Test
    public void ineligibleEstimate() throws Exception {
        FlowSteps.phone();
        org.robolectric.shadows.ShadowBuild.setModel("Unlisted 1");
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        Activity flow = chooseProvider(home);
        AppStart.await(() -> false, 2000);
        flow = FlowSteps.current(flow);
        org.junit.Assert.assertNotNull(AppStart.texts(flow).toString(), AppStart.findText(flow, "EXIT"));
        AppStart.screenshot(flow, "trade-ineligible");
        AppStart.tap(flow, "EXIT");
        org.junit.Assert.assertTrue(flow.isFinishing());
    }

    /** A country with one provider (CA): no chooser, that provider's estimate, then the test the config lists. */
    @Test
    public void oneProviderCountry() throws Exception {
        FlowSteps.phone();
        org.robolectric.Shadows.shadowOf(FlowSteps.app().getSystemService(android.telephony.TelephonyManager.class))
                .setSimCountryIso("ca");
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        FlowSteps.tapCard(home, "Device health");
        Activity flow = estimate(home);
        String shown = String.valueOf(AppStart.texts(flow));
        org.junit.Assert.assertTrue(shown, shown.contains("200"));
        AppStart.tap(flow, "Start tests");
        flow = AppStart.awaitText(flow, "Colour in the whole screen with your finger.");
        AppStart.screenshot(flow, "trade-one-provider-tests");
    }

    /** Water damage takes the whole value: both quotes come as zero, shown as no trade-in value. */
    @Test
    public void zeroQuote() throws Exception {
        FlowSteps.phone();
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        Activity flow = AppStart.awaitText(chooseProvider(home), "Start tests");
        AppStart.tap(flow, "Start tests");
        Activity question = FlowSteps.walk(flow, "Has the device been in contact with water?");
        FlowSteps.findText(FlowSteps.page(question), "Yes").performClick();
        flow = FlowSteps.walk(flow, "no trade-in value");
        AppStart.screenshot(flow, "trade-zero-quote");
        org.junit.Assert.assertFalse(String.valueOf(AppStart.texts(flow)).contains("USD0"));
    }

    /** A model whose quotes the stand-in gives already expired: the expired screen, and restart re-estimates. */
    @Test
    public void expiredQuoteAndRestart() throws Exception {
        FlowSteps.phone();
        org.robolectric.shadows.ShadowBuild.setModel("OldPhone 2");
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        Activity flow = AppStart.awaitText(chooseProvider(home), "Start tests");
        AppStart.tap(flow, "Start tests");
        flow = FlowSteps.walk(flow, "Your trade-in quote has");
        AppStart.screenshot(flow, "trade-expired");
        int before = backend.requests().size();
        FlowSteps.click(flow, "START AGAIN");
        AppStart.await(() -> false, 1000);
        flow = FlowSteps.current(flow);
        String restarted = String.valueOf(AppStart.texts(flow));
        org.junit.Assert.assertTrue(restarted, restarted.contains("$66") && restarted.contains("Start tests"));
        org.junit.Assert.assertTrue(String.valueOf(backend.requests().subList(before, backend.requests().size()))
                .contains("/pricing"));
    }

    @Test
    public void tradeInFromTheHealthCard() throws Exception {
        FlowSteps.phone();
        backend = FlowSteps.backend(true, false);
        Activity home = FlowSteps.paidHome(backend, ConfigFeature.DeviceHealth,
                () -> new DiagnosticsSettingsAdapter(FlowSteps.app()).tradeEnabled());
        Activity flow = chooseProvider(home);
        // Two channels of the chosen provider: two prices, computed by the stand-in (200 online, 220 in store).
        flow = estimate(flow);
        AppStart.screenshot(flow, "trade-estimate");
        System.out.println("ESTIMATE " + AppStart.texts(flow));
        String shown = String.valueOf(AppStart.texts(flow));
        org.junit.Assert.assertTrue(shown, shown.contains("220") && shown.contains("200"));
        // Each channel's price asked (a second round goes out when the secondary answers first).
        int pricing = 0;
        for (Backend.Request r : backend.requests()) {
            pricing += r.path.endsWith("/pricing") ? 1 : 0;
        }
        org.junit.Assert.assertTrue("pricing " + pricing, pricing == 2 || pricing == 4);
        // The tests (skipped through their own buttons) and the condition questions, then the quotes.
        AppStart.tap(flow, "Start tests");
        flow = FlowSteps.walk(flow, "View test results");
        AppStart.screenshot(flow, "trade-quotes");
        System.out.println("QUOTES " + AppStart.texts(flow));
        AppStart.tap(flow, "In store");
        Activity retail = FlowSteps.current(flow);
        AppStart.await(() -> false, 1000);
        System.out.println("RETAIL " + AppStart.texts(retail) + " dialog " + FlowSteps.dialogText());
        AppStart.screenshot(retail, "trade-retail");
        // Without Play services the account check stays undone; the in-store page still opens the store locator.
        AppStart.tap(retail, "Proceed");
        Activity stores = FlowSteps.current(retail);
        AppStart.await(() -> false, 500);
        android.webkit.WebView web = FlowSteps.find(stores.getWindow().getDecorView(), android.webkit.WebView.class);
        org.junit.Assert.assertEquals(backend.url() + "/stores/megamobile",
                org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        org.junit.Assert.assertTrue(AppStart.page(backend.url() + "/stores/megamobile").contains("<li>provider: megamobile</li>"));
        stores.finish();
        retail.finish();
        FlowSteps.click(flow, "View test results");
        Activity results = FlowSteps.current(flow);
        AppStart.await(() -> false, 1000);
        System.out.println("RESULTS " + AppStart.texts(results) + " dialog " + FlowSteps.dialogText());
        AppStart.screenshot(results, "trade-results");
        // Re-run one question from the results: the housing now dented takes 25% off both quotes.
        View row = FlowSteps.findText(results.getWindow().getDecorView(), "Housing");
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity question = FlowSteps.current(results);
        AppStart.await(() -> false, 500);
        FlowSteps.click(question, "No");
        AppStart.await(() -> false, 500);
        results.onBackPressed();
        AppStart.await(() -> false, 1000);
        String requoted = String.valueOf(AppStart.texts(flow));
        org.junit.Assert.assertTrue(requoted, requoted.contains("USD165.00") && requoted.contains("USD150.00"));
        // The reminder the estimate set: an alarm a day ahead whose broadcast posts a notification.
        android.app.AlarmManager alarms = FlowSteps.app().getSystemService(android.app.AlarmManager.class);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a
                : org.robolectric.Shadows.shadowOf(alarms).getScheduledAlarms()) {
            if (a.operation != null && String.valueOf(org.robolectric.Shadows.shadowOf(a.operation).getSavedIntent()
                    .getComponent()).contains("NotificationsReceiver")) {
                alarm = a;
            }
        }
        org.junit.Assert.assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 23 * 3600 * 1000L);
        alarm.operation.send();
        android.app.NotificationManager nm = FlowSteps.app().getSystemService(android.app.NotificationManager.class);
        AppStart.await(() -> !org.robolectric.Shadows.shadowOf(nm).getAllNotifications().isEmpty());
        android.app.Notification n = org.robolectric.Shadows.shadowOf(nm).getAllNotifications().get(0);
        org.junit.Assert.assertTrue(String.valueOf(n.extras), String.valueOf(n.extras.get("android.text")).contains("USD165"));
    }
}
