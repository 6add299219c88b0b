package com.fenvilix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.core.Launcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the manifest's Application is already created by Robolectric,
 * then Launcher runs and each activity it starts is followed in turn.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Points the app's server-URL setting at the backend stand-in, as a user's setting would. */
    public static void useServer(com.fenvilix.stub.Backend backend) {
        com.fenvilix.framework.hub.Hub.getSettings(RuntimeEnvironment.getApplication())
                .setServerUrl(backend.url());
    }

    /** Runs Launcher and returns the last activity reached, or null when Launcher started none. */
    public static Activity start() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Activity last = follow();
        System.out.println(last == null ? "Launcher finished (" + launcher.isFinishing()
                + ") and started no activity: no Registration or Home feature is in the build"
                : "Reached " + last.getClass().getName());
        return last;
    }

    /**
     * From the onboarding screens the start reaches, goes to their last page and taps "Sign in
     * later": the device and its basic subscription are created and home is shown.
     */
    public static Activity skipRegistration(Activity onboarding) {
        android.support.v4.view.ViewPager pager = onboarding.findViewById(com.fenvilix.R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        tap(onboarding, "Sign in later");
        return awaitText(onboarding, "Finish registering");
    }

    /** Starts every activity the app asks for, in order, and returns the last one. */
    public static Activity follow() {
        Activity last = null;
        Intent next;
        while ((next = nextStarted()) != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                last = Robolectric.buildActivity(type, next).setup().visible().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return last;
    }

    /** The next activity the app started, waiting a little for background work to ask for one. */
    private static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                3000);
        return next[0];
    }

    /** Runs the main looper until the condition holds: background work posts its results there. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition) {
        return await(condition, 15000);
    }

    /** As {@link #await(java.util.concurrent.Callable)}, giving up after the given milliseconds. */
    public static boolean await(java.util.concurrent.Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** The texts shown on the activity's screen, top to bottom. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    public static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view whose text is the given text (ignoring case), or null. */
    public static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(text)
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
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

    /** Taps the shown view with the given text, as a user would; fails when there is none. */
    public static void tap(Activity activity, String text) {
        View view = findText(activity, text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen: " + texts(activity));
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown view with the given id (the one on screen when pages share ids), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(Activity activity, int id) {
        return (T) shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the shown text field with the given id. */
    public static void type(Activity activity, int id, String text) {
        TextView field = shown(activity, id);
        if (field == null) {
            throw new AssertionError("No field " + id + " on screen: " + texts(activity));
        }
        field.setText(text);
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the text is shown on the activity, or on an activity the app starts; returns that activity. */
    public static Activity awaitText(Activity activity, final String text) {
        final Activity[] current = {activity};
        boolean found = await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class);
                current[0] = Robolectric.buildActivity(type, next).setup().visible().get();
            }
            return findText(current[0], text) != null;
        });
        if (!found) {
            throw new AssertionError("\"" + text + "\" never shown: " + texts(current[0]));
        }
        return current[0];
    }

    /** The HTML of the page at the URL, fetched as a web view would (Robolectric's fetches none); fails unless 200. */
    public static String page(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(url + ": " + connection.getResponseCode());
        }
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** Draws the activity's window into target/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
