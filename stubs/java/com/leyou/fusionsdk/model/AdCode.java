// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.model;

public class AdCode {
	public static class Builder {
		/**
		 * Every setter ignores its value, so the built AdCode carries none.
		 */
		public Builder setCodeId(String codeId) {
			return this;
		}

		public Builder setAdCount(int count) {
			return this;
		}

		public Builder setOrientation(int orientation) {
			return this;
		}

		public Builder setUserId(String userId) {
			return this;
		}

		public Builder setImgAcceptedSize(int width, int height) {
			return this;
		}

		public Builder setExpressViewAcceptedSize(float width, float height) {
			return this;
		}

		public AdCode build() {
			return new AdCode();
		}
	}
}
