// Stand-in for Umeng social sharing (com.umeng.socialize), not served by any registry: a share answers as if the target app were not installed.
package com.umeng.socialize.media;

public class UMWeb {
	/**
	 * The url, title and description are dropped here; Umeng's UMWeb keeps them to build the
	 * shared card.
	 */
	public UMWeb(String url) {
	}

	public void setTitle(String title) {
	}

	public void setDescription(String description) {
	}
}
