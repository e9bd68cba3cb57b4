package com.evmemex.chattweaks.updater;

import com.evmemex.chattweaks.ChatTweaks;

/**
 * The updater thread. Once created it reads the files feed off the main thread and records whether
 * a newer version is out, which the join listener tells ops. scheduleMessages(interval) runs the automatic
 * messages every interval minutes.
 */
public class Thread {

	private final ChatTweaks plugin;
	private int task = -1;

	public Thread(final ChatTweaks plugin) {
		this.plugin = plugin;
		plugin.getServer().getScheduler().runTaskAsynchronously(plugin, new Runnable() {
			public void run() {
				String version = plugin.getVersion(plugin.currentversion);
				// toInteger keeps the digits, so "v2.2" is newer than "v2.1".
				plugin.hasUpdate = plugin.toInteger(version) > plugin.toInteger(plugin.currentversion);
				plugin.newversion = version;
			}
		});
	}

	/**
	 * Makes the server call plugin.Run() every interval minutes (20 ticks a second), in place of
	 * any earlier schedule.
	 */
	public void scheduleMessages(int interval) {
		if (task != -1) {
			plugin.getServer().getScheduler().cancelTask(task);
		}
		long period = interval * 60L * 20L;
		task = plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {
			public void run() {
				plugin.Run();
			}
		}, period, period);
	}
}
