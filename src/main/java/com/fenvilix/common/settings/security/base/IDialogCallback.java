/*
 * Callback that receives a verification outcome together with a request code.
 */
package com.fenvilix.common.settings.security.base;

public interface IDialogCallback {

	public void dialogCallback(boolean verficationSuccess, int requestCode);

}
