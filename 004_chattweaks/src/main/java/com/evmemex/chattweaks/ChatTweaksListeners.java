/*
 * Rewrites each chat message as it is sent: words starting with #, @ or / get the configured
 * colours when enabled, and # and @ words are logged to files. Mentions can also play a sound for
 * the named player, and #afk can mark the sender away. A message starting with msgPrefix first
 * takes the private-message path, is cancelled from public chat, and is still highlighted.
 * Settings are read from the ChatTweaks instance at each event, and permissions can exempt players
 * who are not operators.
 */
package com.evmemex.chattweaks;

import java.io.File;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatTweaksListeners implements Listener {

    /**
     * Read for settings and called back for private messages, sounds, AFK and logging.
     */
    private ChatTweaks plugin;

    public ChatTweaksListeners(ChatTweaks plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerChatEvent(AsyncPlayerChatEvent e) {
        String msg = e.getMessage();
        StringBuffer sb = new StringBuffer();
        // Group 0 includes any leading whitespace, e.g. " #Fun"; group 1 is the word without its
        // symbols, "Fun". This is why the checks below also test " /", or trim group 0.
        Pattern wordPattern = Pattern.compile("(?:\\s|\\A)[@#/]+([A-Za-z0-9-_]+)");
        Pattern atPattern = Pattern.compile("(?:\\s|\\A)[@]+([A-Za-z0-9-_]+)");

        // Only lines starting with msgPrefix ("~" when none is configured) take this path; with
        // at-sign messages off they go on as normal chat.
        if (msg.startsWith(plugin.msgPrefix)) {
            if (plugin.EnableAt && plugin.AtMessages) {
                Matcher privateMatcher = atPattern.matcher(msg);
                // A non-op with NoMsgs is warned, and because the event stays uncancelled the line
                // still goes to public chat.
                if (e.getPlayer().hasPermission("ChatTweaks.NoMsgs") && !e.getPlayer().isOp()) {
                    e.getPlayer().sendMessage(plugin.prefix + ChatColor.GOLD + "You can't make private messages using At Signs!");
                } else {
                    e.setCancelled(true);
                    // The first @name found is used for the echo to the sender, the console log
                    // and the copy sent to each op or holder of RecievePMs.
                    if (privateMatcher.find()) {
                        e.getPlayer().sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "PM|" + e.getPlayer().getName() + ChatColor.DARK_GRAY + "]:" + ChatColor.GOLD + e.getMessage());
                        Bukkit.getLogger().log(Level.INFO, plugin.rawprefix + " Player Private Chat: " + e.getPlayer().getName() + "->" + privateMatcher.group(1) + ":" + e.getMessage());
                        for (Player online : Bukkit.getOnlinePlayers()) {
                            if (online.isOp() || online.hasPermission("ChatTweaks.RecievePMs")) {
                                online.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "PM|" + e.getPlayer().getName() + ChatColor.DARK_GRAY + "]:" + ChatColor.GOLD + e.getMessage());
                            }
                        }
                    }
                    // Start over so the first mentioned player is delivered to as well
                    privateMatcher.reset();
                    // Every @name of 3 to 15 characters gets its own copy; shorter or longer names
                    // are skipped.
                    while (privateMatcher.find()) {
                        if (privateMatcher.group(1).length() >= 3 && privateMatcher.group(1).length() <= 15) {
                            plugin.privateMsg(e.getMessage(), privateMatcher.group(1), e.getPlayer());
                        }
                    }
                }
            }
        }
        // Messages with none of the three symbols are left exactly as sent.
        if (msg.contains("#") || msg.contains("@") || msg.contains("/")) {
            Matcher matcher = wordPattern.matcher(msg);
            String word;
            // appendReplacement copies the text from the end of the last replacement up to this
            // match. A match that no branch replaces, because the feature is off or the player is
            // exempt, is carried over unchanged by the next append or by appendTail. The first
            // symbol of a match selects at most one of the three branches below, so no match is
            // appended twice.
            while (matcher.find()) {
                // With ShowPrefix on, the whole match is kept, symbols and leading space included,
                // e.g. " #Fun".
                if (plugin.ShowPrefix) {
                    word = matcher.group(0);
                } else {
                    // Commands keep their "/". Other words drop their symbol but keep the space
                    // before it, and the checks below read the symbol from group 0.
                    if (matcher.group(0).trim().startsWith("/")) {
                        word = matcher.group(0);
                    } else {
                        // " ##Fun" becomes " Fun": the whole first run of symbols is removed.
                        word = matcher.group(0).replaceFirst("[@#/]+", "");
                    }
                }
                if (word.startsWith("/") || word.startsWith(" /")) {
                    if (e.getPlayer().isOp() || !e.getPlayer().hasPermission("ChatTweaks.NoCommand")) {
                        if (plugin.EnableCommand) {
                            matcher.appendReplacement(sb, plugin.commandColor + word + ChatColor.RESET);
                        }
                    }
                }
                if (matcher.group(0).trim().startsWith("#")) {
                    if (e.getPlayer().isOp() || !e.getPlayer().hasPermission("ChatTweaks.NoHashTags")) {
                        if (plugin.EnableHash) {
                            matcher.appendReplacement(sb, plugin.hashColor + word + ChatColor.RESET);
                            //--->AFK:
                            try {
                                // Compared with the symbol; a tag in mid-message has its leading space
                                // trimmed first.
                                if (matcher.group(0).trim().equalsIgnoreCase("#afk")) {
                                    if (plugin.afkInt && plugin.essInt) {
                                        plugin.afkEr(e.getPlayer().getName());
                                    }
                                }
                            } catch (Exception exe) {
                                Bukkit.getLogger().log(Level.SEVERE, plugin.getName() + "Error trying to AFK! Error: " + exe);
                            }
                            // The tag is logged as typed, without symbols; find lowercases when
                            // counting, so #Fun and #fun count together.
                            if (plugin.EnableHashFile) {
                                File htl = new File(plugin.getDataFolder(), "HashTagSignLogs.txt");
                                // A missing log file is created first; if creating it fails, the
                                // error is logged and this tag is not recorded.
                                if (htl.exists()) {
                                    plugin.logToFile(htl, matcher.group(1));
                                } else {
                                    try {
                                        htl.createNewFile();
                                        plugin.logToFile(htl, matcher.group(1));
                                    } catch (Exception ex) {
                                        Bukkit.getLogger().log(Level.SEVERE, plugin.getName() + "Unable to create a hashtag file! Error: " + ex);
                                    }
                                }
                            }
                        }
                    }
                }
                if (matcher.group(0).trim().startsWith("@")) {
                    if (e.getPlayer().isOp() || !e.getPlayer().hasPermission("ChatTweaks.NoAts")) {
                        if (plugin.EnableAt) {
                            // Bukkit.getPlayer can resolve a partial name, so @ste may print as
                            // Steve. A name matching no online player leaves word empty, and the
                            // mention disappears from the message.
                            if (plugin.AtUsernames) {
                                Player target = Bukkit.getPlayer(matcher.group(1)); // @Name
                                if (target != null) {
                                    if (plugin.ShowPrefix) {
                                        word = "@" + target.getName();
                                    } else {
                                        word = target.getName();
                                    }
                                } else {
                                    word = "";
                                }
                            }
                            // A rebuilt name keeps the space before it, ahead of the colour.
                            matcher.appendReplacement(sb, (!word.isEmpty() && !word.startsWith(" ") && matcher.group(0).startsWith(" ") ? " " : "") + plugin.atColor + word + ChatColor.RESET);
                            // The sound and the log both use the name as typed in the message, not
                            // the resolved player name.
                            if (plugin.EnableAtSounds) {
                                plugin.sendSound(matcher.group(1), "CHAT");
                            }
                            if (plugin.EnableAtFile) {
                                File al = new File(plugin.getDataFolder(), "AtSignLogs.txt");
                                if (al.exists()) {
                                    plugin.logToFile(al, matcher.group(1));
                                } else {
                                    try {
                                        al.createNewFile();
                                        plugin.logToFile(al, matcher.group(1));
                                    } catch (Exception ex) {
                                        Bukkit.getLogger().log(Level.SEVERE, plugin.getName() + "Unable to create a at file! Error: " + ex);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Copies the text after the last match; without this the end of the message would be
            // lost.
            matcher.appendTail(sb);
            e.setMessage(sb.toString());
        }
    }

}
