// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.model;

import com.leyou.fusionsdk.controller.CustomController;

public class FusionConfig {
	public static class Builder {
		/**
		 * appId and the controller are ignored here.
		 */
		public Builder appId(String appId) {
			return this;
		}

		public Builder customController(CustomController controller) {
			return this;
		}

		public FusionConfig build() {
			return new FusionConfig();
		}
	}
}
