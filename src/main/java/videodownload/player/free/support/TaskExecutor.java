/*
 * Shares one cached thread pool across the process through a lazily loaded holder singleton. Each
 * task runs on an idle thread or a new one, with no limit on the thread count.
 */
package videodownload.player.free.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步任务统一在这里执行。
 */
public class TaskExecutor {

	private ExecutorService executor = Executors.newCachedThreadPool();

	private static class Holder {
		private static final TaskExecutor INSTANCE = new TaskExecutor();
	}

	public static TaskExecutor getInstance() {
		return Holder.INSTANCE;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
