// Stand-in for the Bukkit server API, not the real library: only what the plug-in calls.
package org.bukkit.scheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/** Sync tasks run on the server's main thread, async ones on threads of their own. */
public class BukkitScheduler {
	private final ScheduledExecutorService mainThread;
	private final ExecutorService async = Executors.newCachedThreadPool();
	private final long tickMillis;
	private final Map<Integer, Future<?>> tasks = new HashMap<Integer, Future<?>>();
	private int nextId = 1;

	public BukkitScheduler(ScheduledExecutorService mainThread, long tickMillis) {
		this.mainThread = mainThread;
		this.tickMillis = tickMillis;
	}

	/** Runs the task after delay ticks, then every period ticks; returns its id. */
	public synchronized int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		// A task that throws never runs again here; Bukkit logs the error and keeps it scheduled.
		tasks.put(nextId, mainThread.scheduleAtFixedRate(task, delay * tickMillis, period * tickMillis, TimeUnit.MILLISECONDS));
		return nextId++;
	}

	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		async.execute(task);
	}

	public synchronized void cancelTask(int taskId) {
		Future<?> task = tasks.remove(taskId);
		if (task != null)
			task.cancel(false);
	}

	public synchronized boolean isQueued(int taskId) {
		return tasks.containsKey(taskId);
	}

	public void shutdown() {
		async.shutdownNow();
	}
}
