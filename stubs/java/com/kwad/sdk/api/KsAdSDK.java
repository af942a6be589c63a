// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not served by any registry: every load answers "no ad".
package com.kwad.sdk.api;

public class KsAdSDK {
	private static final KsLoadManager sLoadManager = new KsLoadManager();

	public static KsLoadManager getLoadManager() {
		return sLoadManager;
	}
}
