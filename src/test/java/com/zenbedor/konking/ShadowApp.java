/*
 * Replaces App's termination hook with an empty one while tests run under Robolectric, so the end
 * of one test cannot stop the JVM that runs the rest.
 */
package com.zenbedor.konking;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part: a device never calls Application.onTerminate, but Robolectric calls it when each test
 * ends, and App's own one ends the process (and with it the test JVM). Registered in robolectric.properties.
 */
@Implements(App.class)
public class ShadowApp extends ShadowApplication {
	@Implementation
	public void onTerminate() {
	}
}
