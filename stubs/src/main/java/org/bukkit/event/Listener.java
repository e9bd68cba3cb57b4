/*
 * Stand-in for Bukkit's listener mark (org.bukkit.event.Listener): a class whose @EventHandler
 * methods the plugin manager calls.
 */
package org.bukkit.event;

public interface Listener {
}
