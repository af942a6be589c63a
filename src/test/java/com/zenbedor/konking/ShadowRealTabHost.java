package com.zenbedor.konking;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost shadow keeps tabs in a list of its own and never puts their
 * indicators into the TabWidget, so the main screen's tab bar would stay empty. This shadow replaces it
 * and lets the framework's TabHost run as on a device. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	/** The same for TabHost.TabSpec, whose own shadow keeps the indicator and content to itself. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
