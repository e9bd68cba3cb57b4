/*
 * Stand-in for Bukkit's kick event (org.bukkit.event.player.PlayerKickEvent): the reason a player is
 * kicked for, and the message broadcast when it leaves.
 */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerKickEvent extends PlayerEvent {
    private final String reason;
    private String leaveMessage;

    public PlayerKickEvent(Player player, String reason, String leaveMessage) {
        super(player);
        this.reason = reason;
        this.leaveMessage = leaveMessage;
    }

    public String getReason() {
        return reason;
    }

    public String getLeaveMessage() {
        return leaveMessage;
    }

    public void setLeaveMessage(String leaveMessage) {
        this.leaveMessage = leaveMessage;
    }
}
