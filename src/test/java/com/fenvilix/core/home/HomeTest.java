package com.fenvilix.core.home;

import android.app.Activity;

import com.fenvilix.AppStart;
import com.fenvilix.stub.Backend;

import org.junit.After;
import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        AppStart.useServer(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static void openDrawer(Activity activity) {
        org.robolectric.Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
        android.support.v4.widget.DrawerLayout drawer = activity.findViewById(com.fenvilix.R.id.drawer_layout);
        // The drawer slides as frames are drawn (its scroller runs in computeScroll()).
        android.view.View root = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50 && !drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            root.draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START));
    }

    /** The view showing the text, scrolled into view or not. */
    static android.view.View find(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().trim().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a row whose text is only a label inside it (drawer and list rows). */
    static void tapRow(Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen: " + AppStart.texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Another phone's call to the stand-in; returns the reply body. */
    String call(String method, String path, String json) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        try (java.util.Scanner in = new java.util.Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }

    /** An account made on another phone, with that phone as its device; returns the other tag code. */
    String otherPhone(String email) throws Exception {
        call("POST", "/api/v5/user", "{\"Email\":\"" + email + "\",\"Password\":\"secret1\"}");
        String access = call("POST", "/api/v5/device", "{\"Name\":\"Anna Phone\",\"LastSeen\":\"2026-01-02T10:00:00.000Z\","
                + "\"Model\":{\"Manufacturer\":\"Acme\",\"ModelNumber\":\"A1\"}}");
        String tag = new com.google.gson.JsonParser().parse(access).getAsJsonObject().get("TagCode").getAsString();
        call("POST", "/api/v5/device/" + tag + "/user", "{\"Email\":\"" + email + "\"}");
        return tag;
    }

    /** Pulls the dashboard's list down, as a finger would. */
    static void pull(Activity activity) {
        android.view.View list = AppStart.shown(activity, com.fenvilix.R.id.refresh_layout);
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1200; y += 20) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1300, android.view.MotionEvent.ACTION_UP, x, 1200, 0));
        // Robolectric runs view animations itself and, at their end, skips the View.onAnimationEnd()
        // a device's draw pass calls; the spinner's view relies on it to start the refresh.
        try {
            java.lang.reflect.Field circle = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            circle.setAccessible(true);
            final android.view.View spinner = (android.view.View) circle.get(list);
            final java.lang.reflect.Method end = android.view.View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            spinner.getAnimation().setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                public void onAnimationStart(android.view.animation.Animation a) {
                }

                public void onAnimationRepeat(android.view.animation.Animation a) {
                }

                public void onAnimationEnd(android.view.animation.Animation a) {
                    try {
                        end.invoke(spinner);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    boolean called(String method, String pathEnd) {
        for (Backend.Request r : backend.requests()) {
            if (r.method.equals(method) && r.path.endsWith(pathEnd)) {
                return true;
            }
        }
        return false;
    }

    int count(String method, String pathEnd) {
        int n = 0;
        for (Backend.Request r : backend.requests()) {
            n += r.method.equals(method) && r.path.endsWith(pathEnd) ? 1 : 0;
        }
        return n;
    }

    /** The dashboard: summary-card carousel, one card per feature page, pull to refresh re-reads the config. */
    @Test
    public void dashboard() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        assertNotNull(AppStart.shown(home, com.fenvilix.healthchecker.R.id.recyclerView));
        java.util.List<String> texts = AppStart.texts(home);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Finish registering", "Fault check",
                "Device health", "Recommendations")));
        assertNotNull(AppStart.shown(home, com.fenvilix.healthchecker.R.id.circle_indicator));
        String tag = com.fenvilix.framework.hub.Hub.getSettings(home).getTagCode();
        int before = count("GET", "/device/" + tag + "/settings");
        pull(home);
        assertTrue(AppStart.await(() -> count("GET", "/device/" + tag + "/settings") > before));
        assertTrue(AppStart.await(() -> !((android.support.v4.widget.SwipeRefreshLayout) AppStart.shown(home, com.fenvilix.R.id.refresh_layout)).isRefreshing()));
        AppStart.screenshot(home, "dashboard");
    }

    /** The drawer's pages: how it works, support, about, legal, tag code and config info. */
    @Test
    public void drawerPages() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        openDrawer(home);
        String tag = com.fenvilix.framework.hub.Hub.getSettings(home).getTagCode();
        assertTrue(AppStart.texts(home).toString(), AppStart.texts(home).containsAll(java.util.Arrays.asList("Tagcode:", tag)));
        // Pages on the app's server: a part of the stand-in's page, with the values the URL carried.
        String[][] pages = {{"How it works", "Return"}, {"Help", null, "<li>tagcode: " + tag + "</li><li>lang: en_US</li>"},
                {"About", null}, {"Legal", "Legal", "<h1>End-user licence agreement</h1>"}, {"App version 1.4", "Server URL"}};
        for (String[] page : pages) {
            tapRow(home, page[0]);
            Activity shown = AppStart.follow();
            if (page[1] != null) {
                assertNotNull(AppStart.texts(shown).toString(), AppStart.findText(shown, page[1]));
            } else {
                assertNotNull(webUrl(shown));
            }
            if (page.length > 2) {
                String html = AppStart.page(webUrl(shown));
                assertTrue(html, html.contains(page[2]));
            }
            openDrawer(home);
        }
    }

    static java.util.List<String> texts(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView && view.getVisibility() == android.view.View.VISIBLE) {
            out.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static String webUrl(Activity activity) {
        // Robolectric's WebView lays out at 0x0, so it is looked up without the on-screen check.
        android.webkit.WebView web = activity.findViewById(com.fenvilix.R.id.webview);
        android.view.ViewGroup detail = activity.findViewById(com.fenvilix.R.id.listview_detail_container);
        web = web == null && detail != null ? (android.webkit.WebView) detail.getChildAt(0) : web;
        return web == null ? null : org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
    }

    /** Signs this phone in to an account another phone made, as a new device; returns home. */
    Activity signIn(String email) {
        Activity home = AppStart.skipRegistration(AppStart.start());
        AppStart.tap(home, "Register");
        Activity reg = AppStart.awaitText(home, "Already have an account? Sign in");
        AppStart.tap(reg, "Already have an account? Sign in");
        reg = AppStart.awaitText(reg, "Forgot your password?");
        AppStart.type(reg, com.fenvilix.R.id.email_address, email);
        AppStart.type(reg, com.fenvilix.R.id.password, "secret1");
        AppStart.tap(reg, "Sign in");
        reg = AppStart.awaitText(reg, "Add as a new device");
        AppStart.tap(reg, "Add as a new device");
        reg = AppStart.awaitText(reg, "Skip");
        AppStart.tap(reg, "Skip");
        return AppStart.awaitText(reg, "Enter your activation code to use this feature.");
    }

    /** The account's other devices and a device's page: lock and unlock reach the stand-in; a refused command says so. */
    @Test
    public void otherDevicesLockAndUnlock() throws Exception {
        String other = otherPhone("anna@example.com");
        Activity home = signIn("anna@example.com");
        final Activity signedIn = home;
        assertTrue(AppStart.await(() -> AppStart.texts(signedIn).contains("Anna Phone")));
        tapRow(home, "Anna Phone");
        Activity detail = AppStart.awaitText(home, "Lock");
        AppStart.screenshot(detail, "device");
        AppStart.tap(detail, "Lock");
        AppStart.awaitText(detail, "Command sent");
        assertEquals("LOCK", backend.devices().get(other).command);
        AppStart.tap(detail, "Unlock");
        assertTrue(AppStart.await(() -> "UNLOCK".equals(backend.devices().get(other).command)));
        // The other phone leaves the account: the stand-in refuses its commands.
        backend.devices().get(other).userEmail = null;
        AppStart.tap(detail, "Lock");
        AppStart.awaitText(detail, "The command could not be sent.");
        assertEquals("UNLOCK", backend.devices().get(other).command);
    }

    /** The settings screen from the drawer: the marketing consent goes to the stand-in. */
    @Test
    public void settingsMarketingConsent() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        openDrawer(home);
        tapRow(home, "Settings");
        AppStart.follow();
        // One group of settings: its screen opens at once, as a dialog over the settings activity.
        android.app.Dialog screen = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View consent = find(screen.getWindow().getDecorView(), "Offers and news");
        while (!(consent.getParent() instanceof android.widget.ListView)) {
            consent = (android.view.View) consent.getParent();
        }
        android.widget.ListView list = (android.widget.ListView) consent.getParent();
        list.performItemClick(consent, list.getPositionForView(consent), 0);
        String tag = com.fenvilix.framework.hub.Hub.getSettings(home).getTagCode();
        assertTrue(AppStart.await(() -> backend.devices().get(tag).data.has("MarketingConsent")));
        assertTrue(backend.devices().get(tag).data.get("MarketingConsent").getAsBoolean());
        assertTrue(com.fenvilix.framework.hub.Hub.getSettings(home).getMarketingConsent());
    }

    /** A registered device's upsell card opens the upsell dialog; the upgrade's licence key is refused. */
    @Test
    public void upsell() throws Exception {
        otherPhone("ben@example.com");
        Activity home = signIn("ben@example.com");
        tapRow(home, "Check that your device works as it should");
        android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) ((android.support.v7.app.AppCompatActivity) home)
                .getSupportFragmentManager().findFragmentByTag("com.inhance.core.UpsellDialog")).getDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Upgrade to use this feature."));
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity upgrade = AppStart.awaitText(home, "Enter your policy number");
        AppStart.type(upgrade, com.fenvilix.R.id.policy_no_edittext, "POL-12345");
        AppStart.tap(upgrade, "Next");
        String tag = com.fenvilix.framework.hub.Hub.getSettings(home).getTagCode();
        assertTrue(AppStart.await(() -> backend.requests().toString().contains("\"AuthCode\":\"POL-12345\"")));
        assertTrue(AppStart.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && texts(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your policy has expired.")));
        assertFalse(backend.devices().get(tag).paid);
    }
}
