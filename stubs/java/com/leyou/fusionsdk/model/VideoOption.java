// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.model;

public class VideoOption {
	public static class Builder {
		/**
		 * Settings are ignored; the built option is empty.
		 */
		public Builder setAutoPlayPolicy(int policy) {
			return this;
		}

		public Builder setAutoPlayMuted(boolean muted) {
			return this;
		}

		public Builder setDetailPageMuted(boolean muted) {
			return this;
		}

		public VideoOption build() {
			return new VideoOption();
		}
	}
}
