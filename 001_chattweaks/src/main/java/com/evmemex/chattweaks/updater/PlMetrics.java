/*
 * Sends plugin usage statistics through the Essentials Metrics class, adding a "Version" plot that
 * reports the given number, but only when metrics is true.
 */
package com.evmemex.chattweaks.updater;

import com.earth2me.essentials.metrics.Metrics;
import com.evmemex.chattweaks.ChatTweaks;

public class PlMetrics {

	private ChatTweaks plugin;

	public PlMetrics(ChatTweaks plugin) {
		this.plugin = plugin;
	}

	public void start(boolean metrics, final int version) {
		if(metrics) {
			// Any exception from setup or start is discarded, so the caller carries on without
			// metrics.
			try {
				Metrics met = new Metrics(this.plugin);
				met.addCustomData(new Metrics.Plotter("Version") {
					public int getValue() {
						return version;
					}
				});
				met.start();
			} catch (Exception e) {
			}
		}
	}
}
