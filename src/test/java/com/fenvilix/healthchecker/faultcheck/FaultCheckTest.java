package com.fenvilix.healthchecker.faultcheck;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.fenvilix.AppStart;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaultCheckTest {

    private Backend backend;
    private String tag;

    @Before
    public void setUp() {
        backend = Backend.start();
        AppStart.useServer(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Home after sign-in-later, with the device put on the paid plan and the config pulled again. */
    private Activity paidHome() throws Exception {
        Activity home = AppStart.skipRegistration(AppStart.start());
        tag = backend.devices().keySet().iterator().next();
        backend.setPlan(tag, true);
        SwipeRefreshLayout refresh = AppStart.shown(home, com.fenvilix.R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        AppStart.await(() -> !refresh.isRefreshing());
        return home;
    }

    /** Taps the dashboard card that shows the title. */
    static void tapCard(Activity home, String title) {
        android.view.View view = AppStart.findText(home, title);
        while (view.getId() != com.fenvilix.R.id.card_view) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void explore() throws Exception {
        Activity home = paidHome();
        System.out.println("HOME " + home.getClass() + " " + AppStart.texts(home));
        AppStart.screenshot(home, "fc_home");
        tapCard(home, "Fault check");
        Activity form = AppStart.awaitText(home, "Select the fault");
        System.out.println("FORM " + AppStart.texts(form));
        AppStart.screenshot(form, "fc_form");
        for (Backend.Request r : backend.requests()) System.out.println("REQ " + r.method + " " + r.path);
    }
}
