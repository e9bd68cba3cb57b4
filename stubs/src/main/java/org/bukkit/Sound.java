/*
 * Stand-in for Bukkit's sounds (org.bukkit.Sound): the sounds that the parts and their shipped
 * configuration files name.
 */
package org.bukkit;

public enum Sound {
    ARROW_HIT, CAT_PURR, ENDERDRAGON_DEATH, SHOOT_ARROW
}
