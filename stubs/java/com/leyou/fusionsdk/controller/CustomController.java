// Stand-in for the Leyou Fusion ad SDK (com.leyou.fusionsdk), not served by any registry: init succeeds, every load answers "no ad".
package com.leyou.fusionsdk.controller;

public abstract class CustomController {
	public abstract boolean isCanUseWifiState();

	public abstract boolean isCanReadInstalledPackages();

	public abstract boolean isCanUsePhoneState();

	public abstract boolean isCanUseIp();
}
