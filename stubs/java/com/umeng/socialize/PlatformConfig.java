// Stand-in for Umeng social sharing (com.umeng.socialize), not served by any registry: a share answers as if the target app were not installed.
package com.umeng.socialize;

public class PlatformConfig {
	/**
	 * Keys are dropped here; Umeng's PlatformConfig keeps them for later shares.
	 */
	public static void setWeixin(String appId, String appSecret) {
	}

	public static void setQQZone(String appId, String appKey) {
	}
}
