package com.evmemex.chattweaks;

import static com.evmemex.chattweaks.ChatTweaks.prefix;
import static org.bukkit.ChatColor.DARK_GRAY;
import static org.bukkit.ChatColor.DARK_GREEN;
import static org.bukkit.ChatColor.DARK_PURPLE;
import static org.bukkit.ChatColor.DARK_RED;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.RESET;
import static org.bukkit.ChatColor.YELLOW;

import java.io.File;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ChatTweaksListeners implements Listener {

	private ChatTweaks plugin;
	public ChatTweaksListeners(ChatTweaks tweaks) {
		plugin = tweaks;
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent e) { //Broadcasted for join
		// The update notice goes only to ops.
		if(e.getPlayer().isOp() && plugin.hasUpdate) {
			e.getPlayer().sendMessage(prefix + "An update has been found!");
			e.getPlayer().sendMessage(prefix + "You have " + DARK_PURPLE + plugin.currentversion + GOLD + " while ChatTweaks has " + DARK_PURPLE + plugin.newversion);
			e.getPlayer().sendMessage(prefix + "Update at: http://dev.bukkit.org/server-mods/chat-tweaks/");
		}
		// Config values are cast directly, so EnableLogMsgs and the message keys must hold a
		// Boolean and a String.
		if((boolean)plugin.settings.get("EnableLogMsgs")) { //Let all our users join
			String s = (String)plugin.settings.get("PlLoginMsg"); //Gets the configured login message
			if(s.contains("%p%")) { //Get the player name
				s = s.replaceAll("%p%", e.getPlayer().getName());
			}
			if(s.contains("%dp%")) {
				s = s.replace("%dp%", e.getPlayer().getDisplayName());
			}
			s = ChatColor.translateAlternateColorCodes('&', s);
			e.setJoinMessage(DARK_GREEN + "[" + GREEN + "+" + DARK_GREEN + "]" + GREEN + s); //Broadcast join message
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerLogout(PlayerQuitEvent e) { //Broadcast for leaving
		//Let all our users leave
		if((boolean)plugin.settings.get("EnableLogMsgs")) {
			String s = (String)plugin.settings.get("PlLogoutMsg");
			if(s.contains("%p%")) {
				s = s.replace("%p%", e.getPlayer().getName());
			}
			if(s.contains("%dp%")) {
				s = s.replace("%dp%", e.getPlayer().getDisplayName());
			}
			s = ChatColor.translateAlternateColorCodes('&', s);
			e.setQuitMessage(DARK_RED + "[" + RED + "-" + DARK_RED + "]" + RED + s);
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerKicked(PlayerKickEvent e) { //Broadcasted for kicked
		if((boolean)plugin.settings.get("EnableLogMsgs")) {
			String s = (String)plugin.settings.get("PlKickMsg");
			if(s.contains("%p")) {
				s = s.replace("%p%", e.getPlayer().getName());
			}
			if(s.contains("%r%")) {
				s = s.replace("%r%", e.getReason());
			}
			if(s.contains("%dp%")) {
				s = s.replace("%dp%", e.getPlayer().getDisplayName());
			}
			s = ChatColor.translateAlternateColorCodes('&', s);
			e.setLeaveMessage(DARK_RED + "[" + RED + "*" + DARK_RED + "]" + RED + s);
		}
	}

	/**
	 * Only the kick message is rewritten; the login result is never changed.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerPrelogin(PlayerLoginEvent e) { //If someone tries, but is not allower into the server, varrying reasons.
		if(e.getResult().equals(PlayerLoginEvent.Result.KICK_FULL)) {
			if((boolean)plugin.settings.get("EnableFullServerMsgs")) { //Fullserver kick
				String s = ChatColor.translateAlternateColorCodes('&', (String)plugin.settings.get("FullServerKickMsg")); //Actually set the message.
				e.setKickMessage(s);
			}
		}
		if(e.getResult().equals(PlayerLoginEvent.Result.KICK_WHITELIST)) {
			if((boolean)plugin.settings.get("EnableWhitelistServerMsgs")) { //Whitelisted kick
				String s = ChatColor.translateAlternateColorCodes('&', (String)plugin.settings.get("WhitelistServerKickMsg")); //Set the message, again.
				e.setKickMessage(s);
			}
		}
	}

	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerWorld(PlayerChangedWorldEvent e) { //On any player world change.
		if((Boolean)plugin.settings.get("EnableWorldChangeMsgs")) { //Are we enabled?
			String s = (String)plugin.settings.get("WorldChangeMsg");
			if(s.contains("%p")) {
				s = s.replace("%p%", e.getPlayer().getName()); //Player name
			}
			if(s.contains("%dp%")) {
				s = s.replace("%dp%", e.getPlayer().getDisplayName());
			}
			if(s.contains("%w%")) {
				s = s.replace("%w%", e.getPlayer().getWorld().getName()); //New world
			}
			if(s.contains("%f%")) {
				s = s.replace("%f%", e.getFrom().getName()); //Old world
			}
			s = ChatColor.translateAlternateColorCodes('&', s);
			// World changes are broadcast to every online player instead of being set on the
			// event.
			Bukkit.broadcastMessage(DARK_GREEN + "[" + GREEN + "+" + DARK_GREEN + "]" + YELLOW + s);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerChatEvent(AsyncPlayerChatEvent e) {
		// At HIGHEST priority, a chat that was already cancelled is left alone.
		if(e.isCancelled()) {
			return;
		}
		// atAmount counts the highlighted @ signs in one message, so it restarts at 1 for each
		// chat event.
		int atAmount = 1; //Reset our number so even if it's not used, it won't care.
		// Group 0 includes the leading whitespace when the marker is not at the start, which is
		// why later checks also test " /" and " $", or trim it. Group 1 is the word after the marker
		// run and always has at least one character.
		Pattern atPattern = Pattern.compile("(?:\\s|\\A)[@]+([A-Za-z0-9-_]+)"); //Regex @
		Pattern pattern = Pattern.compile("(?:\\s|\\A)[@#$!/]+([A-Za-z0-9-_]+)"); //Regex everything
		StringBuffer sb = new StringBuffer(); //Collects the rewritten message.

		String message = e.getMessage(); //Actually get the message

		// Emoticons are converted before the PM and marker handling, so the matcher sees "☺"
		// rather than ":)". The message is set here so the change holds even when no marker
		// follows.
		if((boolean)plugin.settings.get("EnableEmoticons")) {
			if(e.getPlayer().hasPermission("ChatTweaks.Emoticons")) {
				if(message.contains(":)") || message.contains("C:")) { //Final Product ":) > ☺"
					message = message.replace(":)", "☺");
					message = message.replace("C:", "☺");
				}
				if(message.contains(":(") || message.contains(":C")) {
					message = message.replace(":(", "☹");
					message = message.replace(":C", "☹");
				}
				if(message.contains("<3")) {
					message = message.replaceAll("<3", "♥");
				}
				e.setMessage(message);
			}
		}
		if(message.startsWith("~") && (boolean)plugin.settings.get("EnableAt")) { //Do we want to enable private messages and are we enabled?
			if((boolean)plugin.settings.get("AtMessages")) { //Private messages
				Matcher atMatcher = atPattern.matcher(message);

				// Any message starting with "~" but not "~ @" is cancelled with a syntax hint.
				if(!message.startsWith("~ @")) { //The optimal PM thing would be "~ @"
					e.getPlayer().sendMessage(prefix + " Proper syntax for ChatTweaks messages is ~ @[PlayerName] [msg]");
					e.setCancelled(true);
					return;
				}
				if((boolean)plugin.settings.get("essInt") && (boolean)plugin.settings.get("msgInt")) { //Are we "integrating" with Essentials? 
					e.setCancelled(true); //Cancel the running event.
					if(e.getPlayer().hasPermission("Essentials.msg")) { //Does the player even have a permission of sending messages/
						while(atMatcher.find()) {
							Player p = Bukkit.getPlayer(atMatcher.group(1)); //Get a player from the match
							if(p != null) { //The player may not be online
								// Only names of 3 to 15 characters, inclusive, are passed on.
								if(!(atMatcher.group(1).length() < 3 | atMatcher.group(1).length() > 15)) { //Player name is fine, send away!
									plugin.msgEr(atMatcher.group(1), message, e.getPlayer());
								}

							}
							else {
								plugin.showMsg("PlayerException", e.getPlayer(), null, null);
							}
						}
					}
				}
				else { //Not integrating, so handle the private message ourselves.
					// Sending is allowed to ops and to anyone without ChatTweaks.NoMsgs.
					if(!e.getPlayer().hasPermission("ChatTweaks.NoMsgs") | e.getPlayer().isOp()) { //Is it even possible to send PMs via CT?
						e.setCancelled(true); //Cancel the event.
						// The first @ match echoes the PM to the sender and to every op or holder
						// of ChatTweaks.RecievePMs.
						if(atMatcher.find()) {
							e.getPlayer().sendMessage(DARK_GRAY + "[" + GOLD + "PM|" + e.getPlayer().getName() + DARK_GRAY + "]:" + GOLD + e.getMessage()); //Echo the message back to the sender.
							Bukkit.getLogger().log(Level.INFO, plugin.rawprefix + "Player Private Chat: " + e.getPlayer().getName() + "->" + atMatcher.group(1) + ":" + e.getMessage()); //Log to console.
							for(Player pl : Bukkit.getOnlinePlayers()) { //Send it to everyone allowed to see PMs.
								if(pl.isOp() | pl.hasPermission("ChatTweaks.RecievePMs")) { //Do people want to reieve PMs?
									pl.sendMessage(DARK_GRAY + "[" + GOLD + "PM|" + e.getPlayer().getName() + DARK_GRAY + "]:" + GOLD + e.getMessage());
								}
							}
						}
						atMatcher.reset(); //Start over so the first named player gets it too.
						while(atMatcher.find()) {
							// Names of 3 to 15 characters are accepted, as on the Essentials path.
							if(!(atMatcher.group(1).length() < 3 | atMatcher.group(1).length() > 15)) { //Player name is fine, send away!
								plugin.privateMsg(e.getMessage(), atMatcher.group(1), e.getPlayer());
							}
						}
					}
					else {
						e.getPlayer().sendMessage(prefix + GOLD + "You can't make private messages using At Signs!");
					}
				}
			}
		}
		// Messages without any marker skip the matcher and keep the text set above.
		if(message.contains("#") | message.contains("@") | message.contains("/") | message.contains("$") | message.contains("\\$") | message.contains("!")) {
			Matcher matcher = pattern.matcher(message);
			while(matcher.find()) {
				String word = message;
				if((boolean)plugin.settings.get("ShowPrefix")) { //Show prefix?
					word = matcher.group(0);
				}
				else {
					// With the prefix hidden, "/" and "$" matches keep their marker, because the
					// "/" and "$" checks below read it from word. The other markers are dropped and
					// the space before them kept; their checks read the marker from group 0.
					if(matcher.group(0).trim().startsWith("/") | matcher.group(0).trim().charAt(0) == '$') {
						word = matcher.group(0);
					}
					else {
						word = matcher.group(0).replaceFirst("[@#$!/]+", "");
					}
				}
				if(matcher.group(0).trim().startsWith("!")) { //This will be an exclamation mark.
					if(e.getPlayer().isOp() | !e.getPlayer().hasPermission("ChatTweaks.NoReplacers")) { //Do we have access to remplacers?
						if((boolean)plugin.settings.get("EnableReplacers")) { //Are we enabled?
							//On to the replacing
							for(String key : plugin.replacers.keySet()) { //Just a for loop around the replacers map
								if(key.equalsIgnoreCase(matcher.group(1))) { //We have a worthey replacer! Replace it, nothing to complicated.
									// The key is compared ignoring case, and the leading space
									// keeps the replacement separated from the previous word.
									matcher.appendReplacement(sb, plugin.settings.get("replacerColor") + " " + plugin.replacers.get(key) + RESET);
								}
							}
						}
					}
				}
				if((word.startsWith("/") | word.startsWith(" /"))) {
					if(e.getPlayer().isOp() | !e.getPlayer().hasPermission("ChatTweaks.NoCommand")) {
						if((boolean)plugin.settings.get("EnableCommand")) { //Are we enabled?
							// The pattern allows "-" in the word, so "/tp-home" is shown as "/tp
							// home".
							if(word.contains("-")) {
								word = word.replaceAll("-", " ");
							}
							matcher.appendReplacement(sb, plugin.settings.get("commandColor") + Matcher.quoteReplacement(word) + RESET);
						}
					}
				}
				// word is never empty here, since group 1 always matches at least one character.
				if(word.charAt(0) == '$' || (word.length() > 1 && word.charAt(1) == '$' && word.charAt(0) == ' ')) {
					if(e.getPlayer().isOp() | !e.getPlayer().hasPermission("ChatTweaks.NoDollarSigns")) {
						if((boolean)plugin.settings.get("EnableDollars")) {
							try {
								word = word.replaceAll("\\$", "");
								long l = Long.parseLong(word.trim()); //A mid-line amount has a leading space.
								// The backslash keeps appendReplacement from reading "$" as a
								// group reference, so "$250" comes out as a literal "$250" in
								// dollarColor.
								matcher.appendReplacement(sb, (word.startsWith(" ") ? " " : "") + plugin.settings.get("dollarColor") +"\\"+ "$" + l + RESET);
							} catch(final NumberFormatException nume) {
								// A non-numeric amount such as "$abc" returns before appendTail,
								// so the message goes out with only the emoticon changes.
								plugin.showMsg("NumberException", null, null, e.getPlayer());
								return;
							} catch(final Exception ex) {
								plugin.showMsg("UnknownError", null, null, e.getPlayer());
							}
						}
					}
				}
				if(matcher.group(0).trim().startsWith("#")) {
					if(e.getPlayer().isOp() | !e.getPlayer().hasPermission("ChatTweaks.NoHashTags")) {
						if((boolean)plugin.settings.get("EnableHash")) {
							if(matcher.group(0).trim().equalsIgnoreCase("#afk")) {
								if((boolean)plugin.settings.get("afkInt") && (boolean)plugin.settings.get("essInt")) {
									try {
										if((boolean)plugin.settings.get("afkInt") && (boolean)plugin.settings.get("essInt")) {
											plugin.afkEr(e.getPlayer().getName());
										}
									} catch(Exception exe) {
										Bukkit.getLogger().log(Level.SEVERE, plugin.getName() + "Error trying to AFK! Error: " + exe);
									}
								}
							}
							// The hashtag is coloured whether or not the AFK call ran.
							matcher.appendReplacement(sb, plugin.settings.get("hashColor") + Matcher.quoteReplacement(word) + RESET); //The final product.
							if((boolean)plugin.settings.get("EnableHashFile")) {
								// The data folder is created on first use.
								final File f = new File(plugin.getDataFolder() + "/data");
								if(!f.exists()) {
									f.mkdir();
								}
								final File htl = new File(plugin.getDataFolder() + "/data", "/HashTagSignLogs.txt");
								if(htl.exists()) {
									// Only the tag text without the "#" is logged.
									plugin.logToFile(htl, matcher.group(1));
								}
								else {
									try
									{
										htl.createNewFile();
										plugin.logToFile(htl, matcher.group(1));
									} catch(final Exception ex) {
										Bukkit.getLogger().log(Level.SEVERE, plugin.rawprefix + "Unable to create a hashtag file! Error: " + ex);
									}
								}
							}
						}
					}
				}
				// "@Everyone" also falls through to the ordinary @ handling below.
				if(matcher.group(0).trim().equalsIgnoreCase("@Everyone")) {
					if(e.getPlayer().hasPermission("ChatTweaks.AtEveryone")) {
						if((boolean)plugin.settings.get("EnableAtEveryone")) {
							plugin.sendSound("Everyone", "CHAT"); //Plays the at sound to every online player.
						}
					}
				}
				if(matcher.group(0).trim().startsWith("@")) {
					if(!e.getPlayer().isOp() && e.getPlayer().hasPermission("ChatTweaks.NoAts")) {
						// A player with ChatTweaks.NoAts leaves this @ untouched; it is copied
						// as-is later.
						continue;
					}
					if((boolean)plugin.settings.get("EnableAt")) {
						if((boolean)plugin.settings.get("AtUsernames")) {
							Player p = Bukkit.getPlayer(matcher.group(1));
							if(p != null) {
								if((boolean)plugin.settings.get("ShowPrefix")) {
									word = "@" + p.getName(); //Show prefix
								}
								else {
									word = p.getName(); //Hide prefix
								}
							}
							else {
								// An @ naming someone who is not online is shown as "~".
								word = "~";
							}
						}
						// The trailing space before RESET is added to every highlighted @. A rebuilt
						// name, or "~", keeps the space before it, ahead of the colour.
						matcher.appendReplacement(sb, (!word.startsWith(" ") && matcher.group(0).startsWith(" ") ? " " : "") + plugin.settings.get("atColor") + Matcher.quoteReplacement(word) + " " + RESET);
						if((boolean)plugin.settings.get("AtSignEnableMax")) {
							// The limit is checked after the current @ is appended. With
							// AtSignMaxAmount 3, the third @ is still coloured and then the loop
							// stops, skipping its sound and log. Later matches stay as plain text
							// through appendTail.
							if(atAmount >= (int)plugin.settings.get("AtSignMaxAmount")) {
								plugin.showMsg("MaxAtSignReached", null, null, e.getPlayer());

								break;
							}
							atAmount++;
						}
						if((boolean)plugin.settings.get("EnableAtSounds")) {
							plugin.sendSound(matcher.group(1), "CHAT");
						}
						if((boolean)plugin.settings.get("EnableAtFile")) {
							final File f = new File(plugin.getDataFolder() + "/data");
							if(!f.exists()) {
								f.mkdir();
							}
							final File al = new File(plugin.getDataFolder() + "/data", "/AtSignLogs.txt");
							if(al.exists()) {
								plugin.logToFile(al, matcher.group(1));
							}
							else {
								try
								{
									al.createNewFile();
									plugin.logToFile(al, matcher.group(1));
								} catch(final Exception ex) {
									Bukkit.getLogger().log(Level.SEVERE, plugin.getName() + "Unable to create a at file! Error: " + ex);
								}
							}
						}
					}
				}
			}
			// Matches that were skipped or never replaced are carried along as their original
			// text, either by the next appendReplacement or here.
			matcher.appendTail(sb);
			e.setMessage(sb.toString());
			return;
		}
	}
}
