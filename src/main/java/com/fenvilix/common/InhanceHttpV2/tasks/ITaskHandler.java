/*
 * Callbacks the tasks call from onPostExecute, on the UI thread: at most one of succeed or fail
 * per run.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

public interface ITaskHandler {
	public void succeed();
	public void fail();
}
