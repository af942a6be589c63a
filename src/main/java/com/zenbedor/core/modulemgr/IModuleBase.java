/*
 * The lifecycle a module implements: init to set up, and release to free what it holds.
 */
package com.zenbedor.core.modulemgr;

// 由ModMgr创建和释放的模块
public interface IModuleBase {
	public void init();

	// 只能释放自己占用的资源，不允许访问其它模块
	public void release();
}
