package com.fenvilix.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenvilix.framework.hub.Hub;

/**
 * Main entry point into an Android
 * application's flow.  Using the hub, this
 * screen becomes the loading screen that
 * determines the flow of the application.
 */
public final class Launcher extends AppCompatActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routing happens only when this is the task root. Otherwise it just finishes and the
        // existing back stack shows.
        if (this.isTaskRoot()) {
            // Falls back to home when the Registration feature does not launch.
            if (!Hub.getInstance(this.getApplicationContext()).launch("Registration")) {
                Hub.getInstance(this.getApplicationContext()).goHome();
            }
        }
        // Always finishes; this activity shows no UI of its own.
        finish();
    }

}
