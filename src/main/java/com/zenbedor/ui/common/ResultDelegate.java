/*
 * A single callback for code that reports only whether an operation worked, with no data attached.
 */
package com.zenbedor.ui.common;

/**
 * Answer of an asynchronous request: true when it succeeded.
 */
public interface ResultDelegate {
	void onResult(boolean bsuccess);
}
