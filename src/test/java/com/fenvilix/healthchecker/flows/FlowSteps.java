package com.fenvilix.healthchecker.flows;

import android.app.Activity;
import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.AppStart;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.stub.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Steps shared by the trade-in, lease and insurance tests: a paid device at home, card taps. */
final class FlowSteps {

    private FlowSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in with the catalogue as shipped, plus trade enabled and/or insurance sold. */
    static Backend backend(boolean trade, boolean insurance) throws Exception {
        JsonObject catalogue = new JsonParser().parse(new String(Files.readAllBytes(
                Paths.get("stubs/backend/catalogue.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray components = catalogue.getAsJsonArray("Components");
        for (JsonElement c : components) {
            if (c.getAsJsonObject().get("Name").getAsString().equals("DeviceHealth")) {
                for (JsonElement f : c.getAsJsonObject().getAsJsonArray("Features")) {
                    if (f.getAsJsonObject().get("Feature").getAsString().equals("Diagnostics_TradeIn")) {
                        f.getAsJsonObject().addProperty("Enabled", trade);
                        f.getAsJsonObject().addProperty("On", trade);
                    }
                    if (insurance && f.getAsJsonObject().get("Feature").getAsString().equals("Mirror")) {
                        f.getAsJsonObject().addProperty("Enabled", true);
                        f.getAsJsonObject().addProperty("On", true);
                    }
                }
            }
        }
        if (insurance) {
            components.add(new JsonParser().parse("{\"Name\":\"Insurance\",\"Paid\":true,\"Features\":[]}"));
        }
        Path file = Paths.get("target", "catalogue-" + trade + insurance + ".json");
        Files.write(file, catalogue.toString().getBytes(StandardCharsets.UTF_8));
        return Backend.start(file);
    }

    /** From the start to home; the device is put on the paid plan and home is pulled to refresh. */
    static Activity paidHome(Backend backend, ConfigFeature feature) throws Exception {
        return paidHome(backend, feature, () -> true);
    }

    /** As above, also waiting until the config's parsers have stored what the job needs. */
    static Activity paidHome(Backend backend, ConfigFeature feature, java.util.concurrent.Callable<Boolean> ready)
            throws Exception {
        AppStart.useServer(backend);
        Activity home = AppStart.skipRegistration(AppStart.start());
        backend.setPlan(Hub.getSettings(app()).getTagCode(), true);
        SwipeRefreshLayout swipe = find(home.getWindow().getDecorView(), SwipeRefreshLayout.class);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        if (!AppStart.await(() -> Hub.getSettings(app()).getFeatureState(feature) == ConfigFeatureState.ENABLED
                && ready.call())) {
            throw new AssertionError(feature + " not enabled after the refresh");
        }
        return home;
    }

    /** Taps the card that shows the text (the whole card, as a finger on it would). */
    static void tapCard(Activity activity, String text) {
        View view = AppStart.findText(activity, text);
        if (view == null) {
            throw new AssertionError("No card \"" + text + "\": " + AppStart.texts(activity));
        }
        while (view.getId() != com.fenvilix.R.id.card_view) {
            view = (View) view.getParent();
        }
        view.performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Taps a button of the dialog on top (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
    static void dialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The text of the dialog on top, or "" when none is showing. */
    static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        return String.valueOf(texts(dialog.getWindow().getDecorView()));
    }

    static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, java.util.List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits until the dialog on top shows the text. */
    static void awaitDialog(String text) {
        if (!AppStart.await(() -> dialogText().contains(text))) {
            throw new AssertionError("No dialog with \"" + text + "\": " + dialogText());
        }
    }

    /** A phone as the device gives it: IMEI, SIM country, and the permissions granted. */
    static void phone() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        org.robolectric.Shadows.shadowOf(app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.CAMERA);
        android.telephony.TelephonyManager tm = app().getSystemService(android.telephony.TelephonyManager.class);
        org.robolectric.Shadows.shadowOf(tm).setDeviceId("356938035643809");
        org.robolectric.Shadows.shadowOf(tm).setImei("356938035643809");
        org.robolectric.Shadows.shadowOf(tm).setPhoneType(android.telephony.TelephonyManager.PHONE_TYPE_GSM);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity the app started last (started as Android would), or the given one. */
    static Activity current(Activity activity) {
        android.content.Intent next;
        while ((next = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("No activity on this host for " + next);
                continue;
            }
            try {
                activity = org.robolectric.Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().visible().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return activity;
    }

    /**
     * Walks the test and question screens as a user would (each device test skipped through its
     * own skip button, each question given its first answer) until the text is shown.
     */
    static Activity walk(Activity activity, String until) {
        java.util.Deque<Activity> stack = new java.util.ArrayDeque<>();
        stack.push(activity);
        for (int step = 0; step < 80; step++) {
            AppStart.await(() -> false, 300);
            later(1500);
            activity = current(stack.peek());
            if (activity != stack.peek()) {
                stack.push(activity);
            }
            while (activity.isFinishing() && stack.size() > 1) {
                stack.pop();
                activity = stack.peek();
            }
            String dialog = dialogText();
            System.out.println("WALK " + activity.getTitle() + " " + AppStart.texts(activity) + " dialog " + dialog);
            if (!dialog.isEmpty()) {
                android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                View skip = findText(d.getWindow().getDecorView(), dialog.contains("Skip test") ? "Skip test" : "Skip");
                if (skip != null) {
                    skip.performClick();
                    continue;
                }
            }
            for (Activity a : stack) {
                if (String.valueOf(texts(a.getWindow().getDecorView())).contains(until)) {
                    return a;
                }
            }
            View answer = page(activity).findViewById(com.fenvilix.R.id.answerButton);
            if (AppStart.findText(activity, "Skip") != null) {
                AppStart.tap(activity, "Skip");
            } else if (answer != null) {
                answer.performClick();
            } else if (AppStart.findText(activity, "Continue") != null) {
                AppStart.tap(activity, "Continue");
            } else if (AppStart.findText(activity, "Start test") != null) {
                AppStart.tap(activity, "Start test");
            }
        }
        throw new AssertionError("\"" + until + "\" never shown: " + AppStart.texts(activity));
    }

    static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown()
                && ((android.widget.TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the player's pager shows now (the whole window when there is no pager). */
    static View page(Activity activity) {
        View root = activity.getWindow().getDecorView();
        android.support.v4.view.ViewPager pager = find(root, android.support.v4.view.ViewPager.class);
        if (pager != null) {
            Object item = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            if (item instanceof android.support.v4.app.Fragment && ((android.support.v4.app.Fragment) item).getView() != null) {
                return ((android.support.v4.app.Fragment) item).getView();
            }
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child.getLeft() <= pager.getScrollX() && pager.getScrollX() < child.getRight()) {
                    return child;
                }
            }
        }
        return root;
    }

    /** Taps the view showing the text on an activity that may be behind another one. */
    static void click(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\": " + AppStart.texts(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        later(300);
    }

    /** Lets the main looper's clock run on (delayed posts of the screens). */
    static void later(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }
}
