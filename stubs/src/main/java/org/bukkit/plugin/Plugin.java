/*
 * Stand-in for a Bukkit plug-in (org.bukkit.plugin.Plugin), as the plugin manager knows it.
 */
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
