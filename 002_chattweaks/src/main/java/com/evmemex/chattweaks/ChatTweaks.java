/*
 * Runs a Bukkit chat plugin. On enable it registers ChatTweaksListeners, creates the Configuration
 * and messages configs, and fills the settings map, which other code reads by string key. Helpers
 * here play configured sounds, deliver @-mention private messages and append log lines to data
 * files. When hooked into Essentials, they also mark players AFK or route private messages through
 * Essentials users. The /ChatTweaks command dispatches on argument count to the help screen, chat
 * clearing, data purging, config reloads and top hashtag or at-sign lookups, with user-facing text
 * going through showMsg.
 */
package com.evmemex.chattweaks;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.I18n;
import com.earth2me.essentials.User;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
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
	 * Coloured chat prefix that ends in gold with no trailing space, so callers add their own
	 * leading space where they want one; it is static and so shared by every instance.
	 */
	protected static String prefix = ChatColor.DARK_PURPLE + "[" + ChatColor.GOLD + "ChatTweaks" + ChatColor.DARK_PURPLE + "]" + ChatColor.GOLD;
	/**
	 * Uncoloured prefix used only for console log lines.
	 */
	protected String rawprefix = "[ChatTweaks] ";
	protected LinkedHashMap<String, String> msgs = new LinkedHashMap<String, String>();
	/**
	 * Filled by reload with Booleans, ChatColors, Sounds and Strings under short keys, so every
	 * reader casts the value it gets. The Sound keys AtSound, pms and ChatClear are added only
	 * when the matching config entry is not NONE.
	 */
	protected LinkedHashMap<String, Object> settings = new LinkedHashMap<String, Object>();
	/**
	 * Chooses between config-sourced and built-in wording in showMsg; reload sets it from
	 * Misc.Modified Messages.
	 */
	private boolean modifiedMsgs = false;
	/**
	 * Assigned only by reload, and only when Misc.Hook with Essentials is true.
	 */
	protected boolean essInt = false;
	/**
	 * One searcher shared by both top lookups; find must run on a log file before getSet, getTop
	 * and getSetInt are read, or they reflect whichever file was searched last.
	 */
	private ChatTweaksFileSearch fs = new ChatTweaksFileSearch();
	/**
	 * Null until setupPluginToHookInto finds Essentials; afkEr and msgEr report a console error
	 * while it is null.
	 */
	protected Essentials es = null;
	/**
	 * Built during field initialisation with this plugin as its argument; it supplies the named
	 * configs that reload and showMsg read.
	 */
	protected ConfigCreator c = new ConfigCreator(this);
	
    public void onEnable(){
    	Bukkit.getPluginManager().registerEvents(new ChatTweaksListeners(this), this);
    	// Both configs are created before reload, which reads Configuration through c and also
    	// performs the Essentials hook when that option is on.
    	this.c.createConfig("Configuration");
    	this.c.createConfig("messages");
    	this.reload();
    }
    /**
     * Marks an online player AFK through Essentials and announces it with Essentials' userIsAway
     * text. A player who is already AFK, or not online, is left alone. Without the hook, only a
     * console error results, since showMsg gets neither a sender nor a player.
     */
    public void afkEr(String pname){
		if (this.es != null){
			Player p = Bukkit.getPlayer(pname);
			if (p!=null){
				if (!es.getUser(pname).isAfk()) {
					es.getUser(pname).toggleAfk();
					Bukkit.broadcastMessage(I18n.__("userIsAway", p.getDisplayName()));
				} else {
					return;
				}
			}
		} else {
			this.showMsg("ERROR", null, "It appears you are trying to integrate Essentials, while not having it installed!", null);
		}
	}
	
    /**
     * Sends msg from s to the player named p in the Essentials private-message format, giving each
     * side its own view. The sender sees the me label and the recipient's display name, and the
     * recipient sees the reverse. A null p does nothing.
     */
    public void msgEr(String p, String msg, Player s){
		if (this.es != null){
			if (p != null){
				User pi = es.getUser(p);
				User si = es.getUser(s);
				Player realPlayer = pi.getPlayer();
				si.sendMessage(I18n.__("msgFormat",
                        I18n.__("me"), realPlayer.getDisplayName(), msg));
                realPlayer.sendMessage(I18n.__("msgFormat",
                		si.getDisplayName(), I18n.__("me"), msg));
                // Each side's reply target is set to the other, so an Essentials reply from either
                // one goes back to the partner.
                si.setReplyTo(pi);
                pi.setReplyTo(s);
			} else {
				return;
			}
		} else {
			this.showMsg("ERROR", null, "It appears you are trying to integrate Essentials, while not having it installed!", null);
		}
	}
    
	/**
	 * Looks Essentials up only while es is null, so repeated calls keep the first instance; reload
	 * clears es beforehand to force a fresh lookup. If the plugin is not loaded, es stays null and
	 * nothing is logged.
	 */
	public void setupPluginToHookInto(){
		Plugin plugin = this.getServer().getPluginManager().getPlugin("Essentials");
		if (this.es == null){
			if (plugin != null){
				this.es = (Essentials) plugin;
				Bukkit.getLogger().log(Level.INFO, rawprefix + " Successfully hooked into Essentials.");
			}
		} else {
			return;
		}
		
	}
	/**
	 * Delivers an @-mention private message to the online player whose name exactly matches n,
	 * optionally with the PM sound; a name with no online match is dropped without any message.
	 */
	public void privateMsg(String msg, String n, Player s){
		Player p = Bukkit.getPlayerExact(n);
		if (p != null){
			if ((Boolean) this.settings.get("EnableAMSounds")){
				sendSound(p.getName(), "PM");
			}
			
			// Every occurrence of @name becomes You, and the match is case sensitive. For example,
			// n Steve and msg "see @Steve" give "see You".
			msg = msg.replace("@"+n, "You");
			// The header shows the sender's account name, not its display name.
			p.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.GOLD + "PM|" + s.getName() + ChatColor.DARK_PURPLE + "]:" + ChatColor.GOLD + msg);
		}
	}
	/**
	 * Appends s to f in append mode. The line break is written before the text, so the file starts
	 * with an empty line and ends without a trailing newline. Any failure, such as a missing
	 * parent folder, is reported to the console instead of being thrown.
	 */
	public void logToFile(File f, String s){
		try (BufferedWriter writer = new BufferedWriter(new FileWriter (f, true))) {
			writer.newLine();
	        writer.write(s);
	        writer.flush();
	        writer.close();
		} catch (Exception ex){
			this.showMsg("ERROR", null, "Unable to log a hashtag/at! Error: " + ex, null);
		}
		
	}
	/**
	 * Overwrites entries in settings without clearing it. If a lookup throws, for example
	 * ChatColor.valueOf or Sound.valueOf on an unknown name, or a missing "NONE"-checked string,
	 * the earlier keys already hold new values. The later keys keep their previous values, or stay
	 * absent on the first load, and their Boolean casts then fail on unboxing.
	 */
	public void reload() {
		try {
			this.settings.put("EnableHash", this.c.getConfig("Configuration").getBoolean("HashTags.Enable"));
			this.settings.put("EnableHashFile", this.c.getConfig("Configuration").getBoolean("HashTags.Count tracker"));
			this.settings.put("hashColor", ChatColor.valueOf(this.c.getConfig("Configuration").getString("HashTags.Color")));
			this.settings.put("EnableAt", this.c.getConfig("Configuration").getBoolean("AtSign.Enable"));
			this.settings.put("EnableAtFile", this.c.getConfig("Configuration").getBoolean("AtSign.Count tracker"));
			this.settings.put("AtUsernames", this.c.getConfig("Configuration").getBoolean("AtSign.Only Usernames"));
			this.settings.put("atColor", ChatColor.valueOf(this.c.getConfig("Configuration").getString("AtSign.Color")));
			
			if (this.c.getConfig("Configuration").getString("AtSign.Sound").equals("NONE")){
				this.settings.put("EnableAtSounds", false);
			} else {
				this.settings.put("AtSound", Sound.valueOf(this.c.getConfig("Configuration").getString("AtSign.Sound")));
				this.settings.put("EnableAtSounds", true);
			}
			this.settings.put("AtMessages", this.c.getConfig("Configuration").getBoolean("AtSignMessages.Enable"));
			this.settings.put("msgPrefix", this.c.getConfig("Configuration").getString("AtSignMessages.Prefix"));
			
			if (this.c.getConfig("Configuration").getString("AtSignMessages.Sound").equals("NONE")){
				this.settings.put("EnableAMSounds", false);
			} else {
				this.settings.put("EnableAMSounds", true);
				this.settings.put("pms", Sound.valueOf(this.c.getConfig("Configuration").getString("AtSignMessages.Sound")));
			}
			
			this.settings.put("EnableCommand", this.c.getConfig("Configuration").getBoolean("Command.Enable"));
			this.settings.put("commandColor", ChatColor.valueOf(this.c.getConfig("Configuration").getString("Command.Color")));
			this.settings.put("EnableWorldChangeMsgs", this.c.getConfig("Configuration").getBoolean("World Changes.Enable"));
			this.settings.put("WorldChangeMsg", this.c.getConfig("Configuration").getString("World Changes.Message"));
			
			this.settings.put("EnableLogMsgs", this.c.getConfig("Configuration").getBoolean("Player msgs.Enable"));
			this.settings.put("PlKickMsg", this.c.getConfig("Configuration").getString("Player msgs.Kicked Message"));
			this.settings.put("PlLoginMsg", this.c.getConfig("Configuration").getString("Player msgs.Login Message"));
			this.settings.put("PlLogoutMsg", this.c.getConfig("Configuration").getString("Player msgs.Logout Message"));
			
			// Kept in a field instead of settings because showMsg reads it directly on every call.
			this.modifiedMsgs = this.c.getConfig("Configuration").getBoolean("Misc.Modified Messages");
			this.settings.put("afkInt", this.c.getConfig("Configuration").getBoolean("Misc.AFK Integration"));
			this.settings.put("ShowPrefix", this.c.getConfig("Configuration").getBoolean("Misc.ShowPrefix"));
			this.settings.put("msgInt", this.c.getConfig("Configuration").getBoolean("Misc.MSG Integration"));
			this.settings.put("EnableEmoticons", this.c.getConfig("Configuration").getBoolean("Misc.EnableEmoticons"));
			
			// ClearChat sound config //
			if (this.c.getConfig("Configuration").getString("Misc.Clear Chat Sound").equals("NONE")){
				this.settings.put("EnableCCSounds", false);
			} else {
				this.settings.put("EnableCCSounds", true);
				this.settings.put("ChatClear", Sound.valueOf(this.c.getConfig("Configuration").getString("Misc.Clear Chat Sound")));
			}
			
			this.settings.put("essInt", this.c.getConfig("Configuration").getBoolean("Misc.Hook with Essentials"));
			// Reset ESS integration
			if (this.c.getConfig("Configuration").getBoolean("Misc.Hook with Essentials") == true){
				// es is cleared so setupPluginToHookInto looks Essentials up again instead of
				// keeping the earlier reference.
				this.es = null;
				this.essInt = this.c.getConfig("Configuration").getBoolean("Misc.Hook with Essentials");
				this.setupPluginToHookInto();
			} else {
				return;
			}
			
			
		} catch (Exception e){
			e.printStackTrace();
			this.showMsg("ERROR", null, " There was an error reloading the config! Make sure all items are correct, and reload again. Error: " + e, null);
		}
		
	}
	/**
	 * Only logs a line; nothing is written to disk at shutdown.
	 */
	public void onDisable(){
		Bukkit.getLogger().info(this.rawprefix + " Successfully stored all hashtags and at signs.");
	}
    
    public void sendSound(String pname, String cause){
    
    	if (cause.equals("PM")){
    		String p = pname.replaceFirst("@", "");
    		Player p1 = Bukkit.getPlayer(p);
    		if (p1 != null){
    			p1.playSound(p1.getLocation(), (Sound) this.settings.get("pms"), 1, 0);
    		} else {
    			return;
    		}
    		
    	} else if (cause.equals("CHATCLEAR")) {
    		Player p1 = Bukkit.getPlayer(pname);
    		
    		if (p1 != null){
    			p1.playSound(p1.getLocation(), (Sound) this.settings.get("ChatClear"), 1, 0);
    		} else {
    			return;
    		}
    		
    	} else {
		
			String p = pname.replaceFirst("@", "");
			Player p1 = Bukkit.getPlayer(p);
			if (p1 != null){
				p1.playSound(p1.getLocation(), (Sound) this.settings.get("AtSound"), 1, 0);
			} else {
				return;
			}
    	}
    }
    /**
     * The msg argument is a key. When modifiedMsgs is set, the text comes from the "messages"
     * config under that same key; otherwise the built-in text is used. Every key except ERROR
     * sends to s, so s must be non-null for them. ERROR goes to p when p is set, or is logged to
     * the console only when s is also null. With s set and p null, nothing is shown. The detail
     * argument is read only by that console branch.
     */
    public void showMsg(String msg, CommandSender s, String detail, Player p){
		if (this.modifiedMsgs){
			if (msg.equals("ReloadConfSuccess")){
				s.sendMessage(prefix + this.c.getConfig("messages").getString(msg));
			}
			if (msg.equals("PurgeDataSuccess")){
				s.sendMessage(prefix + this.c.getConfig("messages").getString(msg));
			}
			if (msg.equals("NoPerm")){
				s.sendMessage(prefix + this.c.getConfig("messages").getString(msg));
			}
			if (msg.equals("ErrorFileMissing")){
				s.sendMessage("##########################################");
				s.sendMessage(prefix + this.c.getConfig("messages").getString(msg));
				s.sendMessage("##########################################");
			}
			if (msg.equals("UnknownError")){
				s.sendMessage("##########################################");
				s.sendMessage(prefix + this.c.getConfig("messages").getString(msg));
				s.sendMessage("##########################################");
			}
			if (msg.equals("DisabledFeature")){
				s.sendMessage(prefix + this.c.getConfig("messages").getString(msg));
			}
			if (msg.equals("ERROR")){
				if (p != null){
					p.sendMessage("##########################################");
					p.sendMessage(prefix + " ERROR Purging data!");
					p.sendMessage("##########################################");
				} else if (p == null && s == null){
					Bukkit.getLogger().log(Level.SEVERE, "####################################################");
					Bukkit.getLogger().log(Level.SEVERE, rawprefix + detail);
					Bukkit.getLogger().log(Level.SEVERE, "####################################################");
				}
				
			}
			if (msg.equals("ErrorWrongCmd")){
				s.sendMessage(prefix + this.c.getConfig("messages").getString(msg));
			}
			if (msg.equals("PlayerException")){
				s.sendMessage(prefix + this.c.getConfig("messages").getString(msg));
			}
			if (msg.equals("ClearChat")){
				Bukkit.getServer().broadcastMessage(prefix + this.c.getConfig("messages").getString(msg).replaceAll("%player%", s.getName()));
			}
			if (msg.equals("MainScreen")){
				ChatColor purple = ChatColor.DARK_PURPLE;
				ChatColor gold = ChatColor.GOLD;
				s.sendMessage(purple + "<>----------<" +gold + "ChatTweaks" + purple + ">----------<>");
				s.sendMessage(purple + "Developed by" + gold + " @PluginDev");
				if (s.hasPermission("ChatTweaks.Top")){
					s.sendMessage(gold + "/ChatTweaks Top " + purple + "[" + gold + "HashTags" + purple + "|" + gold + "AtSigns" + purple + "]" + gold + " -- " + purple + "Get the most trended items!");
				}
				if (s.hasPermission("ChatTweaks.ClearChat")){
					s.sendMessage(gold + "/ChatTweaks ClearChat " + gold + " -- " + purple + "Clear the chat from spam or other.");
				}
				if (s.hasPermission("ChatTweaks.reload")){
					s.sendMessage(gold + "/ChatTweaks Reload" + purple + " -- " + purple + "Reload your config file");
				}
				if (s.hasPermission("ChatTweaks.PurgeData")){
					s.sendMessage(gold + "/ChatTweaks PurgeData " + gold + " -- " + purple + "Delete all data stored by this plugin.");
				}
			}
				
	
			
		} else {
			if (msg.equals("ReloadConfSuccess")){
				s.sendMessage(prefix + " You've successfully reloaded the config file!");
			}
			if (msg.equals("PurgeDataSuccess")){
				s.sendMessage(prefix + " You've successfully deleted all hashtags and ats!");
			}
			if (msg.equals("NoPerm")){
				s.sendMessage(prefix + " You don't have permission to do this!");
			}
			if (msg.equals("ErrorFileMissing")){
				s.sendMessage("##########################################");
				s.sendMessage(prefix + " A file is missing! Please contact your server administrators!");
				s.sendMessage("##########################################");
			}
			if (msg.equals("UnknownError")){
				s.sendMessage("##########################################");
				s.sendMessage(prefix + " A unknown error occured! Please contact your server administrators!");
				s.sendMessage("##########################################");
			}
			if(msg.equals("DisabledFeature")){
				s.sendMessage(prefix + " This feature is disabled!");
			}
			if (msg.equals("ERROR")){
				if (p != null){
					p.sendMessage("##########################################");
					p.sendMessage(prefix + " ERROR Purging data!");
					p.sendMessage("##########################################");
				} else if (p == null && s == null){
					Bukkit.getLogger().log(Level.SEVERE, "####################################################");
					Bukkit.getLogger().log(Level.SEVERE, rawprefix + detail);
					Bukkit.getLogger().log(Level.SEVERE, "####################################################");
				
				
				}
			
			}
			if (msg.equals("ErrorWrongCmd")){
				s.sendMessage(prefix + "This is not the right command...");
			}
			if (msg.equals("PlayerException")){
				s.sendMessage(prefix + "This player could not be found.");
			}
			if (msg.equals("ClearChat")){
				Bukkit.getServer().broadcastMessage(prefix + "The chat has been cleared by " + ChatColor.RED + s.getName() + ChatColor.GOLD + "!");
			}
			if (msg.equals("MainScreen")){
				ChatColor purple = ChatColor.DARK_PURPLE;
				ChatColor gold = ChatColor.GOLD;
				s.sendMessage(purple + "<>----------<" +gold + "ChatTweaks" + purple + ">----------<>");
				s.sendMessage(purple + "Developed by" + gold + " @PluginDev");
				if (s.hasPermission("ChatTweaks.Top")){
					s.sendMessage(gold + "/ChatTweaks Top " + purple + "[" + gold + "HashTags" + purple + "|" + gold + "AtSigns" + purple + "]" + gold + " -- " + purple + "Get the most trended items!");
				}
				if (s.hasPermission("ChatTweaks.ClearChat")){
					s.sendMessage(gold + "/ChatTweaks ClearChat " + gold + " -- " + purple + "Clear the chat from spam or other.");
				}
				if (s.hasPermission("ChatTweaks.reload")){
					s.sendMessage(gold + "/ChatTweaks Reload" + purple + " -- " + purple + "Reload your config file");
				}
				if (s.hasPermission("ChatTweaks.PurgeData")){
					s.sendMessage(gold + "/ChatTweaks PurgeData " + gold + " -- " + purple + "Delete all data stored by this plugin.");
				}
			}
		}
		
	}
	/**
	 * Dispatches on argument count: none shows the help screen, one selects ClearChat/CC,
	 * PurgeData/PD or reload, and two handle top lookups. Any other count, or two arguments not
	 * starting with top, produces no output. True is returned in every case, so Bukkit never
	 * prints the command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		// The label is compared instead of cmd.getName(), so an invocation under any other label
		// reaches none of the branches.
		if (commandLabel.equalsIgnoreCase("ChatTweaks")){
			if (args.length == 0){
				this.showMsg("MainScreen", sender, null, null);
			
			} else if (args.length == 1){
				if (args[0].equalsIgnoreCase("ClearChat") || args[0].equalsIgnoreCase("CC")) {
					if (sender.hasPermission("ChatTweaks.ClearChat")){
						// Each player gets 119 blank lines; on the 120th pass the clear sound
						// replaces the blank line. The announcement is broadcast once, after.
						for (Player p : Bukkit.getOnlinePlayers()) {
							for (int j = 0; j < 120; j++) {
									if (j == 119){
										// reload sets EnableCCSounds in both branches of its Clear
										// Chat Sound check, so the value is present once reload
										// has got that far.
										if ((Boolean) this.settings.get("EnableCCSounds")){
											sendSound(p.getName(), "CHATCLEAR");
										
										}
									} else {
										p.sendMessage(" ");
									}
								}
						}
						// Broadcast once, after every online player has been cleared, naming the
						// sender.
						this.showMsg("ClearChat", sender, null, null);
						return true;
					} else {
						this.showMsg("NoPerm", sender, null, null);
					}
				} else if (args[0].equalsIgnoreCase("PurgeData") || args[0].equalsIgnoreCase("PD")) {
					if (sender.hasPermission("ChatTweaks.PurgeData")) {
						try {
							// Removes the data folder that holds the HashTagSignLogs.txt and
							// AtSignLogs.txt files the top lookups read.
							File f = new File(this.getDataFolder() + "/data");
							ChatTweaksDeleter.delete(f);
							this.showMsg("PurgeDataSuccess", sender, null, null);
						}
				
						catch (Exception e){
							// For a player sender, the ERROR banner goes to that player; from the
							// console, both s and p are null, so the detail text is logged at
							// SEVERE instead.
							this.showMsg("ERROR", null, "Error purging data!!!", sender instanceof Player ? (Player) sender : null);
							this.showMsg("ERROR", sender, "PLAYER", null);
						
						}
					} else {
						this.showMsg("NoPerm", sender, null, null);
										
					}
				
				} else if (args[0].equalsIgnoreCase("reload")) {
					if (sender.hasPermission("ChatTweaks.reload")) {
						this.reload();
						this.showMsg("ReloadConfSuccess", sender, null, null);
					} else {
						this.showMsg("NoPerm", sender, null, null);
					}
				} else {
					// An unknown single argument gets the error line followed by the help screen.
					this.showMsg("ErrorWrongCmd", sender, null, null);
					this.showMsg("MainScreen", sender, null, null);
								
				}
			} else if (args.length == 2){
				if (args[0].equalsIgnoreCase("top")){
					
					if (args[1].equalsIgnoreCase("HashTags")){
						// Needs the hashtag count tracker enabled; the lookup then reads
						// HashTagSignLogs.txt under the data folder.
						if ((Boolean) this.settings.get("EnableHashFile")){
							File f = new File(this.getDataFolder() + "/data", "/HashTagSignLogs.txt");
							// find runs before the exists check, so fs is refreshed from this file
							// before its results are read. The reply treats getTop's result as the
							// entry and getSetInt of it as that entry's count.
							fs.find(f);
							if (f.exists()){
								sender.sendMessage(ChatColor.DARK_PURPLE + "<>----------<" + ChatColor.GOLD + "ChatTweaks Top Trends" + ChatColor.DARK_PURPLE + ">----------<>");
								if (fs.getSet() != null){
									String i = fs.getTop();
									sender.sendMessage(ChatColor.DARK_PURPLE + "Most treneded hashtag: " + ChatColor.GOLD + i + ChatColor.DARK_PURPLE + " entered " + ChatColor.GOLD + fs.getSetInt(i) + ChatColor.DARK_PURPLE + " times.");
								} else {
									this.showMsg("UnknownError", sender, null, null);
									Bukkit.getLogger().log(Level.SEVERE, rawprefix + "The hashtag set is null!");
								}
						
							} else {
								this.showMsg("ErrorFileMissing", sender, null, null);
							}
						} else {
							this.showMsg("DisabledFeature", sender, null, null);
						}
						
					} else if (args[1].equalsIgnoreCase("AtSigns")){
						if ((Boolean) this.settings.get("EnableAtFile")){
							File f = new File(this.getDataFolder() + "/data", "/AtSignLogs.txt");
							// Same flow as the hashtag branch, but with AtSignLogs.txt; fs then
							// holds at-sign results until the next find call.
							fs.find(f);
							if (f.exists()){
								sender.sendMessage(ChatColor.DARK_PURPLE + "<>----------<" + ChatColor.GOLD + "ChatTweaks Top AtSigns" + ChatColor.DARK_PURPLE + ">----------<>");
								if (fs.getSet() != null){
									String i = fs.getTop();
									sender.sendMessage(ChatColor.DARK_PURPLE + "Most called person: " + ChatColor.GOLD + i + ChatColor.DARK_PURPLE + " entered " + ChatColor.GOLD + fs.getSetInt(i) + ChatColor.DARK_PURPLE + " times.");
								} else {
									this.showMsg("UnknownError", sender, null, null);
								}
						
							} else {
								this.showMsg("ErrorFileMissing", sender, null, null);
								Bukkit.getLogger().log(Level.SEVERE, rawprefix + "The at set is null!");
							}
						} else {
							this.showMsg("DisabledFeature", sender, null, null);
						}
					} else {
						// Any other word after top shows the help screen.
						this.showMsg("MainScreen", sender, null, null);
					}
				}
			}
			
			
		}
		return true;
		
	}

}
