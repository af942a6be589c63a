// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not served by any registry: every load answers "no ad".
package com.kwad.sdk.api.model;

public class AdExposureFailedReason {
	public int winEcpm;
}
