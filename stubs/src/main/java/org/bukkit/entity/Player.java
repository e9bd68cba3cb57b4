/*
 * Stand-in for a Bukkit player (org.bukkit.entity.Player). What it is sent, and each sound it
 * hears, is printed on the server's console with its name.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private World world;

    public Player(Server server, String name, World world) {
        this.server = server;
        this.name = name;
        this.world = world;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        // Printed on the console after the bracketed name, not sent to a client as in Bukkit.
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(name, permission);
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public Location getLocation() {
        return new Location(world);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Volume, pitch and position are ignored.
        server.print("[" + name + "] hears " + sound + " in " + location.getWorld().getName());
    }
}
