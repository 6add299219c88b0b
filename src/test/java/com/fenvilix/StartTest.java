package com.fenvilix;

import android.app.Activity;

import com.fenvilix.stub.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the app starts as Android starts it, and the screen it reaches is printed
 * and drawn to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void appStarts() throws Exception {
        Backend backend = Backend.start();
        try {
            AppStart.useServer(backend);
            Activity reached = AppStart.start();
            if (reached != null) {
                System.out.println("Screen texts: " + AppStart.texts(reached));
                System.out.println("Screenshot: " + AppStart.screenshot(reached, "start"));
            }
        } finally {
            backend.stop();
        }
    }
}
