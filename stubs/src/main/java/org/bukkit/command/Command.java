/*
 * Stand-in for a Bukkit command (org.bukkit.command.Command): what the server passes to a
 * plug-in's onCommand; the parts read nothing from it.
 */
package org.bukkit.command;

public class Command {
}
