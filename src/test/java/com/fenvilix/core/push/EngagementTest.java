package com.fenvilix.core.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.fenvilix.AppStart;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.Jobs;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Engagement messages pushed to the app's GCM receiver, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Jobs.class)
public class EngagementTest {
    private Backend backend;

    @Before
    public void setUp() {
        Jobs.clear();
        backend = Backend.start();
        AppStart.useServer(backend);
        // A validated network connection, as a device online has (the upload queue waits for one).
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static Bundle message(String type, String id, String displayType, String expiry) {
        return message(type, id, displayType, expiry, "Trade in this phone for $120 today");
    }

    static Bundle message(String type, String id, String displayType, String expiry, String body) {
        Bundle extras = new Bundle();
        extras.putString("type", type);
        extras.putString("engagementId", id);
        extras.putString("msgTitle", "An offer for you");
        extras.putString("msgBody", body);
        extras.putString("valueCurrency", "USD");
        extras.putString("value", "120");
        extras.putString("displayType", displayType);
        if (expiry != null) {
            extras.putString("expiryDate", expiry);
        }
        return extras;
    }

    /** The engagement events the stand-in received for the device, as "TYPE id". */
    String events(Activity activity) {
        Backend.Device device = backend.devices().get(Hub.getSettings(activity).getTagCode());
        StringBuilder s = new StringBuilder();
        for (com.google.gson.JsonObject e : device.engagementEvents) {
            s.append(e.get("Type").getAsString()).append(' ').append(e.get("EngagementId").getAsString()).append(';');
        }
        return s.toString();
    }

    /** As AppStart.await, with the clock moving on (the app shows a pushed message half a second later). */
    static boolean awaitLater(java.util.concurrent.Callable<Boolean> condition) {
        return AppStart.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** As AppStart.awaitText, with the clock moving on. */
    static Activity awaitShown(Activity activity, String text) {
        final Activity[] current = {activity};
        assertTrue(text + " never shown", awaitLater(() -> {
            Activity next = AppStart.follow();
            current[0] = next == null ? current[0] : next;
            return AppStart.findText(current[0], text) != null;
        }));
        return current[0];
    }

    /** Scrolls the screen's card lists until the text is shown; returns its view, or null. */
    static android.view.View scrollTo(Activity activity, String text) {
        List<android.support.v7.widget.RecyclerView> lists = new java.util.ArrayList<>();
        lists(activity.getWindow().getDecorView(), lists);
        for (android.support.v7.widget.RecyclerView list : lists) {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                if (AppStart.findText(activity, text) != null) {
                    return AppStart.findText(activity, text);
                }
            }
        }
        return null;
    }

    static void lists(android.view.View view, List<android.support.v7.widget.RecyclerView> lists) {
        if (view instanceof android.support.v7.widget.RecyclerView && view.isShown()
                && ((android.support.v7.widget.RecyclerView) view).getAdapter() != null) {
            lists.add((android.support.v7.widget.RecyclerView) view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            lists(((android.view.ViewGroup) view).getChildAt(i), lists);
        }
    }

    static List<android.app.Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * A trade-in message shown as a notification: it is stored and becomes a dashboard card;
     * tapping the notification uploads OPENED, the card's Dismiss uploads DISMISSED and removes it.
     */
    @Test
    public void notificationCardOpenedAndDismissed() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        PushTest.deliver(message("TRADEIN", "eng-1", "NOTI", null));
        assertTrue(awaitLater(() -> notifications().size() == 1));
        android.app.Notification n = notifications().get(0);
        assertEquals("An offer for you", n.extras.getString(android.app.Notification.EXTRA_TITLE));
        // Android posts a notification only on a channel the app created.
        assertNotNull(((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel(n.getChannelId()));
        assertNotNull(scrollTo(home, "Trade in this phone for $120 today"));
        AppStart.screenshot(home, "engagement-card");

        n.contentIntent.send();
        AppStart.follow();
        assertTrue(AppStart.await(() -> events(home).equals("OPENED eng-1;")));
        assertTrue(notifications().isEmpty());

        scrollTo(home, "Dismiss").performClick();
        assertTrue(AppStart.await(() -> events(home).equals("OPENED eng-1;DISMISSED eng-1;")));
        assertNull(scrollTo(home, "Trade in this phone for $120 today"));
    }

    /**
     * A lease message of any display type but NOTI (notification) and LOCKED opens full screen
     * and uploads OPENED. Closing it marks it read: the same push shows it again, and so does the
     * screen turning on (priority 1, a nagging message).
     */
    @Test
    public void fullScreenLeaseMessage() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        Bundle lease = message("LEASE", "eng-2", "FULL", null);
        lease.putString("priority", "1");
        PushTest.deliver(lease);
        Activity shown = awaitShown(home, "An offer for you");
        assertTrue(AppStart.texts(shown).contains("Trade in this phone for $120 today"));
        AppStart.screenshot(shown, "engagement-full-screen");
        assertTrue(notifications().isEmpty());
        assertTrue(AppStart.await(() -> events(home).equals("OPENED eng-2;")));

        shadowOf(shown).clickMenuItem(1);
        assertTrue(AppStart.await(shown::isFinishing));
        PushTest.deliver(lease);
        Activity again = awaitShown(home, "An offer for you");
        assertTrue(AppStart.await(() -> events(home).equals("OPENED eng-2;OPENED eng-2;")));

        shadowOf(again).clickMenuItem(1);
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_ON));
        awaitShown(home, "An offer for you");
        assertTrue(AppStart.await(() -> events(home).equals("OPENED eng-2;OPENED eng-2;OPENED eng-2;")));
    }

    /**
     * An expired message is dropped when the dashboard draws its cards; one that expires later is
     * shown, and dismissing its notification uploads DISMISSED.
     */
    @Test
    public void expiredMessage() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        PushTest.deliver(message("TRADEIN", "eng-3", "NOTI", "2020-01-02T03:04:05+0000", "An old trade-in offer"));
        PushTest.deliver(message("LEASE", "eng-4", "NOTI", "2099-01-02T03:04:05+0000", "Your lease offer"));
        assertTrue(awaitLater(() -> scrollTo(home, "Your lease offer") != null));
        assertNull(scrollTo(home, "An old trade-in offer"));

        // The lease notification's only action, Dismiss, deletes the message and uploads DISMISSED.
        android.app.Notification[] lease = new android.app.Notification[1];
        assertTrue(awaitLater(() -> {
            for (android.app.Notification n : notifications()) {
                lease[0] = "Your lease offer".equals(n.extras.getString(android.app.Notification.EXTRA_TEXT)) ? n : lease[0];
            }
            return lease[0] != null;
        }));
        assertEquals(1, lease[0].actions.length);
        lease[0].actions[0].actionIntent.send();
        AppStart.follow();
        assertTrue(AppStart.await(() -> events(home).equals("DISMISSED eng-4;")));
    }

    /**
     * A marketing message shown at once (not as a notification) uploads OPENED and returns home,
     * where its banner card shows the marketing page from the server; Dismiss uploads DISMISSED.
     */
    @Test
    public void marketingBanner() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        String tag = Hub.getSettings(home).getTagCode();
        PushTest.deliver(message("MARKT", "eng-5", "FULL", null));
        assertTrue(awaitLater(() -> events(home).equals("OPENED eng-5;")));
        assertTrue(notifications().isEmpty());
        Activity shown = AppStart.follow();
        assertTrue(shown instanceof com.fenvilix.framework.hub.dashboard.DashBoardPlayer);
        android.view.View[] dismiss = new android.view.View[1];
        assertTrue(awaitLater(() -> (dismiss[0] = scrollTo(shown, "Dismiss")) != null));
        android.webkit.WebView banner = ((android.view.View) dismiss[0].getParent()).findViewById(com.fenvilix.R.id.webview);
        assertEquals(backend.url() + "/webportal/marketing/eng-5/" + tag, shadowOf(banner).getLastLoadedUrl());
        assertTrue(AppStart.page(shadowOf(banner).getLastLoadedUrl()).contains("<li>message: eng-5</li><li>tagcode: " + tag + "</li>"));
        dismiss[0].performClick();
        assertTrue(AppStart.await(() -> events(home).equals("OPENED eng-5;DISMISSED eng-5;")));
        assertNull(scrollTo(shown, "Dismiss"));
    }
}
