package com.fenvilix.healthchecker.faultcheck;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.Spinner;
import com.fenvilix.healthchecker.R;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import static org.robolectric.Shadows.shadowOf;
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
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = SystemJobs.class)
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

    /** The device's battery, as the system's sticky broadcast gives it. */
    static void battery(int health) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, health).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
    }

    /** Fills the form as a user would: fault, purchase date through the picker, description. */
    static void fillForm(Activity form, int faultPosition, int year, String description) {
        Spinner spinner = AppStart.shown(form, R.id.faultCodeSpinner);
        spinner.setSelection(faultPosition);
        ShadowLooper.idleMainLooper();
        AppStart.shown(form, R.id.purchaseDateText).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppStart.type(form, R.id.issueText, description);
    }

    @Test
    public void explore() throws Exception {
        battery(BatteryManager.BATTERY_HEALTH_GOOD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity home = paidHome();
        tapCard(home, "Fault check");
        Activity form = AppStart.awaitText(home, "Select the fault");
        fillForm(form, 1, 2024, "It runs flat by noon");
        System.out.println("FORM " + AppStart.texts(form));
        AppStart.screenshot(form, "fc_form");
        AppStart.tap(form, "Submit");
        Activity test = AppStart.awaitText(form, "Battery status");
        System.out.println("TEST " + test + AppStart.texts(test));
        AppStart.screenshot(test, "fc_test");
        SystemJobs.run();
        AppStart.tap(test, "Continue");
        for (Backend.Request r : backend.requests()) System.out.println("REQ " + r.method + " " + r.path + " " + r.body.replaceAll("\\{\"Name\":\"[a-z-]*\",\"Result\":\"(PASSED|INDETERMINATE|NOTRUN)\",\"Values\":\\[\\]\\},?", ""));
        Activity done = AppStart.awaitText(form, "No fault found");
        System.out.println("DONE " + done + AppStart.texts(done));
        AppStart.screenshot(done, "fc_done");
        for (Backend.Request r : backend.requests()) System.out.println("REQ " + r);
    }
}
