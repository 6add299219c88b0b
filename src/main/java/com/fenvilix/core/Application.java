/*
 * Configures the process at startup. It enables vector drawables from resources below API 21 and
 * installs a Picasso singleton. On hockey or debug builds it turns on full Retrofit logging, debug
 * mode and Stetho. Last, it obtains the Hub with the application context.
 */
package com.fenvilix.core;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;

import retrofit.RestAdapter;

/**
 * Class that extends the {@link android.app.Application}
 * to configure the Hub.
 */
public class Application extends MultiDexApplication {


    @Override
    public void onCreate() {
        super.onCreate();

        /**
         * Allows the use of vector drawables on older Android versions.
         */
        if (Build.VERSION.SDK_INT < 21) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        try {
            setUpPicasso();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (HockeyAppUtils.isHockeyOrDebugBuild(getApplicationContext())) {
            ServiceGenerator.setLogLevel(RestAdapter.LogLevel.FULL);
            ServiceGenerator.setDebug(true);
            addStetho();
        }

        Hub.getInstance(getApplicationContext());
    }

    /**
     * Adds the specifics for handling
     * images in the application.
     */
    private void setUpPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);
        // Large disk cache for the Picasso singleton
        builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
        Picasso.setSingletonInstance(builder.build());
    }


    private void addStetho() {
        try {
            // Stetho is looked up by reflection, so builds without it still run; a missing class
            // lands in the catch below.
            final Class<?> stethoClass = Class.forName("com.facebook.stetho.Stetho");
            if (stethoClass != null) {
                final Method initializeWithDefaults = stethoClass.getMethod("initializeWithDefaults", Context.class);
                // initializeWithDefaults is static, so the target argument is ignored and this
                // application is passed as the Context.
                initializeWithDefaults.invoke(stethoClass, this);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
