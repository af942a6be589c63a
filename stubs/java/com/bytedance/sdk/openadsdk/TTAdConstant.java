// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
	public enum RitScenes {
		GAME_GIFT_BONUS
	}
}
