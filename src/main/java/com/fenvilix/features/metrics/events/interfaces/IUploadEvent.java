/*
 * Hub event type carrying an IData payload and marked as a background event; UploadEvent handles
 * it by scheduling an upload.
 */
package com.fenvilix.features.metrics.events.interfaces;

import com.fenvilix.features.metrics.events.IData;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;

public interface IUploadEvent extends Events.IBackgroundEvent, ITypeEvent<IData> {
}
