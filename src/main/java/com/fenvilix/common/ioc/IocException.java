/*
 * Unchecked exception thrown by the container and its items; the string constants are used as
 * messages naming the failure, so callers can compare getMessage against them.
 */
package com.fenvilix.common.ioc;

public class IocException extends RuntimeException {
	public static final String AlreadyExistsError = "Already exists in container";
        public static final String InterfaceError = "Cannot be an interface";
	public static final String NotFound = "NotFound";
        public static final String CreationError = "CreationError";

	public IocException() {
		super();
	}
	
	public IocException(String message) {
		super(message);
	}
	
	public IocException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public IocException(Throwable cause) {
		super(cause);
	}
}
