/*
 * Runs background jobs on three shared daemon pools chosen by JobType. IMMEDIATELY uses an
 * unbounded cached pool, NET uses five threads and NORMAL uses two. The fixed pools queue extra
 * jobs without limit, and daemon threads do not keep the process alive.
 */
package com.zenbedor.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// 后台任务线程池，按任务类型分池
public final class KwThreadPool {

	public enum JobType {
		IMMEDIATELY, // 马上执行，不排队
		NET, // 网络请求
		NORMAL // 一般的后台工作（保存列表等）
	}

	private static final ExecutorService immediatelyPool = Executors.newCachedThreadPool(new NamedFactory("kw-immediately"));
	private static final ExecutorService netPool = Executors.newFixedThreadPool(5, new NamedFactory("kw-net"));
	private static final ExecutorService normalPool = Executors.newFixedThreadPool(2, new NamedFactory("kw-normal"));

	private KwThreadPool() {
	}

	public static void runThread(JobType type, Runnable job) {
		// A null type throws NullPointerException from the switch.
		switch (type) {
		case NET:
			netPool.execute(job);
			break;
		case NORMAL:
			normalPool.execute(job);
			break;
		default:
			immediatelyPool.execute(job);
			break;
		}
	}

	private static final class NamedFactory implements ThreadFactory {
		private final String m_name;
		private final AtomicInteger m_count = new AtomicInteger();

		NamedFactory(String name) {
			m_name = name;
		}

		@Override
		public Thread newThread(Runnable r) {
			// The counter gives thread names like "kw-net-1", "kw-net-2", which tell the pool
			// apart in stack traces.
			Thread t = new Thread(r, m_name + "-" + m_count.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	}
}
