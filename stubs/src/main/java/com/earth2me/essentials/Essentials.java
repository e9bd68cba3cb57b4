/*
 * Stand-in for the Essentials plug-in (com.earth2me.essentials.Essentials): one User for each
 * player, kept while the server runs.
 */
package com.earth2me.essentials;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
    private final Map<String, User> users = new HashMap<String, User>();

    /** The user of the online player that Bukkit finds by this name, or null. */
    public User getUser(String name) {
        Player player = Bukkit.getPlayer(name);
        return player == null ? null : getUser(player);
    }

    public User getUser(Player player) {
        User user = users.computeIfAbsent(player.getName().toLowerCase(), name -> new User());
        user.setPlayer(player);
        return user;
    }
}
