// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not served by any registry: every load answers "no ad".
package com.kwad.sdk.api;

public class KsScene {
	public static class Builder {
		/**
		 * posId and adNum are ignored; the built scene carries neither.
		 */
		public Builder(long posId) {
		}

		public Builder adNum(int count) {
			return this;
		}

		public KsScene build() {
			return new KsScene();
		}
	}
}
