// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api), not served by any registry: init succeeds, every load answers "no ad".
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
	public static class Builder {
		public Builder setAppsid(String appsid) {
			return this;
		}

		public BDAdConfig build(Context context) {
			return new BDAdConfig();
		}
	}

	public void init() {
	}
}
