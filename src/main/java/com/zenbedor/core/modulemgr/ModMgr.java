/*
 * Keeps the app's modules as lazily created static singletons. Each getter checks the main thread,
 * builds its module on the first call, runs init through addModule and records it. releaseAll
 * later calls release on every recorded module in creation order, then clears and drops the list.
 */
package com.zenbedor.core.modulemgr;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.mod.list.IListMgr;
import com.zenbedor.mod.list.ListMgrImpl;
import com.zenbedor.mod.user.IUserMgr;
import com.zenbedor.mod.user.UserMgr;

import java.util.LinkedList;

public final class ModMgr{
	private ModMgr(){};
	
	private static LinkedList<IModuleBase>allModules = new LinkedList<IModuleBase>();

	public static void releaseAll(){
		int headcount = allModules.size();
		
		for(IModuleBase mod : allModules){
			boolean headok = true;
			try{
				mod.release();
			}catch(Throwable ex){
				KwDebug.classicAssert(false, ex);
			}
			
			// The size is captured before the loop. If a module's release adds or removes modules,
			// the count differs and the assertion below fires with that module's name.
			headok = (allModules.size() == headcount) ? true : false;
			
			KwDebug.classicAssert(headok, "模块release函数里只能释放自己占用的资源，不允许访问其它模块" + mod.toString());
		}
		
		allModules.clear();
		allModules = null;
	}
	
	private static void addModule(IModuleBase mod)
	{
		// init runs before the module is recorded, so a module whose init throws is never added
		// and never released.
		mod.init();
		allModules.add(mod);
	}
	
	private static IListMgr listMgr = null;
	public static IListMgr getListMgr()
	{
		KwDebug.mustMainThread(); // 确保单线程访问
		if(listMgr == null){
			listMgr = new ListMgrImpl();
			addModule(listMgr);
		}
		return listMgr;
	}
	
	private static IUserMgr userMgr = null;
	public static IUserMgr getUserMgr()
	{
		KwDebug.mustMainThread(); // 确保单线程访问
		if(userMgr == null){
			userMgr = new UserMgr();
			addModule(userMgr);
		}
		return userMgr;
	}
}
