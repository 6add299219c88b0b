package com.fenvilix.registration;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;

import com.fenvilix.AppStart;
import com.fenvilix.faultcheck.generic.R;
import com.fenvilix.stub.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistrationTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = Backend.start();
        AppStart.useServer(backend);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** From the start, swipes to the last onboarding page and taps Get started. */
    static Activity getStarted(Activity onboarding) {
        ViewPager pager = onboarding.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        ShadowLooper.idleMainLooper();
        AppStart.tap(onboarding, "Get started");
        return onboarding;
    }

    @Test
    public void explore() throws Exception {
        Activity a = AppStart.start();
        System.out.println("ONBOARD " + AppStart.texts(a));
        getStarted(a);
        a = AppStart.awaitText(a, "Create account");
        System.out.println("CREATE " + AppStart.texts(a));
        AppStart.screenshot(a, "reg-create");
        AppStart.type(a, R.id.create_email_address, "ann@example.com");
        AppStart.type(a, R.id.create_password, "secret123");
        AppStart.type(a, R.id.phone_num_edittext, "07700900456");
        AppStart.tap(a, "Create account");
        a = AppStart.awaitText(a, "Next");
        AppStart.tap(a, "Next");
        String tag = com.fenvilix.framework.hub.Hub.getSettings(a).getTagCode();
        System.out.println("TAG " + tag + " " + backend.requests());
        AppStart.await(() -> backend.lastVerificationCode(tag) != null);
        a = AppStart.awaitText(a, "Verify");
        System.out.println("CODE " + AppStart.texts(a));
        AppStart.screenshot(a, "reg-code");
        String code = backend.lastVerificationCode(tag);
        int[] ids = {R.id.codeEditText1, R.id.codeEditText2, R.id.codeEditText3, R.id.codeEditText4, R.id.codeEditText5, R.id.codeEditText6};
        for (int k = 0; k < 6; k++) AppStart.type(a, ids[k], code.substring(k, k + 1));
        AppStart.tap(a, "Verify");
        AppStart.await(() -> false, 3000);
        Activity n = AppStart.follow(); if (n != null) a = n;
        System.out.println("SUCCESS " + a + AppStart.texts(a) + backend.requests());
        AppStart.screenshot(a, "reg-success");
        AppStart.tap(a, "Get started");
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        System.out.println("PERM " + java.util.Arrays.asList(req.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{0, 0});
        AppStart.await(() -> false, 3000);
        android.content.Intent in;
        while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("INTENT " + in + " " + in.getExtras());
            if (in.getComponent() != null) a = org.robolectric.Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().visible().get();
        }
        System.out.println("HOME " + a + AppStart.texts(a) + backend.requests());
        AppStart.screenshot(a, "reg-home");
    }
}
