/*
 * Stand-in for Bukkit's scheduler (org.bukkit.scheduler.BukkitScheduler): repeating tasks run on the
 * server's ticks, 20 a second, and asynchronous tasks on a thread of their own.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    private int lastId;
    private long now;

    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        tasks.put(++lastId, new Task(task, now + delay, period));
        return lastId;
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task, plugin.getName() + " async task");
        thread.setDaemon(true);
        thread.start();
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    public void cancelAllTasks() {
        tasks.clear();
    }

    /** One server tick: runs each task that is due; one that throws is logged. */
    public void tick() {
        now++;
        for (Task task : new ArrayList<Task>(tasks.values())) {
            if (task.next <= now) {
                task.next = now + task.period;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    Bukkit.getLogger().log(Level.SEVERE, "A scheduled task threw " + e, e);
                }
            }
        }
    }

    /** A repeating task: what it runs, the tick it runs next and its period. */
    private static final class Task {
        private final Runnable runnable;
        private long next;
        private final long period;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }
}
