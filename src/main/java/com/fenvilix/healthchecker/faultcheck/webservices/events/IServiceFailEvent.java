/*
 * Typed event that carries the error message string raised by both fault check events.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.events;

import com.fenvilix.framework.hub.events.category.ITypeEvent;

public interface IServiceFailEvent extends ITypeEvent<String> {
}
