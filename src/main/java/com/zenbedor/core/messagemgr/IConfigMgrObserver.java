/*
 * Callbacks for configuration events, paired with OBSERVER_CONF: an update finished, or one item
 * changed.
 */
package com.zenbedor.core.messagemgr;

public interface IConfigMgrObserver extends IObserverBase {

	public void IConfigMgrObserver_UpdateFinish(boolean succ);

	// 配置项被修改（设置时要求通知）
	public void IConfigMgrObserver_ItemChanged(String section, String key);
}
