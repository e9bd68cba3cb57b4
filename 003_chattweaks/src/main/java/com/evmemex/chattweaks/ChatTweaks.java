/*
 * Runs a Bukkit chat plugin. On enable it registers the chat listener, has ConfigCreator set up
 * the config, and copies the settings into the fields with reload, which the rest of the class and
 * the listener share. It can hook into Essentials for AFK and private messages. It also handles
 * the /ChatTweaks command: clearing chat, deleting the data folder, reloading settings, and
 * reporting the top hashtag or at-sign from the log files through ChatTweaksFileSearch.
 * User-facing and log messages go through showMsg, which picks its text by a string key.
 */
package com.evmemex.chattweaks;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.I18n;
import com.earth2me.essentials.User;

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

	/**
	 * Ends in GOLD, so text that follows it is gold; most callers add their own leading space.
	 */
	protected static String prefix = ChatColor.DARK_PURPLE + "[" + ChatColor.GOLD + "ChatTweaks" + ChatColor.DARK_PURPLE + "]" + ChatColor.GOLD;
	protected String rawprefix = "[ChatTweaks] "; // The raw prefix
	protected ChatColor atColor = ChatColor.YELLOW;
	protected ChatColor hashColor = ChatColor.GREEN;
	protected ChatColor commandColor = ChatColor.DARK_PURPLE;
	/**
	 * These sounds and colors are only defaults; reload replaces them from the config.
	 */
	protected Sound atSound = Sound.ARROW_HIT;
	protected Sound pms = Sound.CAT_PURR;
	protected Sound ChatClear = Sound.ENDERDRAGON_DEATH;
	protected boolean EnableCCSounds = true;
	protected boolean EnableLogMsgs = true;
	protected boolean EnableAt = true;
	protected boolean EnableHash = true;
	protected boolean EnableCommand = true;
	protected boolean EnableAtSounds = true;
	protected boolean EnableAtFile = true;
	protected boolean EnableHashFile = true;
	protected boolean AtMessages = true;
	protected boolean EnableAMSounds = true; // At message sounds
	protected boolean ShowPrefix = true; // HashTag Prefix
	protected boolean AtUsernames = true; // Only show usernames in AT files
	/**
	 * Set from "Hook HashTags with Essentials"; it decides whether onEnable and reload look up
	 * Essentials.
	 */
	protected boolean essInt = false; // Hook into Essentials
	protected boolean afkInt = false; // Should you be able to get AFK
	protected boolean msgInt = false; // Use Essentials for private messages
	/**
	 * One searcher is reused by both Top branches, so find must be called on the right file before
	 * getSet, getTop or getSetInt are read.
	 */
	private ChatTweaksFileSearch fs = new ChatTweaksFileSearch();
	protected String msgPrefix = "~";
	/**
	 * Stays null until setupPluginToHookInto finds the Essentials plugin; afkEr and msgEr check it
	 * before use.
	 */
	protected Essentials es = null;
	protected ConfigCreator c = new ConfigCreator(this);
	protected boolean EnableWorldChangeMsgs = true;
	
	public void onEnable() {
		// Register the event listeners
		Bukkit.getPluginManager().registerEvents(new ChatTweaksListeners(this), this);
		// The config is created before reload so that reload reads from the config that c has
		// prepared.
		c.createConfig();
		reload();
		// reload has already hooked Essentials when this setting is true, so this call finds es
		// non-null and does nothing, unless reload failed before reaching its hook step.
		if (essInt == true) {
			setupPluginToHookInto(); // Hook Essentials
		}
	}
	
	/**
	 * Only turns AFK on: a player who is already AFK is left as is. The broadcast uses Essentials'
	 * localized "userIsAway" text.
	 */
	public void afkEr(String pname) { // if you are not afk, go afk and announce it
		if (es != null) {
			Player p = Bukkit.getPlayer(pname);
			if (p != null) {
				if (!(es.getUser(pname).isAfk() == true)) {
					es.getUser(pname).toggleAfk();
					Bukkit.broadcastMessage(I18n.__("userIsAway", p.getDisplayName()));
				}
			}
		} else {
			showMsg("ERROR", null, "It appears you are trying to integrate Essentials, while not having it installed!", null);
		}
	}
	
	/**
	 * Each side sees the same "msgFormat" line with "me" on its own side. Reply targets are set
	 * both ways, so either player can answer with Essentials' reply.
	 */
	public void msgEr(String playerName, String msg, Player sender) { // Send a private message through Essentials
		if (es != null) {
			if (playerName != null) {
				User targetUser = es.getUser(playerName);
				User senderUser = es.getUser(sender);
				Player realPlayer = targetUser.getPlayer();
				senderUser.sendMessage(I18n.__("msgFormat", I18n.__("me"), realPlayer.getDisplayName(), msg));
				realPlayer.sendMessage(I18n.__("msgFormat", senderUser.getDisplayName(), I18n.__("me"), msg));
				senderUser.setReplyTo(targetUser);
				targetUser.setReplyTo(sender);
			}
		} else {
			showMsg("ERROR", null, "It appears you are trying to integrate Essentials, while not having it installed!", null);
		}
	}
	
	/**
	 * Assigns only while es is null, so repeated calls keep the first hook; reload clears es first
	 * to force a fresh lookup.
	 */
	public void setupPluginToHookInto() { // Hook into Essentials
		Plugin plugin = getServer().getPluginManager().getPlugin("Essentials");
		if ((es == null) && (plugin != null)) {
			es = (Essentials)plugin;
			Bukkit.getLogger().log(Level.INFO, rawprefix+" Successfully hooked into Essentials.");
		}
	}
	
	/**
	 * Needs an exact name match; an offline or unknown name is silently ignored.
	 */
	public void privateMsg(String msg, String name, Player sender) { // Send a private message to an online player
		Player p = Bukkit.getPlayerExact(name);
		if (p != null) {
			// Make Sound
			if (EnableAMSounds == true) {
				this.sendSound(p.getName(), "PM"); // Make a different sound
			}
			// The mention is rewritten for the reader, e.g. "hi @Steve" sent to Steve becomes "hi
			// You".
			msg = msg.replace("@"+name, "You");
			p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.GOLD + "PM|" + sender.getName() + ChatColor.DARK_PURPLE + "]:" + ChatColor.GOLD + msg);
		}
	}
	
	/** Appends a line to the given file */
	public void logToFile(File file, String content) {
		// The writer is opened in append mode and writes the newline before the text, so each
		// entry gets its own line and an empty file starts with a blank line.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
			writer.newLine();
			writer.write(content);
			writer.flush();
			writer.close();
		} catch (Exception ex) {
			// Both sender and player are null, so showMsg writes the error to the server log.
			showMsg("ERROR",null,"Unable to log a hashtag/at! Error: " + ex,null);
		}
	}
	
	/** So it can run whenever you want to, and it runs on enable **/
	public void reload() {
		// Any exception ends the whole reload early, for example a missing key making equals throw
		// or a name that valueOf cannot match. Fields set before the failure keep their new values
		// and later ones keep their old values.
		try {
			EnableAt = c.getConfig().getBoolean("Enable AtSigns");
			EnableCommand = c.getConfig().getBoolean("Enable Command");
			EnableHash = c.getConfig().getBoolean("Enable HashTags");
			EnableAtSounds = c.getConfig().getBoolean("Enable AtSign Sounds");
			EnableHashFile = c.getConfig().getBoolean("Enable Hashtag count file");
			EnableAtFile = c.getConfig().getBoolean("Enable AtSigns count file");
			AtMessages = c.getConfig().getBoolean("Use AtSign as messages");
			ShowPrefix = c.getConfig().getBoolean("ShowPrefix");
			AtUsernames = c.getConfig().getBoolean("Only usernames Ats");
			essInt = c.getConfig().getBoolean("Hook HashTags with Essentials");
			afkInt = c.getConfig().getBoolean("AFK Integration");
			msgInt = c.getConfig().getBoolean("MSG Integration");
			msgPrefix = c.getConfig().getString("Private Message Chat Prefix");
			EnableLogMsgs = c.getConfig().getBoolean("Enable login logouts");
			EnableWorldChangeMsgs = c.getConfig().getBoolean("Enable world changes");
			// "NONE" turns the sound off. Any other value must be an exact Sound constant name, or
			// valueOf throws into the catch below. This overrides the "Enable AtSign Sounds" value
			// read above.
			if (c.getConfig().getString("AtSign Sound").equals("NONE")) {
				EnableAtSounds = false;
			} else {
				atSound = Sound.valueOf(c.getConfig().getString("AtSign Sound"));
				EnableAtSounds = true;
			}
			if (c.getConfig().getString("At Message Sound").equals("NONE")) {
				EnableAMSounds = false;
			} else {
				EnableAMSounds = true;
				pms = Sound.valueOf(c.getConfig().getString("At Message Sound"));
			}
			if (c.getConfig().getString("Chat Clear Sound").equals("NONE")) {
				EnableCCSounds = false;
			} else {
				EnableCCSounds = true;
				ChatClear = Sound.valueOf(c.getConfig().getString("Chat Clear Sound"));
			}
			atColor = ChatColor.valueOf(c.getConfig().getString("AtSign Color"));
			hashColor = ChatColor.valueOf(c.getConfig().getString("Hashtag Color"));
			commandColor = ChatColor.valueOf(c.getConfig().getString("Command Color"));
			// Clearing es makes setupPluginToHookInto look up Essentials again, so a reload picks
			// up the current plugin instance.
			if (c.getConfig().getBoolean("Hook HashTags with Essentials")) {
				es = null;
				setupPluginToHookInto();
			}
			} catch (Exception e) {
				showMsg("ERROR",null," There was an error reloading the config! Make sure all items are correct, and reload again. Error: " + e,null);
				
			}
	}
	
	public void onDisable() {
		Bukkit.getLogger().info(rawprefix + " Successfully stored all hashtags and at signs.");
		// Writes the in-memory config back through ConfigCreator when the plugin shuts down.
		c.saveConfig(c.getConfig());
	}

	
	/**
	 * The cause picks the sound: "PM" plays pms, "CHATCLEAR" plays ChatClear, and anything else
	 * plays atSound. All play at volume 1 and pitch 0.
	 */
	public void sendSound(String pname, String cause) {
		if (cause.equals("PM")) {
			// A leading "@" is removed, so a mention token like "@Steve" resolves to the player
			// Steve.
			String p = pname.replaceFirst("@", "");
			Player p1 = Bukkit.getPlayer(p);
			if (p1 != null) {
				p1.playSound(p1.getLocation(), pms, 1F, 0.0F);
			}
		} else if (cause.equals("CHATCLEAR")) {
			// No "@" stripping here, because the chat clearer passes plain player names.
			Player p1 = Bukkit.getPlayer(pname);
			if (p1 != null) {
				p1.playSound(p1.getLocation(), ChatClear, 1F, 0.0F);
			}	
		} else {
			String p = pname.replaceFirst("@", "");
			Player p1 = Bukkit.getPlayer(p);
			if (p1 != null) {
				p1.playSound(p1.getLocation(), atSound, 1F, 0.0F);
			}
		}
	}
	
	/**
	 * msg selects the branch, and each branch is a separate equals test. Most branches call
	 * sender.sendMessage, so they need a non-null sender.
	 */
	public void showMsg(String msg, CommandSender sender, String detail, Player player) {
		
		if (msg.equals("ReloadConfSuccess")) {
			sender.sendMessage(prefix + " You've successfully reloaded the config file!");
		}
		if (msg.equals("PurgeDataSuccess")) {
			sender.sendMessage(prefix + " You've successfully deleted all hashtags and ats!");
		}
		if (msg.equals("NoPerm")) {
			sender.sendMessage(prefix + " You don't have permission to do this!");
		}
		if (msg.equals("ErrorFileMissing")) {
			sender.sendMessage("##########################################");
			sender.sendMessage(prefix + " A file is missing! Please contact your server administrators!");
			sender.sendMessage("##########################################");
		}
		if (msg.equals("UnknownError")) {
			sender.sendMessage("##########################################");
			sender.sendMessage(prefix + " A unknown error occured! Please contact your server administrators!");
			sender.sendMessage("##########################################");
		}
		if (msg.equals("Disabled")) {
			sender.sendMessage(prefix + " This feature is disabled!");
		}
		// With a player, the player always gets the purge error text and detail is ignored.
		// Otherwise the detail is logged only when sender is also null, so a call with a sender
		// but no player shows nothing.
		if (msg.equals("ERROR")) {
			if (player != null) {
				player.sendMessage("##########################################");
				player.sendMessage(prefix + "ERROR Purging data!");
				player.sendMessage("##########################################");
			} else if (player == null) {
				if (sender == null) {
					Bukkit.getLogger().log(Level.SEVERE,"####################################################");
					Bukkit.getLogger().log(Level.SEVERE,rawprefix+detail);
					Bukkit.getLogger().log(Level.SEVERE,"####################################################");
				}
			} 
		}
		if (msg.equals("ErrorWrongCmd")) {
			sender.sendMessage(prefix + "This is not the right command...");
		}
		if (msg.equals("PlayerException")) {
			sender.sendMessage(prefix + "This player could not be found.");
		}
		if (msg.equals("MainScreen")) {
			ChatColor purple = ChatColor.DARK_PURPLE; ChatColor gold = ChatColor.GOLD; 
			sender.sendMessage(purple + "<>----------<" + gold + "ChatTweaks" + purple + ">----------<>");
			sender.sendMessage(purple + "Developed by" + gold  + " @ChatDev");
			// Each help line is shown only if the sender has the permission for that subcommand.
			if (sender.hasPermission("ChatTweaks.Top")) {
				sender.sendMessage(gold + "/ChatTweaks Top " + purple + "[" + gold + "HashTags" + purple + "|" + gold + "AtSigns" + purple + "]" + gold + " -- " + purple + "Get the most trended items!");
			}
			 if (sender.hasPermission("ChatTweaks.ClearChat")) {
				 sender.sendMessage(gold + "/ChatTweaks ClearChat " + gold + " -- " + purple + "Clear the chat from spam or other.");
			 }
			 if (sender.hasPermission("ChatTweaks.reload")) {
				 sender.sendMessage(gold + "/ChatTweaks Reload"  + purple + " -- " + purple + "Reload your config file");
			 }
			 if (sender.hasPermission("ChatTweaks.PurgeData")) {
				 sender.sendMessage(gold + "/ChatTweaks PurgeData " + gold + " -- " + purple + "Delete all data stored by this plugin.");
			 }
		}
	}
	
	/**
	 * Dispatches on the number of arguments: 0 shows help, 1 is a subcommand, 2 is Top. Longer
	 * commands do nothing. It returns true in every case, so Bukkit never prints the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {

		if (commandLabel.equalsIgnoreCase("ChatTweaks")) {
			if (args.length == 0)  { 
				showMsg("MainScreen",sender,null,null);
			} else if (args.length == 1) {
				if (args[0].equalsIgnoreCase("ClearChat") || args[0].equalsIgnoreCase("CC")) { // Chat clearer
					if (sender.hasPermission("ChatTweaks.ClearChat")) {
					for (Player p : Bukkit.getOnlinePlayers()) {
						for (int index = 0; index < 120; index++) {
							if (index == 119) {
								if (EnableCCSounds) {
									this.sendSound(p.getName(),"CHATCLEAR");
								}
								p.sendMessage(prefix + "The chat has been cleared by " + ChatColor.RED + sender.getName() + ChatColor.GOLD + "!");
							} else {
								p.sendMessage(" ");
							}
						}
						
					}
						return true;
					} else {
						showMsg("NoPerm",sender,null,null);
					}
				} else if (args[0].equalsIgnoreCase("PurgeData") || args[0].equalsIgnoreCase("PD")) { // Purging data
					if (sender.hasPermission("ChatTweaks.PurgeData")) {
						try {
						// Removes the whole data folder, including the hashtag and at-sign log
						// files that Top reads.
						File file = new File((this.getDataFolder()) + "/data");
						ChatTweaksDeleter.delete(file);
						showMsg("PurgeDataSuccess",sender,null,null);
						} catch (Exception e) {
							// A player gets the purge error in chat. For the console, the first
							// call has both sender and player null, so it logs "Error purging
							// data!!!". The second call passes a sender and no player, so it
							// prints nothing.
							showMsg("ERROR",null,"Error purging data!!!",sender instanceof Player ? (Player) sender : null);
							showMsg("ERROR",sender,"PLAYER",null);
						}
					} else {
						showMsg("NoPerm",sender,null,null);
					}
				} else if (args[0].equalsIgnoreCase("reload")) {
					if (sender.hasPermission("ChatTweaks.reload")) {
						reload();
						showMsg("ReloadConfSuccess",sender,null,null);
					} else {
						showMsg("NoPerm",sender,null,null);
					}
				} else {
					// This is not the right command
					showMsg("ErrorWrongCmd",sender,null,null);
					showMsg("MainScreen",sender,null,null);
				}
			} else if ((args.length == 2)) { // Only command left is Top
				// Top: find loads counts from the log file before the exists check. getTop gives
				// the leading entry, and getSetInt gives its count.
				if (args[0].equalsIgnoreCase("top")) {
				if (args[1].equalsIgnoreCase("HashTags")) {
					if (EnableHashFile) {
					File file = new File((this.getDataFolder()) + "/data", "/HashTagSignLogs.txt");
					fs.find(file);
						if (file.exists()) {
							sender.sendMessage(ChatColor.DARK_PURPLE + "<>----------<" + ChatColor.GOLD + "ChatTweaks Top Trends" + ChatColor.DARK_PURPLE + ">----------<>");
							if (fs.getSet() != null) {
								String top = fs.getTop();
								sender.sendMessage(ChatColor.DARK_PURPLE + "Most treneded hashtag: " + ChatColor.GOLD + top + ChatColor.DARK_PURPLE + 
										" entered " + ChatColor.GOLD + fs.getSetInt(top) + ChatColor.DARK_PURPLE + " times.");
							} else {
								showMsg("UnknownError",sender,null,null);
								Bukkit.getLogger().log(Level.SEVERE, rawprefix+"The hashtag set is null!");
							}
						} else {
							showMsg("ErrorFileMissing",sender,null,null);
						}
					} else {
						showMsg("Disabled",sender,null,null);
					}
				} else {
				// Any second argument other than HashTags or AtSigns falls back to the help
				// screen. If the first argument is not "top", nothing is sent.
				if (args[1].equalsIgnoreCase("AtSigns")) {
					if (EnableAtFile) {
					File file = new File((this.getDataFolder()) + "/data", "/AtSignLogs.txt");
					fs.find(file);
						if (file.exists()) {
							sender.sendMessage(ChatColor.DARK_PURPLE + "<>----------<" + ChatColor.GOLD + "ChatTweaks Top AtSigns" + ChatColor.DARK_PURPLE + ">----------<>");
							if (fs.getSet() != null) {
								String top = fs.getTop();
								sender.sendMessage(ChatColor.DARK_PURPLE + "Most called person: " + ChatColor.GOLD + top + ChatColor.DARK_PURPLE + 
										" entered " + ChatColor.GOLD + fs.getSetInt(top) + ChatColor.DARK_PURPLE + " times.");
							} else {
								showMsg("UnknownError",sender,null,null);
							}
						} else {
							showMsg("ErrorFileMissing",sender,null,null);
							Bukkit.getLogger().log(Level.SEVERE, rawprefix+"The at set is null!");
						}
					} else {
						showMsg("Disabled",sender,null,null);
					}
				} else {
					showMsg("MainScreen",sender,null,null);
				}
				}
				} 
			}	
		} 
		return true;
	}
}
