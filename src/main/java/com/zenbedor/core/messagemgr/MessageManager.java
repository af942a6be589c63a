/*
 * Runs work on the Android main thread and delivers observer callbacks there. syncRun and asyncRun
 * post Runners through one lazily made main-looper Handler. syncNotify and asyncNotify wrap
 * notifyObservers in those calls, so every callback runs on the main thread whichever thread sends
 * the notification. The per-MessageID observer lists are shared state guarded by synchronizing on
 * m_observers, so attach and detach work from any thread. Once silence has been called, no later
 * notification reaches anyone.
 */
package com.zenbedor.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * 主线程消息中心：线程切换（syncRun/asyncRun）和观察者通知（attach/detach/notify）。
 * 观察者的登记与通知都在主线程进行。
 */
public final class MessageManager {

	// 在任意线程里构造，call()里写要做的事；交给KwThreadPool时run()就是call()
	public static abstract class Runner implements Runnable {
		public Runner() {
		}

		public abstract void call();

		@Override
		public void run() {
			call();
		}
	}

	// 通知时对每个登记的观察者先设置ob，再调用call()
	public static abstract class Caller<T extends IObserverBase> {
		/**
		 * One Caller instance is reused for every observer in a notify, so ob is meaningful only
		 * inside call(). After the notify it still points to the last observer called.
		 */
		public T ob;

		public abstract void call();
	}

	private static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	/**
	 * One list per message ID, created on the first attach for that ID; a list emptied by detach
	 * stays in the map.
	 */
	private final EnumMap<MessageID, List<IObserverBase>> m_observers = new EnumMap<MessageID, List<IObserverBase>>(MessageID.class);
	private Handler m_handler;
	/**
	 * Volatile because silence can be called from any thread while notifyObservers reads the flag
	 * on the main thread.
	 */
	private volatile boolean m_silence = false;

	private MessageManager() {
	}

	private synchronized Handler getHandler() {
		// Created lazily under the method's lock, so callers racing on first use share one
		// Handler.
		if (m_handler == null || m_handler.getLooper() != Looper.getMainLooper()) {
			m_handler = new Handler(Looper.getMainLooper());
		}
		return m_handler;
	}

	private static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	// 在主线程执行并等它执行完；已经在主线程就直接执行
	public void syncRun(final Runner runner) {
		// Running inline on the main thread avoids posting and then waiting for a task that this
		// same thread would have to execute, which would never finish.
		if (isMainThread()) {
			runner.call();
			return;
		}
		final Object lock = new Object();
		// The flag covers a runner that finishes before this thread reaches wait(), and makes the
		// loop wait again after a wakeup that did not come from notifyAll.
		final boolean[] done = new boolean[1];
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				try {
					runner.call();
				} finally {
					// Signalled from finally, so the waiting caller is released even when call()
					// throws.
					synchronized (lock) {
						done[0] = true;
						lock.notifyAll();
					}
				}
			}
		});
		synchronized (lock) {
			while (!done[0]) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// On interruption the flag is restored and the method returns without waiting;
					// the posted runner still runs later on the main thread.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	// 投递到主线程的消息队列，稍后执行
	public void asyncRun(Runner runner) {
		getHandler().post(runner);
	}

	public void asyncRun(int delayMs, Runner runner) {
		getHandler().postDelayed(runner, delayMs);
	}

	public void attachMessage(MessageID id, IObserverBase ob) {
		synchronized (m_observers) {
			List<IObserverBase> list = m_observers.get(id);
			if (list == null) {
				list = new ArrayList<IObserverBase>();
				m_observers.put(id, list);
			}
			// Attaching the same observer twice leaves one entry, so it is notified once per
			// notify.
			if (!list.contains(ob)) {
				list.add(ob);
			}
		}
	}

	public void detachMessage(MessageID id, IObserverBase ob) {
		synchronized (m_observers) {
			List<IObserverBase> list = m_observers.get(id);
			if (list != null) {
				// Removing an observer that was never attached, or an ID with no list, does
				// nothing.
				list.remove(ob);
			}
		}
	}

	// 在主线程里逐个通知，通知完才返回
	public <T extends IObserverBase> void syncNotify(final MessageID id, final Caller<T> caller) {
		syncRun(new Runner() {
			@Override
			public void call() {
				notifyObservers(id, caller);
			}
		});
	}

	// 投递到主线程，稍后逐个通知
	public <T extends IObserverBase> void asyncNotify(final MessageID id, final Caller<T> caller) {
		asyncRun(new Runner() {
			@Override
			public void call() {
				notifyObservers(id, caller);
			}
		});
	}

	// 退出时调用，之后不再通知任何观察者
	public void silence() {
		// The flag is set before clearing, so a notify already queued on the main thread returns
		// at once. Observers attached afterwards are stored but never called.
		m_silence = true;
		synchronized (m_observers) {
			m_observers.clear();
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends IObserverBase> void notifyObservers(MessageID id, Caller<T> caller) {
		if (m_silence) {
			return;
		}
		List<IObserverBase> copy;
		synchronized (m_observers) {
			List<IObserverBase> list = m_observers.get(id);
			if (list == null || list.isEmpty()) {
				return;
			}
			// The snapshot lets callbacks attach or detach without changing the list being
			// iterated. Observers attached during this round are not in it and wait for the next
			// notify.
			copy = new ArrayList<IObserverBase>(list);
		}
		for (IObserverBase ob : copy) {
			// The lock is taken only for the membership check and released before call(), so other
			// threads are not held up while an observer runs.
			synchronized (m_observers) {
				// 通知过程中被detach的不再通知
				List<IObserverBase> list = m_observers.get(id);
				if (list == null || !list.contains(ob)) {
					continue;
				}
			}
			// The cast is unchecked because of erasure; an observer whose type does not match T
			// fails only when call() uses ob as T.
			caller.ob = (T) ob;
			caller.call();
		}
	}
}
