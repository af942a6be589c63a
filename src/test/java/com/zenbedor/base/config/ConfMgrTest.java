/*
 * Checks that ConfMgr writes its values to the ini file in the app's files directory and tells
 * observers only when asked to. The first test writes an int, a long, a bool and a multi-line
 * string, then loads that file again through a separate BaseConfig, which is what the next start
 * would read. It compares the stored text and then reads the values back through ConfMgr. The
 * second test attaches an observer under OBSERVER_CONF and shows that only a set with the notify
 * flag true reaches it.
 */
package com.zenbedor.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenbedor.base.config.basic.BaseConfig;
import com.zenbedor.core.messagemgr.IConfigMgrObserver;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.konking.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfMgrTest {

	@Test
	public void valuesPersistInTheConfigFile() {
		// t_int is not set yet at this point, so the default 7 comes back.
		assertEquals(7, ConfMgr.getIntValue("appconfig", "t_int", 7));
		ConfMgr.setIntValue("appconfig", "t_int", 42, false);
		ConfMgr.setLongValue("appconfig", "t_long", 1L << 40, false);
		ConfMgr.setBoolValue("appconfig", "t_bool", true, false);
		// The value holds a quote, a backslash followed by n, and a real line break, so reading it
		// back exactly shows that the file keeps line breaks apart from a literal backslash-n.
		ConfMgr.setStringValue("appconfig", "t_str", "{\"a\":\"x=1\\\\n\"}\n第二行", false);

		// 另读一份文件，就是下次启动时读到的
		BaseConfig file = new BaseConfig(new File(App.getInstance().getFilesDir(), "konking_conf.ini").getPath());
		assertTrue(file.load());
		assertEquals("42", file.getValue("appconfig", "t_int"));
		assertEquals(String.valueOf(1L << 40), file.getValue("appconfig", "t_long"));
		// Section and key are given in different case from how they were written and still match,
		// so lookups in the file ignore case.
		assertEquals("true", file.getValue("AppConfig", "T_BOOL"));
		assertEquals("{\"a\":\"x=1\\\\n\"}\n第二行", file.getValue("appconfig", "t_str"));

		assertEquals(42, ConfMgr.getIntValue("appconfig", "t_int", 0));
		assertEquals(1L << 40, ConfMgr.getLongValue("appconfig", "t_long", 0));
		assertTrue(ConfMgr.getBoolValue("appconfig", "t_bool", false));
		// The key exists only under appconfig, so another section gives the default: keys are
		// scoped by section.
		assertEquals("def", ConfMgr.getStringValue("InitConfMod", "t_str", "def"));
	}

	@Test
	public void settingWithNotifyTellsConfObservers() {
		final List<String> changed = new ArrayList<String>();
		IConfigMgrObserver ob = new IConfigMgrObserver() {
			@Override
			public void IConfigMgrObserver_UpdateFinish(boolean succ) {
			}

			@Override
			public void IConfigMgrObserver_ItemChanged(String section, String key) {
				// The value is read inside the callback, so the test also shows that the new value
				// is already stored when observers run.
				changed.add(section + "/" + key + "=" + ConfMgr.getBoolValue(section, key, true));
			}
		};
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONF, ob);
		try {
			ConfMgr.setBoolValue("appconfig", "danmushow1", false, false);
			// The last argument false stores the value without notifying anyone.
			assertTrue(changed.isEmpty());
			ConfMgr.setBoolValue("appconfig", "danmushow1", false, true);
			assertEquals("[appconfig/danmushow1=false]", changed.toString());
			assertFalse(ConfMgr.getBoolValue("appconfig", "danmushow1", true));
		} finally {
			// The observer is detached in finally, so it cannot receive notices from other tests
			// through the shared MessageManager.
			MessageManager.getInstance().detachMessage(MessageID.OBSERVER_CONF, ob);
		}
	}
}
