/*
 * Stand-in for a Bukkit location (org.bukkit.Location): the world a sound is played in.
 */
package org.bukkit;

public class Location {
    private final World world;

    public Location(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
