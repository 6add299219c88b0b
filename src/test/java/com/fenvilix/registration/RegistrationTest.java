package com.fenvilix.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.fenvilix.AppStart;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration from the app's start, through its own screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistrationTest {

    private static final String EMAIL = "ann@example.com";
    private static final String PASSWORD = "secret123";
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        AppStart.useServer(backend);
        Context app = RuntimeEnvironment.getApplication();
        // A UK SIM, as the device would report it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void splashFetchesCustomerSettingsAndOnboardingShowsIntroCards() throws Exception {
        Activity onboarding = AppStart.start();
        assertEquals("GET /api/v5/customer/fenvilix/settings/FaultCheck", backend.requests().get(0).toString().trim());
        ViewPager pager = onboarding.findViewById(R.id.pager);
        // Opening page, one per intro card of the customer settings, closing page.
        assertEquals(5, pager.getAdapter().getCount());
        String[] cards = {"Fault check.", "Device health.", "Recommendations."};
        for (int i = 0; i < cards.length; i++) {
            pager.setCurrentItem(i + 1, false);
            ShadowLooper.idleMainLooper();
            String shown = AppStart.texts(onboarding).toString();
            assertTrue(shown, shown.contains(cards[i]));
        }
        AppStart.screenshot(onboarding, "registration-onboarding");
    }

    @Test
    public void createAccountVerifyPhoneConsentToLocationAndReachHome() throws Exception {
        Activity a = createAccount(EMAIL);
        Backend.Device device = backend.devices().values().iterator().next();
        assertEquals(EMAIL, device.userEmail);
        assertEquals("Basic", device.subscription.get("Level").getAsString());

        // Phone number entry (PhoneValidationPlay): the stand-in "sends" a code by SMS.
        a = AppStart.awaitText(a, "Next");
        AppStart.tap(a, "Next");
        assertTrue(AppStart.await(() -> backend.lastVerificationCode(device.tagCode) != null));
        String code = backend.lastVerificationCode(device.tagCode);
        a = AppStart.awaitText(a, "Verify");
        String wrong = code.equals("000000") ? "111111" : "000000";
        enterCode(a, wrong);
        AppStart.tap(a, "Verify");
        assertTrue(AppStart.await(() -> "This code is not valid. Please check it and try again.".equals(dialogMessage())));
        ShadowDialog.getLatestDialog().dismiss();
        enterCode(a, code);
        AppStart.tap(a, "Verify");

        // Registration success: the user consents to location and answers the permission request.
        a = awaitScreen(a, "You're registered");
        AppStart.screenshot(a, "registration-success");
        AppStart.tap(a, "Get started");
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        a = awaitScreen(a, "Fault check");
        assertTrue(device.data.get("PhoneNumberVerified").getAsBoolean());
        assertTrue(device.data.get("LocationAgreed").getAsBoolean());
        assertTrue(Hub.getSettings(a).getRegistered());
        AppStart.screenshot(a, "registration-home");

        // Policy number entry from the paid feature's card: the licence key is refused.
        AppStart.tap(a, "Register");
        a = awaitScreen(a, "Next");
        AppStart.type(a, R.id.policy_no_edittext, "POL12345");
        AppStart.tap(a, "Next");
        assertTrue(AppStart.await(() -> "Your policy has expired.".equals(dialogMessage())));
        assertEquals("Basic", device.subscription.get("Level").getAsString());
        assertFalse(device.paid);
    }

    @Test
    public void signInLaterCreatesDeviceWithBasicSubscription() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        Backend.Device device = backend.devices().values().iterator().next();
        assertEquals(device.tagCode, Hub.getSettings(home).getTagCode());
        assertEquals("Basic", device.subscription.get("Level").getAsString());
        assertNull(device.userEmail);
        assertTrue(backend.users().isEmpty());
    }

    @Test
    public void logInOnFreshInstallReattachesTheAccountsDevice() throws Exception {
        String tag = seedAccountWithDevice();
        Activity a = toCreateAccount();
        AppStart.tap(a, "Already have an account? Sign in");
        a = awaitScreen(a, "Sign in");
        AppStart.tap(a, "Forgot your password?");
        Activity reset = AppStart.follow();
        String html = AppStart.page(shadowOf((android.webkit.WebView) reset.findViewById(com.fenvilix.R.id.webview)).getLastLoadedUrl());
        assertTrue(html, html.contains("<h1>Reset your password</h1>") && html.contains("<li>lang: en_US</li>"));
        reset.finish();
        AppStart.type(a, R.id.email_address, EMAIL);
        AppStart.type(a, R.id.password, "wrong123");
        AppStart.tap(a, "Sign in");
        assertTrue(AppStart.await(() -> "Sign in failed. Please check your email address and password.".equals(dialogMessage())));
        ShadowDialog.getLatestDialog().dismiss();
        AppStart.type(a, R.id.password, PASSWORD);
        AppStart.tap(a, "Sign in");

        // Device management: the account's device is offered and re-attached.
        a = awaitScreen(a, "Choose the device to sign in as");
        AppStart.tap(a, "Continue");
        a = awaitScreen(a, "You're registered");
        // Location and camera were granted on this device before: the consent goes straight out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA);
        // With location off, the location-settings check needs Play services, which are missing here.
        android.location.LocationManager locations = (android.location.LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(false);
        AppStart.tap(a, "Get started");
        assertTrue(AppStart.await(() -> String.valueOf(dialogMessage()).contains("won't run without Google Play services")));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(locations).setLocationEnabled(true);
        AppStart.tap(a, "Get started");
        a = awaitScreen(a, "Fault check");
        assertEquals(tag, Hub.getSettings(a).getTagCode());
        assertEquals(1, backend.devices().size());
        assertTrue(backend.requests().toString().contains("GET /api/v5/device/" + tag + "/tokens"));
        assertTrue(Hub.getSettings(a).getRegistered());
    }

    /** An account held elsewhere with no device: sign-up refuses its email, signing in to it goes on to home. */
    @Test
    public void createAccountRefusesAnEmptyFieldAndAnEmailAlreadyHeld() throws Exception {
        call("POST", "/api/v5/user", "{\"Email\":\"" + EMAIL + "\",\"Password\":\"" + PASSWORD + "\"}");
        Activity a = toCreateAccount();
        AppStart.type(a, R.id.create_email_address, EMAIL);
        AppStart.type(a, R.id.phone_num_edittext, "07700900456");
        assertFalse("submit with an empty password", a.findViewById(R.id.submit_button).isEnabled());
        AppStart.type(a, R.id.create_password, PASSWORD);
        AppStart.tap(a, "Create account");
        assertTrue(AppStart.await(() -> "An account with this email address already exists.".equals(dialogMessage())));
        assertTrue(backend.devices().isEmpty());
        // Without Play services, Google's sign-in activity fails: the app's own message.
        ShadowDialog.getLatestDialog().dismiss();
        signInWithGoogle(a, "Sign up with Google");
        assertTrue(AppStart.await(() -> "Google sign-in failed. Please try again.".equals(dialogMessage())));

        // Signing in to that account, which holds no device, creates this one for it, as sign-up does.
        ShadowDialog.getLatestDialog().dismiss();
        AppStart.tap(a, "Already have an account? Sign in");
        a = awaitScreen(a, "Sign in");
        AppStart.type(a, R.id.email_address, EMAIL);
        AppStart.type(a, R.id.password, PASSWORD);
        AppStart.tap(a, "Sign in");
        a = AppStart.awaitText(a, "Next");
        assertEquals(1, backend.devices().size());
        Backend.Device device = backend.devices().values().iterator().next();
        assertEquals(EMAIL, device.userEmail);
        AppStart.tap(a, "Next");
        assertTrue(AppStart.await(() -> backend.lastVerificationCode(device.tagCode) != null));
        a = AppStart.awaitText(a, "Verify");
        enterCode(a, backend.lastVerificationCode(device.tagCode));
        AppStart.tap(a, "Verify");
        a = awaitScreen(a, "You're registered");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.CAMERA);
        AppStart.tap(a, "Get started");
        a = awaitScreen(a, "Fault check");
        assertEquals(device.tagCode, Hub.getSettings(a).getTagCode());
    }

    /** The catalogue offers Google sign-in: its button shows on Sign in and Create account. */
    @Test
    @Config(shadows = PlayServicesSignIn.class)
    public void googleSignInFindsNoAccountAndGoogleSignUpGoesOnToTheDevice() throws Exception {
        Activity a = toCreateAccount();
        AppStart.tap(a, "Already have an account? Sign in");
        a = awaitScreen(a, "Sign in with Google");
        signInWithGoogle(a, "Sign in with Google");
        assertTrue(AppStart.await(() -> "No account was found for these details.".equals(dialogMessage())));
        ShadowDialog.getLatestDialog().dismiss();
        AppStart.tap(a, "Don't have an account? Sign up");
        a = awaitScreen(a, "Sign up with Google");
        AppStart.screenshot(a, "registration-google");
        signInWithGoogle(a, "Sign up with Google");
        assertTrue(AppStart.await(() -> !backend.devices().isEmpty()
                && backend.devices().values().iterator().next().subscription != null));
        assertEquals(GOOGLE_EMAIL, backend.devices().values().iterator().next().userEmail);
        assertNull(backend.users().get(GOOGLE_EMAIL).password);
        AppStart.screenshot(awaitScreen(a, "Next"), "registration-google-phone");
    }

    /** Taps the Google button; Google's sign-in activity runs and its result goes back to the app. */
    private static void signInWithGoogle(Activity a, String button) {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppStart.tap(a, button);
        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity hub = Robolectric.buildActivity(com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class, signIn).create().get();
        shadowOf(a).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    private static final String GOOGLE_EMAIL = "bob@gmail.com";

    /** Google sign-in with Play services present: the user picks GOOGLE_EMAIL, with its ID token (a JWT). */
    @org.robolectric.annotation.Implements(com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class)
    public static class PlayServicesSignIn extends ShadowActivity {
        @org.robolectric.annotation.Implementation
        protected void onCreate(android.os.Bundle saved) {
            String claims = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(
                    ("{\"email\":\"" + GOOGLE_EMAIL + "\",\"sub\":\"4711\"}").getBytes(StandardCharsets.UTF_8));
            realActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount",
                    com.google.android.gms.auth.api.signin.GoogleSignInAccount.create("4711", "eyJhbGciOiJSUzI1NiJ9." + claims + ".c2ln",
                            GOOGLE_EMAIL, "Bob", null, null, "4711", new java.util.HashSet<>())));
            realActivity.finish();
        }
    }

    // ------------------------------------------------------------------------------ helpers

    /** From the start to the create account screen: the last onboarding page's Get started. */
    private Activity toCreateAccount() {
        Activity onboarding = AppStart.start();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        AppStart.tap(onboarding, "Get started");
        return awaitScreen(onboarding, "Create account");
    }

    /** Creates the account on its screen; returns once the stand-in holds its device and subscription. */
    private Activity createAccount(String email) {
        Activity a = toCreateAccount();
        AppStart.type(a, R.id.create_email_address, email);
        AppStart.type(a, R.id.create_password, PASSWORD);
        AppStart.type(a, R.id.phone_num_edittext, "07700900456");
        AppStart.tap(a, "Create account");
        assertTrue(AppStart.await(() -> !backend.devices().isEmpty()
                && backend.devices().values().iterator().next().subscription != null));
        return a;
    }

    private static void enterCode(Activity a, String code) {
        int[] ids = {R.id.codeEditText1, R.id.codeEditText2, R.id.codeEditText3,
                R.id.codeEditText4, R.id.codeEditText5, R.id.codeEditText6};
        for (int i = 0; i < ids.length; i++) {
            AppStart.type(a, ids[i], code.substring(i, i + 1));
        }
    }

    /** Waits for the text on the current activity or on one the app starts (not the system's). */
    private static Activity awaitScreen(Activity current, String text) {
        final Activity[] shown = {current};
        boolean found = AppStart.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shown[0] = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().visible().get();
            }
            return AppStart.findText(shown[0], text) != null;
        });
        assertTrue("\"" + text + "\" never shown: " + AppStart.texts(shown[0]), found);
        return shown[0];
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Another install's registration on the stand-in: an account whose device has a verified phone. */
    private String seedAccountWithDevice() throws Exception {
        call("POST", "/api/v5/user", "{\"Email\":\"" + EMAIL + "\",\"Password\":\"" + PASSWORD + "\"}");
        String access = call("POST", "/api/v5/device", "{\"Name\":\"Ann's phone\",\"LastSeen\":\"2026-01-05T10:00:00.000Z\",\"Model\":{\"Manufacturer\":\"Acme\",\"ModelNumber\":\"A1\"}}");
        String tag = new com.google.gson.JsonParser().parse(access).getAsJsonObject().get("TagCode").getAsString();
        call("POST", "/api/v5/device/" + tag + "/user", "{\"Email\":\"" + EMAIL + "\"}");
        call("POST", "/api/v5/device/" + tag + "/phoneNumber/validateAndroid", "{\"PhoneNumber\":\"+447700900789\"}");
        call("POST", "/api/v5/device/" + tag + "/phoneNumber/verify",
                "{\"VerificationCode\":\"" + backend.lastVerificationCode(tag) + "\"}");
        assertNotNull(tag);
        return tag;
    }

    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(method + " " + path, connection.getResponseCode() < 300);
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }
}
