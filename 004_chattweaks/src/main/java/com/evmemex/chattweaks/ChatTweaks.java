/*
 * Loads config.yml into the colour, sound and switch fields that the chat listener reads on every
 * message, and provides the helpers the listener calls back for private messages, sounds, AFK and
 * appending entries to log files. onEnable registers the listener, writes and merges the default
 * config, then runs reloadConf; the Essentials hook can only come after that, since its switch is
 * read from config. The /ChatTweaks command reloads those fields or has ChatTweaksFileSearch count
 * a log file and report its most frequent entry.
 */
package com.evmemex.chattweaks;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.I18n;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class ChatTweaks extends JavaPlugin {

    //---> Strings:
    public String prefix = (ChatColor.GOLD + "[" + ChatColor.DARK_GRAY + "ChatTweaks" + ChatColor.GOLD + "]" + ChatColor.GOLD);
    /**
     * Plain counterpart of prefix, placed at the start of server log lines.
     */
    public String rawprefix = "[ChatTweaks]";
    protected ChatColor atColor = ChatColor.YELLOW; //@ Color
    protected ChatColor hashColor = ChatColor.GREEN; //# Color
    protected ChatColor commandColor = ChatColor.DARK_PURPLE; // / Command Color
    protected Sound atSound = Sound.ARROW_HIT; // Sound played with @ sign
    protected Sound pmSound = Sound.SHOOT_ARROW; // Sound played when PM'd
    //---> Booleans:
    protected boolean EnableAt = true; // Enable @ and @ settings
    protected boolean EnableHash = true; // Enable # and #... settings
    protected boolean EnableCommand = true; // Enable highlighting commands
    protected boolean EnableAtSounds = true; // Enable sounds with @...
    protected boolean EnableAtFile = true; // Enable @... file
    protected boolean EnableHashFile = true; // Enable #Tag file
    /**
     * When true, a chat line starting with msgPrefix is routed as a private message; reloadConf
     * turns it off if no prefix is configured.
     */
    protected boolean AtMessages = false; // Use @ as message in game...
    protected boolean EnableAMSounds = true; // Enable sounds with @ used as msgs
    protected boolean ShowPrefix = false; // Show prefix eg. #/@
    protected boolean AtUsernames = false; // @: as @<Username>
    protected boolean essInt = false; // Hook into Essentials
    protected boolean afkInt = false; // AFK integration via #afk
    //---> Ints:
    private int showtop = 5; // Amount of trended, shown using top...
    /**
     * One counter shared by both top subcommands; each find call clears it, so it only holds the
     * file read last.
     */
    private ChatTweaksFileSearch fs = new ChatTweaksFileSearch();
    // From Configfile:
    protected String msgPrefix; // Prefix to use @ as PM
    //---> EssInt
    private Essentials es = null;

    @Override
    public void onEnable() {
        // The listener keeps this instance and reads its fields at each chat event, so later
        // reloads take effect without registering it again.
        Bukkit.getPluginManager().registerEvents(new ChatTweaksListeners(this), this);
        // Writes the bundled config.yml only when none exists; copyDefaults plus saveConfig then
        // add keys missing from an existing file and keep the values already set.
        saveDefaultConfig();
        getConfig().options().copyDefaults(true);
        getConfig().options().copyHeader(true);
        saveConfig();
        // Must come before the check below, because essInt only holds the configured value once
        // reloadConf has run.
        reloadConf();
        if (essInt) {
            setupPluginToHookInto();
        }
    }

    /**
     * Sets the named player away through Essentials and broadcasts Essentials' userIsAway text. A
     * player who is already away, or who is not online, gets no change and no broadcast. With no
     * hook, es is null and only a severe log line results.
     */
    public void afkEr(String pname) {
        if (es != null) {
            Player p = Bukkit.getPlayer(pname);
            if (p != null) {
                if (!es.getUser(pname).isAfk()) {
                    es.getUser(pname).toggleAfk();
                } else {
                    return;
                }
                Bukkit.broadcastMessage(I18n.__("userIsAway", p.getDisplayName()));
            }
        } else {
            Bukkit.getLogger().log(Level.SEVERE, rawprefix + "It appears you are trying to integrate Essentials, while not having it installed!");
        }
    }

    /**
     * Finds Essentials by plugin name and keeps it in es. A second call after success returns
     * early, and a missing plugin leaves es null, which afkEr later reports.
     */
    public void setupPluginToHookInto() {
        Plugin plugin = getServer().getPluginManager().getPlugin("Essentials");
        if (this.es != null) {
            return;
        }
        if (plugin == null) {
            return;
        }
        this.es = ((Essentials) plugin);
        Bukkit.getLogger().log(Level.INFO, rawprefix + " Successfully hooked into Essentials.");
    }

    public void privateMsg(String msg, String name, Player sender) {
        Player target = Bukkit.getPlayerExact(name);
        if (target != null) {
            if (EnableAMSounds) {
                sendSound(target.getName(), "PM");
            }
            msg = msg.replace("@" + name, "You");
            target.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "PM|" + sender.getName() + ChatColor.DARK_GRAY + "]:" + ChatColor.GOLD + msg);
        }
    }

    /**
     * Appends one entry per call and writes the line break before the text, so a new file starts
     * with an empty line that ChatTweaksFileSearch.find skips. Any I/O failure is logged and goes
     * no further, so the chat message still goes through.
     */
    public void logToFile(File file, String text) {
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
            writer.newLine();
            writer.write(text);
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            Bukkit.getLogger().log(Level.SEVERE, rawprefix + "Unable to log a hashtag/at! Error: " + ex);
        }
    }

    /**
     * Every step sits in one try and runs in order, so a bad entry stops the rest. For example, an
     * unknown sound name makes Sound.valueOf throw after the switches and msgPrefix are updated,
     * and the colours stay as they were. A missing string key gives null, which fails the same way
     * at equals or valueOf.
     */
    public void reloadConf() {
        try {
            //Config Cache:
            String atColorName = getConfig().getString("AtSign Color");
            String hashColorName = getConfig().getString("Hashtag Color");
            String commandColorName = getConfig().getString("Command Color");
            String atSoundName = getConfig().getString("AtSign Sound");
            String privateMessagePrefix = getConfig().getString("PrivateMessage Chat Prefix");
            boolean atSigns = getConfig().getBoolean("Enable AtSigns");
            boolean hashTags = getConfig().getBoolean("Enable HashTags");
            boolean hashCountFile = getConfig().getBoolean("Enable Hashtag count file");
            boolean atCountFile = getConfig().getBoolean("Enable AtSigns count file");
            boolean atSoundsOn = getConfig().getBoolean("Enable AtSign Sounds");
            boolean atAsMessages = getConfig().getBoolean("Use AtSign as messages");
            boolean showPrefixOpt = getConfig().getBoolean("ShowPrefix");
            boolean commandOn = getConfig().getBoolean("Enable Command");
            boolean onlyUsernames = getConfig().getBoolean("Only usernames Ats");
            boolean hookEssentials = getConfig().getBoolean("Hook HashTags with Essentials");
            boolean afkIntegration = getConfig().getBoolean("AFK Integration");
            //---> Int Cache:
            int topCount = getConfig().getInt("Top trends");
            //String Cache:
            String pmSoundName = getConfig().getString("At Message Sound");
            //---> Bool:
            EnableAt = atSigns;
            EnableCommand = commandOn;
            EnableHash = hashTags;
            EnableAtSounds = atSoundsOn;
            EnableHashFile = hashCountFile;
            EnableAtFile = atCountFile;
            AtMessages = atAsMessages;
            ShowPrefix = showPrefixOpt;
            AtUsernames = onlyUsernames;
            essInt = hookEssentials;
            afkInt = afkIntegration;
            //--->Ints:
            showtop = topCount;
            // With no usable prefix, msgPrefix falls back to "~" so the listener's startsWith
            // check still has a value; private messaging is switched off only if it was enabled.
            if (privateMessagePrefix == null || privateMessagePrefix.equals("NONE")) {
                if (AtMessages) {
                    Bukkit.getLogger().log(Level.SEVERE, rawprefix + " Empty config item -> msgPrefix is null or set to NONE. Disabling Private Messages");
                    AtMessages = false;
                    EnableAMSounds = false;
                }
                msgPrefix = "~";
            } else {
                msgPrefix = privateMessagePrefix;
            }
            //---> Sounds:
            if (!atSoundName.equals("NONE")) {
                // The name must equal a Sound constant exactly, such as ARROW_HIT. Setting
                // EnableAtSounds here replaces the value read from Enable AtSign Sounds, so the
                // sound name alone decides.
                atSound = Sound.valueOf(atSoundName);
                EnableAtSounds = true;
            } else {
                EnableAtSounds = false;
            }
            // NONE is the only value that silences PM sounds; any other text must name a Sound
            // constant.
            if (pmSoundName.equals("NONE")) {
                EnableAMSounds = false;
            } else {
                EnableAMSounds = true;
                pmSound = Sound.valueOf(pmSoundName);
            }
            //--->Colors
            atColor = ChatColor.valueOf(atColorName);
            // Names must be ChatColor constants such as YELLOW; the at colour above is parsed
            // first, so a bad value there leaves all three unchanged.
            hashColor = ChatColor.valueOf(hashColorName);
            commandColor = ChatColor.valueOf(commandColorName);
        } catch (Exception e) {
            Bukkit.getServer().getLogger().log(Level.SEVERE, rawprefix + " There was an error reloading the config! Make sure all items are correct, and reload again. Error: " + e);
        }
    }

    @Override
    public void onDisable() {
        // logToFile writes each entry to disk as it happens, so nothing is stored here; this only
        // logs.
        Bukkit.getLogger().info(rawprefix + " Successfully stored all hashtags and at signs.");
    }

    public void sendSound(String pname, String cause) {
        if (cause.equals("PM")) {
            String name = pname.replaceFirst("@", "");
            Player player = Bukkit.getPlayer(name);
            if (player != null) {
                player.playSound(player.getLocation(), pmSound, 1, 0);
            }
        } else {
            String name = pname.replaceFirst("@", "");
            Player player = Bukkit.getPlayer(name);
            if (player != null) {
                player.playSound(player.getLocation(), atSound, 1, 0);
            }
        }
    }

    /**
     * Covers the bare command, which shows help lines filtered by permission, plus reload, and top
     * with HashTags or AtSigns; returning true means Bukkit never prints the usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        if (commandLabel.equalsIgnoreCase("ChatTweaks")) {
            if (args.length == 0) {
                sender.sendMessage(ChatColor.DARK_GRAY + "<>----------<" + ChatColor.GOLD + "ChatTweaks" + ChatColor.DARK_GRAY + ">----------<>");
                sender.sendMessage(ChatColor.DARK_GRAY + "Developed by" + ChatColor.GOLD + " @SampleDev");
                if (sender.hasPermission("ChatTweaks.reload")) {
                    sender.sendMessage(ChatColor.DARK_GRAY + "/ChatTweaks Reload " + ChatColor.GOLD + "-- Reload your config file");
                }
                if (sender.hasPermission("ChatTweaks.Top")) {
                    sender.sendMessage(ChatColor.DARK_GRAY + "/ChatTweaks Top [HashTags|AtSigns]" + ChatColor.GOLD + "-- Get the most trended items!");
                }
            } else if (args.length == 1) {
                if (args[0].equalsIgnoreCase("reload")) {
                    if (sender.hasPermission("ChatTweaks.reload")) {
                        // Re-reads config.yml from disk and saves it, then refreshes the cached
                        // fields; until reloadConf runs, the listener keeps the old values.
                        reloadConfig();
                        saveConfig();
                        reloadConf();
                        sender.sendMessage(prefix + " You've successfully reloaded the config file!");
                    } else {
                        sender.sendMessage(prefix + " You don't have permission to do this!");
                    }
                }
            } else if (args.length == 2) {
                if (args[0].equalsIgnoreCase("top")) {
                    if (args[1].equalsIgnoreCase("HashTags")) {
                        File file = new File(getDataFolder(), "HashTagSignLogs.txt");
                        // find runs before the existence check. For a missing file it logs an
                        // error and leaves the counter empty, and the check below then reports the
                        // file as missing.
                        fs.find(file);
                        if (file.exists()) {
                            sender.sendMessage(ChatColor.DARK_GRAY + "<>----------<" + ChatColor.GOLD + "ChatTweaks Top Trends" + ChatColor.DARK_GRAY + ">----------<>");
                            if (fs.getSet() != null) {
                                // Names the single entry with the highest count; counts {fun=3,
                                // mc=1} print fun, entered 3 times.
                                String top = fs.getTop(showtop);
                                sender.sendMessage(ChatColor.DARK_GRAY + "Most treneded hashtag: " + ChatColor.GOLD + top + ChatColor.DARK_GRAY + " enterd " + ChatColor.GOLD + fs.getSetInt(top) + ChatColor.DARK_GRAY + " times.");
                            } else {
                                sender.sendMessage(prefix + "ERROR IN FILE!");
                            }
                        } else {
                            sender.sendMessage(prefix + "Error retrieving HashTag file! File is either disabled or non-existant. Contact your server Administrators!");
                        }
                    }
                    else if (args[1].equalsIgnoreCase("AtSigns")) {
                        // Same flow as HashTags, using the at-sign log the listener writes.
                        File file = new File(getDataFolder(), "AtSignLogs.txt");
                        fs.find(file);
                        if (file.exists()) {
                            sender.sendMessage(ChatColor.DARK_GRAY + "<>----------<" + ChatColor.GOLD + "ChatTweaks Top AtSigns" + ChatColor.DARK_GRAY + ">----------<>");
                            if (fs.getSet() != null) {
                                String top = fs.getTop(showtop);
                                sender.sendMessage(ChatColor.DARK_GRAY + "Most called person: " + ChatColor.GOLD + top + ChatColor.DARK_GRAY + " enterd " + ChatColor.GOLD + fs.getSetInt(top) + ChatColor.DARK_GRAY + " times.");
                            } else {
                                sender.sendMessage(prefix + "ERROR IN FILE!");
                            }
                        } else {
                            sender.sendMessage(prefix + "Error retrieving AtSign file! File is either disabled or non-existant. Contact your server Administrators!");
                        }
                    }
                    else {
                        // An unknown top category falls back to the help listing.
                        sender.sendMessage(ChatColor.DARK_GRAY + "<>----------<" + ChatColor.GOLD + "ChatTweaks" + ChatColor.DARK_GRAY + ">----------<>");
                        sender.sendMessage(ChatColor.DARK_GRAY + "Developed by" + ChatColor.GOLD + " @SampleDev");
                        if (sender.hasPermission("ChatTweaks.reload")) {
                            sender.sendMessage(ChatColor.DARK_GRAY + "/ChatTweaks Reload " + ChatColor.GOLD + "-- Reload your config file");
                        }
                        if (sender.hasPermission("ChatTweaks.Top")) {
                            sender.sendMessage(ChatColor.DARK_GRAY + "/ChatTweaks Top [HashTags|AtSigns]" + ChatColor.GOLD + "-- Get the most trended items!");
                        }
                    }
                }
            }
        }
        return true;
    }
}
