/*
 * A serializable upload payload that names the web service class which should send it.
 */
package com.fenvilix.features.metrics.events;

import java.io.Serializable;

public interface IData extends Serializable {
    String getWebService();
}
