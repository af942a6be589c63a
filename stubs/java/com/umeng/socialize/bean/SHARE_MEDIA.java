// Stand-in for Umeng social sharing (com.umeng.socialize), not served by any registry: a share answers as if the target app were not installed.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only four platforms exist here; Umeng's SHARE_MEDIA has many more, such as SINA.
	 */
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
