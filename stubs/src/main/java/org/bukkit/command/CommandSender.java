/*
 * Stand-in for Bukkit's command sender (org.bukkit.command.CommandSender): a player or the console.
 */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    boolean isOp();

    String getName();
}
