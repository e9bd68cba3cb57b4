/*
 * Stand-in for Essentials' metrics (com.earth2me.essentials.metrics.Metrics): start() prints the
 * plug-in's name and each plotter's name and value instead of sending them anywhere.
 */
package com.earth2me.essentials.metrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Metrics {
    private final Plugin plugin;
    private final List<Plotter> plotters = new ArrayList<Plotter>();

    public Metrics(Plugin plugin) throws IOException {
        this.plugin = plugin;
    }

    public void addCustomData(Plotter plotter) {
        plotters.add(plotter);
    }

    /**
     * This logs each plotter once, when it is called; the Metrics class Essentials ships returns a
     * boolean and posts its data on a repeating scheduled task.
     */
    public void start() {
        for (Plotter plotter : plotters) {
            Bukkit.getLogger().info("[Metrics] " + plugin.getName() + ": " + plotter.getColumnName() + " = " + plotter.getValue());
        }
    }

    public abstract static class Plotter {
        private final String name;

        public Plotter(String name) {
            this.name = name;
        }

        public String getColumnName() {
            return name;
        }

        public abstract int getValue();
    }
}
