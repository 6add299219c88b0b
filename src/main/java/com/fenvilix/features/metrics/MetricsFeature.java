/*
 * Hooks the metrics upload listener into the hub. initialise subscribes the UploadEvent instance
 * held by this feature, and shutDown unsubscribes that same instance.
 */
package com.fenvilix.features.metrics;

import android.content.Context;

import com.fenvilix.features.metrics.events.UploadEvent;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;

public class MetricsFeature extends FeatureBase {

    UploadEvent uploadEvent = new UploadEvent();

    public MetricsFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
        Hub.getInstance(context).events().subscribe(uploadEvent);
    }

    @Override
    public void shutDown() {
        Hub.getInstance(context).events().unSubscribe(uploadEvent);
    }

    @Override
    public String getFeatureId() {
        return "Metrics";
    }

}
