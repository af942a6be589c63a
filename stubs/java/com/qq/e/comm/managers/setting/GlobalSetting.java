// Stand-in for the Tencent GDT ad SDK (com.qq.e), not served by any registry: init succeeds, every load answers "no ad".
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
	/**
	 * The choices are ignored here.
	 */
	public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
	}
}
