/*
 * Main plugin class: it loads two YAML files through ConfigCreator into in-memory maps, answers
 * the /ChatTweaks and /CT commands, and gives helpers for sounds, private messages, Essentials AFK
 * and messaging, file logging and rotating automatic broadcasts. onEnable creates both files, sets
 * currentversion, optionally starts metrics, builds the updater thread and then calls reload;
 * reload needs the version it compares against, and it needs the thread it schedules on. reload
 * fills settings and replacers, and reloadM fills msgs. showMsg reads msgs only while modifiedMsgs
 * is true and otherwise falls back to built-in texts. showMsg is the one dispatcher for plugin
 * messages: it turns a string code into output for a player, a command sender, the console or the
 * whole server.
 */
package com.evmemex.chattweaks;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.I18n;
import com.earth2me.essentials.User;
import com.evmemex.chattweaks.updater.PlMetrics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The instance is passed to ChatTweaksListeners, to ConfigCreator, to PlMetrics and to the updater
 * Thread at construction, so the maps and helpers here are reachable from those objects.
 */
public class ChatTweaks extends JavaPlugin {

	/**
	 * Ends in GOLD, so any text appended after it shows gold unless that text carries its own
	 * color codes.
	 */
	protected static String prefix = ChatColor.DARK_PURPLE + "[" + ChatColor.GOLD + "ChatTweaks" + ChatColor.DARK_PURPLE + "]"
	        + ChatColor.GOLD; // Prefix on all messages for the plugin.

	/**
	 * Used for console log lines, where chat colors aren't wanted; it already ends in a space, and
	 * several callers add their own leading space after it.
	 */
	protected String rawprefix = "[ChatTweaks] "; // Raw prefix.

	/**
	 * Maps each key of the messages file's Messages section to its text. reloadM fills it and
	 * showMsg reads it only while modifiedMsgs is true; the %Citrus% and %player% placeholders in
	 * the values are filled in by showMsg.
	 */
	protected LinkedHashMap<String, String> msgs = new LinkedHashMap<String, String>();

	/**
	 * Values are Boolean, ChatColor, Sound, Integer or String depending on the key, and callers
	 * cast them, so each key must keep its type. Keys such as "AtSound", "pms" and "ChatClear" are
	 * only present when their option is enabled.
	 */
	protected LinkedHashMap<String, Object> settings = new LinkedHashMap<String, Object>();

	/**
	 * Maps the Name of each Replacers.List entry to its ReplaceWith text. It is rebuilt on every
	 * reload and stays empty while replacers are disabled.
	 */
	protected LinkedHashMap<String, String> replacers = new LinkedHashMap<String, String>();
	protected List<String> stringList;

	/**
	 * Automatic broadcast lines read from AM.Messages and cycled by Run, which casts each element
	 * to String. It is set to null when the configured interval is out of range.
	 */
	protected List<?> amMessages;
	/**
	 * Created in onEnable after the files exist and before reload, because reload calls
	 * scheduleMessages on it.
	 */
	private com.evmemex.chattweaks.updater.Thread thread;
	/**
	 * Read from AM.Interval as a string. It falls back to 5 when the value is not a number, and
	 * only values from 1 to 999 are scheduled.
	 */
	private int interval;

	public boolean hasUpdate;
	/**
	 * "v" plus the plugin.yml version, so version 2.1 gives "v2.1". It is compared as a plain
	 * string with the Version key of each YAML file.
	 */
	public String currentversion;
	public String newversion;

	/**
	 * Copied from Misc.Modified Messages on each reload. It decides whether showMsg uses msgs or
	 * its built-in texts, and reloadM turns it off when the messages file has an empty entry.
	 */
	private boolean modifiedMsgs = false;
	/**
	 * Shared by both Top reports; find is called before each report, so the figures come from the
	 * file just read.
	 */
	private ChatTweaksFileSearch fileSearch = new ChatTweaksFileSearch();

	/**
	 * Null until setupPluginToHookInto finds the Essentials plugin. While it is null, afkEr and
	 * msgEr only report an error.
	 */
	private Essentials essentials = null;

	/**
	 * Holds the two YAML files by the names "Configuration" and "messages"; every setting is read
	 * through getConfig with one of those names.
	 */
	protected ConfigCreator configCreator = new ConfigCreator(this);
	/**
	 * Started only when Misc.Use Metrics is true.
	 */
	protected PlMetrics metrics = new PlMetrics(this);

	/**
	 * Called when the plugin is enabled. Will register events and create
	 * configs. Make sure to reload it on enable.
	 */
	@Override
	public void onEnable() {
		// The listener gets this instance, so it works against the same settings map that reload
		// fills further down.
		Bukkit.getPluginManager().registerEvents(new ChatTweaksListeners(this), this); // Register
		                                                                               // Listener
		configCreator.createConfig("Configuration"); // Generate config.
		configCreator.createConfig("messages"); // Generate messages.
		PluginDescriptionFile version = this.getDescription();
		// Must be set before reload runs, because reload's version check compares the file's
		// Version against it.
		currentversion = "v" + version.getVersion();
		if (configCreator.getConfig("Configuration").getBoolean("Misc.Use Metrics")) {
			// Metrics gets the version with every non-digit removed, so v2.1.3 is passed as 213.
			metrics.start(true, toInteger(currentversion));
		}
		thread = new com.evmemex.chattweaks.updater.Thread(this);
		reload(); // Reload the config on enable.
		// reload has just set modifiedMsgs; calling reloadM with it off would only log an error
		// block.
		if (modifiedMsgs) {
			reloadM(); // Load the modified messages that showMsg reads.
		}
	}

	/**
	 * Downloads the project's RSS file feed and returns the text of the first item's title. It
	 * returns current when anything fails: no connection, a parse error, an empty feed (item(0)
	 * gives null and the resulting exception is caught) or a title with no text.
	 */
	public String getVersion(String current) {
		try {
			URL url = new URL(
			        "http://dev.bukkit.org/server-mods/chat-tweaks/files.rss");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the downloaded feed.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(url.openConnection().getInputStream());
			doc.getDocumentElement().normalize();
			NodeList nodes = doc.getElementsByTagName("item");
			Node firstNode = nodes.item(0);
			// If the first item is not an element node, control falls through to the final return
			// of current.
			if (firstNode.getNodeType() == Node.ELEMENT_NODE) {
				Element firstElement = (Element) firstNode;
				NodeList firstElementTagName = firstElement
				        .getElementsByTagName("title");
				Element firstNameElement = (Element) firstElementTagName.item(0);
				NodeList firstNodes = firstNameElement.getChildNodes();
				// The title's first child is its text node; its value is returned untrimmed.
				return firstNodes.item(0).getNodeValue();
			}
		} catch (Exception e) {
			return current;
		}
		return current;
	}

	/**
	 * Marks an online player AFK through Essentials. toggleAfk flips the state, so it runs only
	 * when the player is not yet AFK; two calls in a row still leave the player AFK.
	 */
	public void afkEr(String pname) { // Set player AFK with Essentials
		if (essentials != null) {
			Player player = Bukkit.getPlayer(pname);
			if (player != null) {
				// An offline or unknown name is skipped without any message.
				if (!essentials.getUser(pname).isAfk()) {
					essentials.getUser(pname).toggleAfk();
				}
			}
		} else {
			showMsg("ERROR", null, "There was an error setting up essentials! Report error 'AER(1)" + pname
			        + "' to Quillon", null);
		}
	}

	/**
	 * Sends a private message through Essentials' msgFormat translation. The sender sees "me" to
	 * the target, and the target sees the sender to "me". Nothing happens when name is null.
	 */
	public void msgEr(String name, String msg, Player sender) { // Send
		                                                            // message
		                                                            // with
		                                                            // Essentials
		if (essentials != null) {
			if (name != null) {
				User pUser = essentials.getUser(name);
				User sUser = essentials.getUser(sender);
				Player realPlayer = pUser.getPlayer();

				sUser.sendMessage(I18n.__("msgFormat",
				        I18n.__("me"), realPlayer.getDisplayName(), msg));

				realPlayer.sendMessage(I18n.__("msgFormat",
				        sUser.getDisplayName(), I18n.__("me"), msg));

				// Reply targets are set in both directions, so either side's reply goes back to
				// the other.
				sUser.setReplyTo(pUser);
				pUser.setReplyTo(sender);
			}
		} else {
			showMsg("ERROR", null, "It appears you are trying to integrate Essentials, while not having it installed!", null);
		}
	}

	/**
	 * Caches the Essentials plugin only while none is cached; reload clears the cache first, so
	 * each reload picks up the current instance. When Essentials is not installed, the field stays
	 * null and nothing is logged.
	 */
	public void setupPluginToHookInto() { // Setup Essentials hooking.
		Plugin plugin = getServer().getPluginManager().getPlugin("Essentials");

		if ((essentials == null) && (plugin != null)) {
			essentials = ((Essentials) plugin);
			Bukkit.getLogger().log(Level.INFO,
			        rawprefix + " Successfully hooked into Essentials.");
		}
	}

	/**
	 * Delivers a PM-formatted line to the online player with exactly this name, and plays the PM
	 * sound if one is set. An offline or unknown name drops the message silently.
	 */
	public void privateMsg(String msg, String name, Player sender) { // Send
		                                                                 // private
		                                                                 // message
		                                                                 // with
		                                                                 // PM
		                                                                 // System
		Player player = Bukkit.getPlayerExact(name);
		if (player != null) {
			// The pms sound is stored only when this flag is true, so checking the flag first
			// keeps sendSound from playing a missing sound.
			if ((Boolean) settings.get("EnableAMSounds")) {
				sendSound(player.getName(), "PM");
			}

			// Every "@name" in the text becomes "You", so "hi @Steve" sent to Steve reads "hi
			// You". The match is case-sensitive on the name as given.
			msg = msg.replace("@" + name, "You");
			player.sendMessage(ChatColor.DARK_PURPLE + "[" + ChatColor.GOLD + "PM|" + sender.getName() + ChatColor.DARK_PURPLE + "]:" + ChatColor.GOLD + msg);
		}
	}

	/**
	 * Appends a newline and then the text, so each entry sits on its own line and a new file
	 * starts with a blank line. An I/O failure is reported to the console through showMsg and is
	 * not thrown.
	 */
	public void logToFile(File file, String text) { // Write to a file.
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
			writer.newLine();
			writer.write(text);

			writer.flush();
			writer.close();
		} catch (Exception ex) {
			showMsg("ERROR", null, "Unable to log a hashtag/at! Error: " + ex, null);
		}
	}

	/**
	 * Rebuilds settings and replacers from the Configuration file. If the file's Version differs
	 * from currentversion, the file is deleted and recreated with defaults first. One catch covers
	 * the whole block, so a failure part way (an unknown color or sound name, or a missing
	 * Version) leaves every key after the failing one unset after the clear.
	 */
	public void reload() { // Reload the configuration.
		try {
			String savedVersion = configCreator.getConfig("Configuration").getString("Version");
			if (!(savedVersion.equals(currentversion))) {
				configCreator.deleteConfig("Configuration");
				Bukkit.getLogger().log(Level.SEVERE, rawprefix + "Your config file was out of date! You had " + savedVersion + " while ChatTweaks is on " + currentversion);
				configCreator.createConfig("Configuration");
			}
			replacers.clear(); // Clear replacer list - prevents spammed
			                       // replacers onReload.
			settings.clear();

			// Each value is read again through getConfig, and its type must match the cast used by
			// the code that reads it: Boolean flags, ChatColor colors, Sound sounds, Integer quota
			// and String texts.
			settings.put("EnableHash", configCreator.getConfig("Configuration").getBoolean("HashTags.Enable"));
			settings.put("EnableHashFile", configCreator.getConfig("Configuration").getBoolean("HashTags.Count tracker"));
			// ChatColor.valueOf needs the exact enum name, such as GOLD; "gold" throws and stops
			// the rest of the reload.
			settings.put("hashColor", ChatColor.valueOf(configCreator.getConfig("Configuration").
                    getString("HashTags.Color")));

            settings.put("AtSignEnableMax", configCreator.getConfig("Configuration").getBoolean("AtSign.Max.Enable"));
            settings.put("AtSignMaxAmount", configCreator.getConfig("Configuration").getInt("AtSign.Max.Quota"));

			settings.put("EnableAt",
			        configCreator.getConfig("Configuration").getBoolean("AtSign.Enable"));
			settings.put("EnableAtFile", configCreator.getConfig("Configuration").
                    getBoolean("AtSign.Count tracker"));
			settings.put("atColor", ChatColor.valueOf(configCreator.getConfig("Configuration").getString("AtSign.Color")));
			settings.put("EnableAtEveryone", configCreator.getConfig("Configuration").
                    getBoolean("AtSign.Everyone"));
			// The literal NONE turns the sound off and leaves AtSound unset; any other value must
			// be a Sound enum name.
			if (configCreator.getConfig("Configuration").getString("AtSign.Sound").equals("NONE")) {
				settings.put("EnableAtSounds", false);
			} else {
				settings.put("AtSound", Sound.valueOf(configCreator.getConfig("Configuration").getString("AtSign.Sound")));
				settings.put("EnableAtSounds", true);
			}
			settings.put("AtUsernames", configCreator.getConfig("Configuration").
                    getBoolean("AtSign.Only Usernames"));
			settings.put("AtMessages", configCreator.getConfig("Configuration").getBoolean("AtSignMessages.Enable"));
			settings.put("msgPrefix", configCreator.getConfig("Configuration").getString("AtSignMessages.Prefix"));
			if (configCreator.getConfig("Configuration").getString("AtSignMessages.Sound").equals("NONE")) {
				settings.put("EnableAMSounds", false);
			} else {
				settings.put("EnableAMSounds", true);
				settings.put("pms", Sound.valueOf(configCreator.getConfig("Configuration").getString("AtSignMessages.Sound")));
			}
			settings.put("EnableCommand", configCreator.getConfig("Configuration").
                    getBoolean("Command.Enable"));
			settings.put("commandColor", ChatColor.valueOf(configCreator.getConfig("Configuration").getString("Command.Color")));
			settings.put("EnableWorldChangeMsgs", configCreator.getConfig("Configuration").
                    getBoolean("World Changes.Enable"));
			settings.put("WorldChangeMsg", configCreator.getConfig("Configuration").
                    getString("World Changes.Message"));
			settings.put("EnableLogMsgs", configCreator.getConfig("Configuration").getBoolean("Player msgs.Enable"));
			settings.put("PlKickMsg", configCreator.getConfig("Configuration").getString("Player msgs.Kicked Message"));
			settings.put("PlLoginMsg", configCreator.getConfig("Configuration").getString("Player msgs.Login Message"));
			settings.put("PlLogoutMsg", configCreator.getConfig("Configuration").getString("Player msgs.Logout Message"));
			settings.put("FullServerKickMsg", configCreator.getConfig("Configuration").getString("Player Connection.Full Server Message"));
			settings.put("EnableFullServerMsgs", configCreator.getConfig("Configuration").getBoolean("Player Connection.Enable full server"));
			settings.put("WhitelistServerKickMsg", configCreator.getConfig("Configuration").getString("Player Connection.Whitelist Message"));
			settings.put("EnableWhitelistServerMsgs", configCreator.getConfig("Configuration").getBoolean("Player Connection.Enable Whitelist"));
			settings.put("EnableDollars", configCreator.getConfig("Configuration").
                    getBoolean("Dollars.Enable"));
			settings.put("dollarColor", ChatColor.valueOf(configCreator.getConfig("Configuration").getString("Dollars.Color")));
			settings.put("EnableAM", configCreator.getConfig("Configuration").getBoolean("AM.Enable"));
			// Automatic messages are loaded and scheduled only when enabled. The interval is read
			// as a string so that a non-number is caught here and does not abort the whole reload.
			if ((Boolean) settings.get("EnableAM")) {
				amMessages = configCreator.getConfig("Configuration").getList("AM.Messages");
				try {
					interval = Integer.parseInt(configCreator.getConfig("Configuration").getString("AM.Interval"));
				} catch (NumberFormatException e) {
					showMsg("ERROR", null, " Automatic Messages must be a number!", null);
					// Default used when AM.Interval is not a number, so "five" gives 5.
					interval = 5;
				}
				// Only 1 to 999 are accepted; 0, a negative number or 1000 and above disable
				// automatic messages and drop the list.
				if ((interval <= 0) || (interval >= 1000)) {
					amMessages = null;
					settings.put("EnableAM", false);
					showMsg("ERROR", null, " Automatic Messages must be between 0 and 1000! ", null);
				} else {
					// The updater thread does the timing from this interval; its unit is decided
					// there.
					thread.scheduleMessages(interval);
				}
			}
			settings.put("linksColor", configCreator.getConfig("Configuration").getBoolean("Links.Color"));
			settings.put("linkReplacer", configCreator.getConfig("Configuration").
                    getBoolean("Links.Replacer.Enable"));
			settings.put("linksReplacerText", configCreator.getConfig("Configuration").
                    getString("Links.Replacer.ReplaceWith"));
			settings.put("EnableReplacers", configCreator.getConfig("Configuration").
                    getBoolean("Replacers.Enable"));
			settings.put("replacerColor", ChatColor.valueOf(configCreator.getConfig("Configuration").
                    getString("Replacers.Color")));
			if ((Boolean) settings.get("EnableReplacers")) {
				ConfigurationSection sec = configCreator.getConfig("Configuration").getConfigurationSection("Replacers.List");
				if (sec != null) {
					// Only the top-level keys of Replacers.List are walked, and each needs Name
					// and ReplaceWith below it. The map key is Name, so a later entry with the
					// same Name overwrites an earlier one.
					for (String key : sec.getKeys(false)) {
						if (key != null) {
							replacers.put(configCreator.getConfig("Configuration").
                                    getString("Replacers.List." + key + ".Name"),
							        configCreator.getConfig("Configuration").
                                            getString("Replacers.List." + key + ".ReplaceWith"));
						}
					}
				}
			}
			// Read here but acted on by reloadM, which onEnable and the reload command call after
			// this method.
			modifiedMsgs = configCreator.getConfig("Configuration").getBoolean("Misc.Modified Messages");
			settings.put("afkInt", configCreator.getConfig("Configuration").getBoolean("Misc.AFK Integration"));
			settings.put("ShowPrefix", configCreator.getConfig("Configuration").getBoolean("Misc.ShowPrefix"));
			settings.put("msgInt", configCreator.getConfig("Configuration").getBoolean("Misc.MSG Integration"));
			settings.put("EnableEmoticons", configCreator.getConfig("Configuration").
                    getBoolean("Misc.EnableEmoticons"));
			if (configCreator.getConfig("Configuration").getString("Misc.Clear Chat Sound")
			        .equals("NONE")) {
				settings.put("EnableCCSounds", false);
			} else {
				settings.put("EnableCCSounds", true);
				settings.put("ChatClear", Sound.valueOf(configCreator.getConfig("Configuration").getString("Misc.Clear Chat Sound")));
			}
			settings.put("essInt", false); // The chat listener reads it with the hook off too.
			if (configCreator.getConfig("Configuration").getBoolean(
			        "Misc.Hook with Essentials")) {
				// Clearing the cache makes setupPluginToHookInto look the plugin up again on every
				// reload.
				essentials = null;
				settings.put("essInt", configCreator.getConfig("Configuration").
                        getBoolean("Misc.Hook with Essentials"));
				setupPluginToHookInto();
			}

		} catch (Exception e) {
			// The error goes to the stack trace and to the console through showMsg. Nothing is
			// rethrown, so the reload command still sends its success message afterwards.
			e.printStackTrace();
			showMsg("ERROR", null, " There was an error reloading the config! Make sure all items are correct, and reload again. Error: " + e, null);
		}
	}

	@Override
	public void onDisable() {
		// Only logs a line; nothing is written, cancelled or saved here.
		Bukkit.getLogger().info(rawprefix + " Successfully stored all hashtags and at signs.");
	}

	public void sendSound(String pname, String cause) {
		if (cause.equals("PM")) {
			// A leading @ is removed first, so "@Steve" becomes "Steve".
			String name = pname.replaceFirst("@", "");
			// Bukkit.getPlayer also accepts a partial name, unlike the exact lookup in privateMsg,
			// so "Ste" can reach Steve.
			Player target = Bukkit.getPlayer(name);
			if (target != null) {
				target.playSound(target.getLocation(), (Sound) settings.get("pms"), 1.0F, 0.0F);
			}
		} else if (cause.equals("CHATCLEAR")) {
			for (Player player : Bukkit.getOnlinePlayers()) {
				player.playSound(player.getLocation(), (Sound) settings.get("ChatClear"), 1.0F, 0.0F);
			}
		} else {
			String name = pname.replaceFirst("@", "");
			// Case-sensitive: only @Everyone reaches everyone, and @everyone is looked up as a
			// player name.
			if (name.equals("Everyone")) {
				for (Player player : Bukkit.getOnlinePlayers()) {
					player.playSound(player.getLocation(), (Sound) settings.get("AtSound"), 1.0F, 0.0F);
				}
			} else {
				Player target = Bukkit.getPlayer(name);
				if (target != null) {
					target.playSound(target.getLocation(), (Sound) settings.get("AtSound"), 1.0F, 0.0F);
				}
			}
		}
	}

	/**
	 * Dispatches on the msg code. MainScreen and ERROR are handled first; every other code goes
	 * through one of two chains, stored texts from msgs when modifiedMsgs is true or built-in
	 * texts otherwise. Each code expects a set target: MaxAtSignReached, UnAllowedLink and
	 * CommandInvalid use player, most of the rest use sender, and text fills the %Citrus% slot or
	 * the built-in wording. An unknown code sends nothing.
	 */
	public void showMsg(String msg, CommandSender sender, String text,
	        Player player) {
		if (msg.equals("MainScreen")) {
			ChatColor purple = ChatColor.DARK_PURPLE;
			ChatColor gold = ChatColor.GOLD;
			sender.sendMessage(purple + "<>----------<" + gold + "ChatTweaks" + purple + ">----------<>");
			sender.sendMessage(purple + "Developed by" + gold + " @Quillon");
			sender.sendMessage(purple + "Version: " + gold + currentversion);
			// Each command line is listed only to senders holding the permission for that command.
			if (sender.hasPermission("ChatTweaks.Top")) {
				sender.sendMessage(gold + "/ChatTweaks Top " + purple + "[" + gold
				        + "HashTags" + purple + "|" + gold + "AtSigns" + purple
				        + "]" + gold + " -- " + purple + "Get the most trended items!");
			}
			// Everyone sees the Info line unless they hold NoInfoScreen, and operators see it in
			// any case.
			if ((!sender.hasPermission("ChatTweaks.NoInfoScreen"))
			        || (sender.isOp())) {
				sender.sendMessage(gold + "/ChatTweaks Info " + gold + " -- "
				        + purple + "Get a list of all possibilities");
			}
			if (sender.hasPermission("ChatTweaks.ClearChat")) {
				sender.sendMessage(gold + "/ChatTweaks ClearChat " + gold
				        + " -- " + purple + "Clear the chat from spam or other.");
			}
			if (sender.hasPermission("ChatTweaks.reload")) {
				sender.sendMessage(gold + "/ChatTweaks Reload " + purple + "[" + gold + "Config" + purple + "|" + gold + "Messages" + purple + "]" + gold + " -- " + purple + "Reload your config/message file");
			}
			if (sender.hasPermission("ChatTweaks.PurgeData")) {
				sender.sendMessage(gold + "/ChatTweaks PurgeData " + gold + " -- " + purple + "Delete all data stored by this plugin.");
			}
		} // Show the main screen.
		if (msg.equals("ERROR")) {
			// An error goes to player when one is given, and otherwise to the console only when
			// sender is null too. A sender without a player gets nothing from this branch.
			if (player != null) {
				player.sendMessage("##########################################");
				player.sendMessage(prefix + text);
				player.sendMessage("##########################################");
			} else if ((player == null) && (sender == null)) {
				Bukkit.getLogger().log(Level.SEVERE, "####################################################");
				Bukkit.getLogger().log(Level.SEVERE, rawprefix + text);
				Bukkit.getLogger().log(Level.SEVERE, "####################################################");
			}
		} // Send an error message to the player or the console.

		// Any exception in the stored-text chain, such as a key missing from msgs reaching
		// replace, or a null target, becomes a generic error. That error is sent to player, else
		// to sender, else broadcast to the whole server.
		if (modifiedMsgs) { // Modified MSGs
			try {
				// Plugin Msgs
				if (msg.equals("MaxAtSignReached")) {
					player.sendMessage(prefix + msgs.get(msg));
				} if (msg.equals("UnAllowedLink")) {
					// %Citrus% is replaced with text, meaning the rejected link here or the
					// unknown command below.
					player.sendMessage(prefix + msgs.get(msg).replace("%Citrus%", text));
				} if (msg.equals("CommandInvalid")) {
					player.sendMessage(prefix + msgs.get(msg).replace("%Citrus%", text));
				} if (msg.equals("ReloadConfSuccess")) {
					sender.sendMessage(prefix + msgs.get(msg));
				} if (msg.equals("PurgeDataSuccess")) {
					sender.sendMessage(prefix + msgs.get(msg));
				} if (msg.equals("NoPerm")) {
					sender.sendMessage(prefix + msgs.get(msg));
				} if (msg.equals("ErrorFileMissing")) {
					sender.sendMessage("##########################################");
					sender.sendMessage(prefix + msgs.get(msg));
					sender.sendMessage("##########################################");
				} if (msg.equals("UnknownError")) {
					if (player != null) {
						player.sendMessage("##########################################");
						player.sendMessage(prefix + msgs.get(msg));
						player.sendMessage("##########################################");
					} else {
						sender.sendMessage("##########################################");
						sender.sendMessage(prefix + msgs.get(msg));
						sender.sendMessage("##########################################");
					}
				} if (msg.equals("NumberException")) {
					if (player != null) {
						player.sendMessage(prefix + msgs.get(msg));
					}
				} if (msg.equals("DisabledFeature")) {
					sender.sendMessage(prefix + msgs.get(msg));
				} if (msg.equals("ErrorWrongCmd")) {
					sender.sendMessage(prefix + msgs.get(msg));
				} if (msg.equals("PlayerException")) {
					sender.sendMessage(prefix + msgs.get(msg));
				} if (msg.equals("ClearChat")) {
					// %player% becomes the name of whoever cleared the chat, and the line is
					// broadcast once to the whole server.
					Bukkit.getServer().broadcastMessage(prefix + msgs.get(msg).replaceAll("%player%", sender.getName()));
				}
			} catch (Exception e) {
				if (player != null) {
					player.sendMessage("##########################################");
					player.sendMessage(prefix + " An unknown error occured! Please contact your server administrators!");
					player.sendMessage("##########################################");
				} else if (sender != null) {
					sender.sendMessage("##########################################");
					sender.sendMessage(prefix + " An unknown error occured! Please contact your server administrators!");
					sender.sendMessage("##########################################");
				} else {
					Bukkit.getServer().broadcastMessage(prefix + "An unknown error occured! Please contact your server administrators with ID: NPE1M");
				}
			}
		} else { // Regular MSGs
			// Plugin Msgs
			if (msg.equals("MaxAtSignReached")) {
				// Built-in wording, used when modified messages are off or after reloadM reset
				// them; the codes match the stored-text chain above.
				player.sendMessage(prefix + "You have reached the maximum At Sign per Chat!");
			} if (msg.equals("NumberException")) {
				if (player != null) {
					player.sendMessage(prefix + "Please use numbers after your dollar signs ($). Or your number was too big.");
				}
			} if (msg.equals("UnAllowedLink")) {
				player.sendMessage(prefix + "Link " + text + " is not allowed in the chat!");
			} if (msg.equals("CommandInvalid")) {
				player.sendMessage(prefix + "Command " + text + " is not recognized!");
			} if (msg.equals("ReloadConfSuccess")) {
				sender.sendMessage(prefix + " You've successfully reloaded the config/messages file!");
			} if (msg.equals("PurgeDataSuccess")) {
				sender.sendMessage(prefix + " You've successfully deleted all hashtags and ats!");
			} if (msg.equals("NoPerm")) {
				sender.sendMessage(prefix + " You don't have permission to do this!");
			} if (msg.equals("ErrorFileMissing")) {
				sender.sendMessage("##########################################");
				sender.sendMessage(prefix + " A file is missing! Please contact your server administrators!");
				sender.sendMessage("##########################################");
			} if (msg.equals("UnknownError")) {
				if (player != null) {
					player.sendMessage("##########################################");
					player.sendMessage(prefix + " A unknown error occured! Please contact your server administrators!");
					player.sendMessage("##########################################");
				} else {
					sender.sendMessage("##########################################");
					sender.sendMessage(prefix + " A unknown error occured! Please contact your server administrators!");
					sender.sendMessage("##########################################");
				}
			} if (msg.equals("DisabledFeature")) {
				sender.sendMessage(prefix + " This feature is disabled!");
			} if (msg.equals("ErrorWrongCmd")) {
				sender.sendMessage(prefix + "This is not the right command...");
			} if (msg.equals("PlayerException")) {
				sender.sendMessage(prefix + "This player could not be found.");
			} if (msg.equals("ClearChat")) {
				Bukkit.getServer().broadcastMessage(
				        prefix + "The chat has been cleared by " + ChatColor.RED
				                + sender.getName() + ChatColor.GOLD + "!");
			}
		}
	}

	/**
	 * Refills msgs from the messages file's Messages section while modifiedMsgs is on. The file is
	 * recreated first if its Version differs from currentversion. If any key has no value, it
	 * turns modifiedMsgs off, deletes the file and stops, so showMsg falls back to the built-in
	 * texts. With the option off, it only logs an error block.
	 */
	public void reloadM() { // Reload the messages file.
		if (modifiedMsgs) {
			String savedVersion = configCreator.getConfig("messages").getString("Version");
			if (!(savedVersion.equals(currentversion))) {
				configCreator.deleteConfig("messages");
				Bukkit.getLogger().log(Level.SEVERE, rawprefix + "Your messages file was out of date! You had " + savedVersion + " while ChatTweaks is on " + currentversion);
				configCreator.createConfig("messages");
			}
			msgs.clear(); // Clear msgs list - prevents spammed messages
			                  // onReload.
			ConfigurationSection sec = configCreator.getConfig("messages").
                    getConfigurationSection("Messages");
			if (sec != null) {
				for (String key : sec.getKeys(false)) {
					if (key != null) {
						// The value is stored before the null check, so a key with no value is
						// already in msgs when the reset below fires; it is never read, because
						// modifiedMsgs is then false.
						msgs.put(key, configCreator.getConfig("messages").getString("Messages." + key));
						if (configCreator.getConfig("messages").getString("Messages." + key) == null) {
							modifiedMsgs = false;
							configCreator.deleteConfig("messages");
							Bukkit.getLogger().log(Level.SEVERE, rawprefix + "Your messages file had incorrect fields! So we deleted it and used the default messages.");
							return;
						}
					}
				}
			}
		} else {
			Bukkit.getLogger().log(
			        Level.SEVERE,
			        rawprefix
			                + "##########################################");
			Bukkit.getLogger().log(Level.SEVERE, rawprefix + "Someone attempted to reload the messages file while having the option disabled in the configuration file!");
			Bukkit.getLogger().log(
			        Level.SEVERE,
			        rawprefix
			                + "##########################################");
		}
	} // end of reloadM()

	// On plugin commands.
	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
	        String commandLabel, String[] args) {
		// Handles /ChatTweaks and /CT by argument count. No argument shows the main screen. One
		// argument picks ClearChat (CC), Info, PurgeData (PD) or reload. Two pick reload
		// Config|messages or top HashTags|AtSigns. Three or more arguments, and any other first
		// word with two, do nothing. It always returns true, so Bukkit never prints the usage
		// text.
		if ((commandLabel.equalsIgnoreCase("ChatTweaks"))
		        || (commandLabel.equalsIgnoreCase("CT"))) {
			if (args.length == 0) { // display main screen.
				showMsg("MainScreen", sender, null, null);
			} else if (args.length == 1) {
				if ((args[0].equalsIgnoreCase("ClearChat"))
				        || (args[0].equalsIgnoreCase("CC"))) {
					if (sender.hasPermission("ChatTweaks.ClearChat")) { // ClearChat
						// System.
						for (Player player : Bukkit.getOnlinePlayers()) {
							// Sends 119 blank lines to push old chat out of view.
							for (int line = 0; line < 119; line++) {
								player.sendMessage(" ");
							}
						}
						// Then plays the optional sound to everyone and broadcasts who cleared
						// the chat, once.
						if ((Boolean) settings.get("EnableCCSounds")) {
							sendSound(sender.getName(), "CHATCLEAR");
						}
						showMsg("ClearChat", sender, null, null);
					} else {
						showMsg("NoPerm", sender, null, null);
					}
				} else if (args[0].equalsIgnoreCase("Info")) { // Display
					// possibilities.
					if ((sender.hasPermission("ChatTweaks.NoInfoScreen")) && (!sender.isOp())) {
						showMsg("NoPerm", sender, null, null);
					} else {
						ChatColor purple = ChatColor.DARK_PURPLE;
						ChatColor gold = ChatColor.GOLD;
						sender.sendMessage(purple + "<>----------<" + gold + "Possibilities" + purple + ">----------<>");
						// Each line starts with the configured ChatColor object, whose string form
						// is the color code, so each symbol is shown in its configured color.
						sender.sendMessage(settings.get("atColor") + "@" + gold
						        + " - " + purple + " Prefix a playername with @ and it will send him a sound.");
						sender.sendMessage(settings.get("hashColor") + "#" + gold
						        + " - " + purple + " Prefix words with # and it will make it a category");
						sender.sendMessage(settings.get("commandColor") + "/"
						        + gold + " - " + purple + " Prefix commands with a / will color them.");
						sender.sendMessage(settings.get("dollarColor") + "$" + gold
						        + " - " + purple + " Prefix dollors with a $ will color them.");
						sender.sendMessage(settings.get("replacerColor") + "!" + gold
						        + " - " + purple + " Replace words starting with ! with important info.");
						sender.sendMessage(gold + "!website" + gold + " - " + purple
						        + " will give you " + settings.get("replacerColor") + " www.yourwebsite.com");
						sender.sendMessage(settings.get("hashColor") + "#afk" + gold + " - "
						        + purple + " If this option is enabled, you will go AFK using Essentials system.");
						sender.sendMessage(settings.get("atColor") + "@Everyone" + gold + " - "
						        + purple + " If this option is enabled, you will be able to send a sound to everyone");
					}
				} else if ((args[0].equalsIgnoreCase("PurgeData"))
				        || (args[0].equalsIgnoreCase("PD"))) {
					// Delete all data files.
					if (sender.hasPermission("ChatTweaks.PurgeData")) {
						try {
							// Deletes the whole data folder under the plugin folder, which holds
							// the HashTag and AtSign log files that the top command reads.
							File file = new File(getDataFolder() + "/data");
							ChatTweaksDeleter.delete(file);
							showMsg("PurgeDataSuccess", sender, null, null);
						} catch (Exception e) {
							showMsg("ERROR", null, "Error purging data!", sender instanceof Player ? (Player) sender : null);
							showMsg("ERROR", sender, "PLAYER", null);
						}
					} else {
						showMsg("NoPerm", sender, null, null);
					}
				} else if (args[0].equalsIgnoreCase("reload")) {
					// Reload config and messages.
					if (sender.hasPermission("ChatTweaks.reload")) {
						// The one-word reload reloads both files. reloadM only logs an error when
						// modified messages are off, and the success message is sent anyway.
						reload();
						reloadM();
						showMsg("ReloadConfSuccess", sender, null, null);
					} else {
						showMsg("NoPerm", sender, null, null);
					}
				} else { // Err wrong command.
					showMsg("ErrorWrongCmd", sender, null, null);
					showMsg("MainScreen", sender, null, null);
				}
			} else if (args.length == 2) {
				if (args[0].equalsIgnoreCase("reload")) { // Reload on command.
					if (sender.hasPermission("ChatTweaks.Reload")) {
						if (args[1].equalsIgnoreCase("Config")) {
							reload();
							showMsg("ReloadConfSuccess", sender, null, null);
						} else if (args[1].equalsIgnoreCase("messages")) {
							reloadM();
							showMsg("ReloadConfSuccess", sender, null, null);
						} else {
							showMsg("ErrorWrongCmd", sender, null, null);
							showMsg("MainScreen", sender, null, null);
						}
					} else {
						showMsg("NoPerm", sender, null, null);
					}
				}
				// Each Top report checks its Count tracker flag, reads its log file with
				// fileSearch, then shows the most frequent entry and how many times it was logged.
				if (args[0].equalsIgnoreCase("top")) { // Show most trended items.
					if (args[1].equalsIgnoreCase("HashTags")) {
						if ((Boolean) settings.get("EnableHashFile")) {
							File file = new File(getDataFolder() + "/data", "/HashTagSignLogs.txt");
							// find runs before the exists check, so it is also called when the
							// file is absent.
							fileSearch.find(file);
							if (file.exists()) {
								sender.sendMessage(ChatColor.DARK_PURPLE + "<>----------<" + ChatColor.GOLD
								        + "ChatTweaks Top Trends"
								        + ChatColor.DARK_PURPLE + ">----------<>");
								if (fileSearch.getSet() != null) {
									// getTop gives the most frequent entry, and getSetInt gives
									// that entry's count.
									String top = fileSearch.getTop();
									sender.sendMessage(ChatColor.DARK_PURPLE + "Most treneded hashtag: "
									        + ChatColor.GOLD + top + ChatColor.DARK_PURPLE + " entered "
									        + ChatColor.GOLD + fileSearch.getSetInt(top) + ChatColor.DARK_PURPLE + " times.");
								} else {
									showMsg("UnknownError", sender, null, null);
									Bukkit.getLogger().log(Level.SEVERE, rawprefix
									        + "The hashtag set is null!");
								}
							} else {
								showMsg("ErrorFileMissing", sender, null, null);
							}
						} else {
							showMsg("DisabledFeature", sender, null, null);
						}
					} else if (args[1].equalsIgnoreCase("AtSigns")) {
						if ((Boolean) settings.get("EnableAtFile")) {
							File file = new File(getDataFolder() + "/data", "/AtSignLogs.txt");
							fileSearch.find(file);
							if (file.exists()) {
								sender.sendMessage(ChatColor.DARK_PURPLE + "<>----------<" + ChatColor.GOLD
								        + "ChatTweaks Top AtSigns"
								        + ChatColor.DARK_PURPLE + ">----------<>");
								if (fileSearch.getSet() != null) {
									String top = fileSearch.getTop();
									sender.sendMessage(ChatColor.DARK_PURPLE + "Most called person: "
									        + ChatColor.GOLD + top + ChatColor.DARK_PURPLE + " entered " + ChatColor.GOLD + fileSearch.getSetInt(top)
									        + ChatColor.DARK_PURPLE + " times.");
								} else {
									showMsg("UnknownError", sender, null, null);
								}
							} else {
								showMsg("ErrorFileMissing", sender, null, null);
								Bukkit.getLogger().log(Level.SEVERE, rawprefix + "The at set is null!");
							}
						} else {
							showMsg("DisabledFeature", sender, null, null);
						}
					} else { // main screen
						showMsg("MainScreen", sender, null, null);
					}

				}
			}
		}
		return true;
	}

	/**
	 * Index of the last automatic message sent. It starts at -1 so the first Run sends entry 0.
	 */
	public int id = -1;

	/**
	 * Broadcasts the next automatic message in rotation; with three messages, successive calls
	 * send entries 0, 1, 2, 0. Color codes written with & are turned into chat colors, so &c shows
	 * red. amMessages must be non-null, which holds only while automatic messages are enabled with
	 * a valid interval.
	 */
	public void Run() {
		id++;
		// Checked after the increment. It also covers a list that shrank on reload: an id past the
		// new end restarts at 0.
		if (id >= amMessages.size()) {
			id = 0;
		}
		Bukkit.broadcastMessage(prefix + ChatColor
                .translateAlternateColorCodes('&', (String) amMessages.get(id)));
	}

	/**
	 * Keeps only the digits and parses them, so "v1.2.10" gives 1210. A string with no digits, or
	 * with more digits than an int can hold, makes parseInt fail; the error is logged and 0 is
	 * returned.
	 */
	public int toInteger(String str) {
		int ret = 0;
		try {
			ret = Integer.parseInt(str.replaceAll("[^0-9]", ""));
		} catch (Exception ex) {
			showMsg("ERROR", null, "Error while verifying version! Ex:" + ex, null);
		}
		return ret;
	}
}
