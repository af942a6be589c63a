// Stand-in for the Kuaishou ad SDK (com.kwad.sdk), not served by any registry: every load answers "no ad".
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
	public static class Builder {
		/**
		 * These settings are ignored; the built config is empty.
		 */
		public Builder videoSoundEnable(boolean enable) {
			return this;
		}

		public Builder showLandscape(boolean landscape) {
			return this;
		}

		public KsVideoPlayConfig build() {
			return new KsVideoPlayConfig();
		}
	}
}
