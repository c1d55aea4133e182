// Stand-in for the host framework's thread pool: named threads, and a full bounded queue rejects.
package com.brinofen.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HiThreadPool extends ThreadPoolExecutor {
	private HiThreadPool(final String name, int minThreads, int maxThreads, BlockingQueue<Runnable> queue) {
		super(minThreads, maxThreads, 60L, TimeUnit.SECONDS, queue);
		final AtomicInteger count = new AtomicInteger();
		setThreadFactory(r -> new Thread(r, name + "-" + count.incrementAndGet()));
	}

	public static HiThreadPool createThreadPool(String name, int minThreads, int maxThreads, int queueSize) {
		return new HiThreadPool(name, minThreads, maxThreads, new ArrayBlockingQueue<Runnable>(queueSize));
	}

	public static HiThreadPool createThreadPool(String name, int minThreads, int maxThreads) {
		return new HiThreadPool(name, minThreads, maxThreads, new LinkedBlockingQueue<Runnable>());
	}
}
