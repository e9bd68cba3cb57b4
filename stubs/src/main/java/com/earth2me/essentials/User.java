/*
 * Stand-in for an Essentials user (com.earth2me.essentials.User): a player's AFK state and the one
 * its replies go to. Each change is logged, as Essentials tells the console.
 */
package com.earth2me.essentials;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class User implements CommandSender {
    private Player player;
    private boolean afk;
    private CommandSender replyTo;

    void setPlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isAfk() {
        return afk;
    }

    public void toggleAfk() {
        afk = !afk;
        Bukkit.getLogger().info("[Essentials] " + getName() + (afk ? " is now AFK." : " is no longer AFK."));
    }

    public void setReplyTo(CommandSender sender) {
        replyTo = sender;
        Bukkit.getLogger().info("[Essentials] " + getName() + " replies to " + replyTo.getName() + ".");
    }

    public String getDisplayName() {
        return player.getDisplayName();
    }

    @Override
    public void sendMessage(String message) {
        player.sendMessage(message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public boolean isOp() {
        return player.isOp();
    }

    @Override
    public String getName() {
        return player.getName();
    }
}
