/*
 * Callback a task uses to report that it has finished.
 */
package com.sylavik.wanan.util.task;

public interface TaskStateListener {

	void onFinished();

}
