/*
 * Stand-in for Bukkit's event priorities (org.bukkit.event.EventPriority), in the order handlers
 * are called.
 */
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
