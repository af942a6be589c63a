/*
 * Tests how MessageManager hands work to the main thread and reaches observers. syncRun runs
 * inline on the main thread; called from a worker, it returns only after the main looper has run
 * the task. asyncRun and asyncNotify post to the main looper and run only when it is idled. Every
 * observer attached under a MessageID gets each notify through a Caller, and an observer that has
 * been detached gets none.
 */
package com.zenbedor.core.messagemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

	static class Recorder implements IConfigMgrObserver {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void IConfigMgrObserver_UpdateFinish(boolean succ) {
		}

		@Override
		public void IConfigMgrObserver_ItemChanged(String section, String key) {
			calls.add(section + "/" + key);
		}
	}

	/**
	 * Builds a Caller that reports key under the section "sec" to the observer in the Caller's ob
	 * field.
	 */
	private static MessageManager.Caller<IConfigMgrObserver> changed(final String key) {
		return new MessageManager.Caller<IConfigMgrObserver>() {
			@Override
			public void call() {
				ob.IConfigMgrObserver_ItemChanged("sec", key);
			}
		};
	}

	@Test
	public void syncRunIsInlineOnMainThreadAndAsyncRunIsLater() {
		final List<String> order = new ArrayList<String>();
		MessageManager mm = MessageManager.getInstance();
		mm.asyncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				order.add("async");
			}
		});
		mm.syncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				order.add("sync");
			}
		});
		order.add("after");
		// The sync runner has already run while the async one is still waiting in the main queue.
		assertEquals("[sync, after]", order.toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[sync, after, async]", order.toString());
	}

	@Test
	public void syncRunFromWorkerRunsOnMainThreadBeforeReturning() throws Exception {
		final Thread main = Thread.currentThread();
		final Thread[] ranOn = new Thread[1];
		final boolean[] doneBeforeReturn = new boolean[1];
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				MessageManager.getInstance().syncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						ranOn[0] = Thread.currentThread();
					}
				});
				doneBeforeReturn[0] = ranOn[0] != null;
			}
		});
		worker.start();
		// This test thread is the main looper's thread, and syncRun holds the worker until the
		// main thread runs the task, so the test keeps idling the looper between short joins; a
		// plain join would never return.
		long end = System.currentTimeMillis() + 5000;
		while (worker.isAlive() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			worker.join(10);
		}
		assertFalse(worker.isAlive());
		assertSame(main, ranOn[0]);
		// The flag was set right after syncRun returned, so the runner had already finished by
		// then.
		assertTrue(doneBeforeReturn[0]);
	}

	@Test
	public void notifyReachesAttachedObserversOnly() {
		MessageManager mm = MessageManager.getInstance();
		Recorder a = new Recorder();
		Recorder b = new Recorder();
		mm.attachMessage(MessageID.OBSERVER_CONF, a);
		mm.attachMessage(MessageID.OBSERVER_CONF, b);
		try {
			mm.syncNotify(MessageID.OBSERVER_CONF, changed("k1"));
			assertEquals("[sec/k1]", a.calls.toString());
			assertEquals("[sec/k1]", b.calls.toString());

			mm.detachMessage(MessageID.OBSERVER_CONF, b);
			mm.asyncNotify(MessageID.OBSERVER_CONF, changed("k2"));
			// asyncNotify only posts, so nothing arrives until the looper is idled.
			assertEquals("[sec/k1]", a.calls.toString());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("[sec/k1, sec/k2]", a.calls.toString());
			assertEquals("[sec/k1]", b.calls.toString());
		} finally {
			// MessageManager is a single shared instance, so an observer left attached would
			// receive later tests' notices.
			mm.detachMessage(MessageID.OBSERVER_CONF, a);
		}
	}
}
