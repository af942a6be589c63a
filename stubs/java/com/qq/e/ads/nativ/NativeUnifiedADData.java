// Stand-in for the Tencent GDT ad SDK (com.qq.e), not served by any registry: init succeeds, every load answers "no ad".
package com.qq.e.ads.nativ;

public interface NativeUnifiedADData {
	String getTitle();

	String getDesc();

	String getImgUrl();

	String getIconUrl();
}
