package com.fenvilix.core;

import android.os.Environment;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Robolectric creates this in place of {@link Application} for each test: the app's own start,
 * after what a fresh process and a real device would give it (no singletons left from another
 * test; a storage size, which Robolectric's file system does not report).
 */
public class TestApplication extends Application {

    /** Singletons a new process starts without; Robolectric keeps statics between tests. */
    private static final String[] SINGLETONS = {
            "com.fenvilix.framework.hub.Hub#instance", "com.fenvilix.framework.hub.Hub#settings",
            "com.fenvilix.framework.hub.FeatureCollection#instance",
            "com.fenvilix.features.metrics.database.Schema#instance",
            "com.fenvilix.features.engagement.database.Schema#instance",
            "com.fenvilix.features.core.database.Schema#instance",
            "com.fenvilix.common.ioc.Ioc#instance", "com.squareup.picasso.Picasso#singleton",
            "androidx.work.impl.WorkManagerImpl#sDefaultInstance", "androidx.work.impl.WorkManagerImpl#sDelegatedInstance",
            "androidx.work.impl.constraints.trackers.Trackers#sInstance",
            "com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController#instance",
            "com.fenvilix.healthchecker.faultcheck.webservices.ReturnManager#instance",
            "com.fenvilix.healthchecker.faultcheck.webservices.FaultCheckTestConfigManager#instance",
            "com.fenvilix.healthchecker.session.DiagnosticsSession#instance",
            "com.fenvilix.healthchecker.database.Schema#instance",
            "com.fenvilix.healthchecker.recommendations.webservices.RecommendationManager#instance",
            "com.fenvilix.healthchecker.recommendations.webservices.RecommendationSendEmailManager#instance",
            "com.fenvilix.healthchecker.lease.LeaseQuestionStore#instance",
            "com.fenvilix.healthchecker.lease.webservices.LeaseWebServicesManager#instance",
            "com.fenvilix.healthchecker.trade.TradeQuestionEvents#instance",
            "com.fenvilix.healthchecker.trade.TradeManager#instance",
            "com.fenvilix.diagnostics.features.registration.DiagnosticsController#instance",
            "com.fenvilix.core.multidevice.features.registration.services.PhoneFlowController#instance",
            "com.fenvilix.core.multidevice.features.registration.services.AccountController#instance",
            "com.fenvilix.core.multidevice.features.registration.services.SkipRegController#instance",
            "com.fenvilix.core.multidevice.features.registration.services.TermsController#instance",
            "com.fenvilix.core.multidevice.features.registration.services.DeviceController#instance"};

    /** Static maps a new process starts with empty (JobIntentService's enqueuers, test result subscribers). */
    private static final String[] MAPS = {
            "android.support.v4.app.JobIntentService#sClassWorkEnqueuer",
            "com.fenvilix.healthchecker.session.evaluation.TestResultBus#testResultSubscribers"};

    @Override
    public void onCreate() {
        try {
            for (String singleton : SINGLETONS) {
                String[] parts = singleton.split("#");
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
            for (String map : MAPS) {
                String[] parts = map.split("#");
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                ((java.util.Map<?, ?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // 64 GB of 4 KB blocks, a quarter free.
        for (File dir : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(dir, 16777216, 4194304, 4194304);
        }
        // The manifest's content providers start before the application, as on a device.
        org.robolectric.Robolectric.setupContentProvider(androidx.work.impl.WorkManagerInitializer.class,
                "com.fenvilix.faultcheck.generic.workmanager-init");
        super.onCreate();
    }
}
