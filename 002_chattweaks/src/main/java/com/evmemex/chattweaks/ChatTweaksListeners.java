/*
 * Rewrites join, quit, kick and world-change messages, and player chat, from values in
 * plugin.settings. Each server message fills its template's placeholders, translates '&' colour
 * codes and puts a coloured bracket marker in front. Chat may first swap emoticons. A message that
 * starts with the configured prefix can then become a private message through plugin.msgEr or
 * plugin.privateMsg. Last, @, # and / tags are recoloured, and each may be logged to a file, play
 * a sound or mark the sender as away.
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
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Handles join, quit, kick, world-change and chat events. Every toggle and template is read from
 * plugin.settings when the event fires and cast to Boolean or String, so each key must hold that type.
 */
public class ChatTweaksListeners implements Listener {

	/**
	 * Shared plugin whose settings map, message helpers and data folder the handlers read.
	 */
	private ChatTweaks	plugin;
	
	public ChatTweaksListeners(ChatTweaks plugin) {
		this.plugin = plugin;
	}
	
	@EventHandler (priority = EventPriority.NORMAL)
	public void onPlayerLogin( PlayerJoinEvent e ) {
		
		  // When join/leave messages are off, the event's join message is left as it was.
		  if ((Boolean)plugin.settings.get("EnableLogMsgs")) {
	    
			  String s = (String)plugin.settings.get("PlLoginMsg");
			  
			  // %p% becomes the display name, so '&a%p% joined' for display name Steve ends as
			  // green 'Steve joined'.
			  if(s.contains("%p%")) {
				  s = s.replace("%p%", e.getPlayer().getDisplayName());
				  s = ChatColor.translateAlternateColorCodes('&', s);
			  } else {
				  s = ChatColor.translateAlternateColorCodes( '&', s );
			  }
	      // The marker comes before the template, so colour codes in the template override the
	      // yellow.
	      e.setJoinMessage(ChatColor.DARK_GREEN + "[" + ChatColor.GREEN + "+" + ChatColor.DARK_GREEN + "]" + ChatColor.YELLOW + s);
	    }
	}
	
	@EventHandler (priority = EventPriority.NORMAL)
	public void onPlayerLogout( PlayerQuitEvent e ) {
		
		if ((Boolean)plugin.settings.get("EnableLogMsgs")) {
		  
		  String s = (String)plugin.settings.get("PlLogoutMsg");
		  
		  if(s.contains("%p%")) {
			  s = s.replace("%p%", e.getPlayer().getDisplayName());
			  s = ChatColor.translateAlternateColorCodes('&', s);
		  } else {
			  s = ChatColor.translateAlternateColorCodes( '&', s );
		  }
		  s = ChatColor.translateAlternateColorCodes( '&', s );
		  e.setQuitMessage(ChatColor.DARK_RED + "[" + ChatColor.RED + "-" + ChatColor.DARK_RED + "]" + ChatColor.YELLOW + s);
		}
	}
	
	@EventHandler (priority = EventPriority.NORMAL)
	public void onPlayerKicked( PlayerKickEvent e ) {
		
		if ((Boolean)plugin.settings.get("EnableLogMsgs")) {
		  
		  // The kick message uses the plain player name rather than the display name.
		  String s = (String)plugin.settings.get("PlKickMsg");
		  
		  if(s.contains("%p")) {
			  s = s.replace("%p%", e.getPlayer().getName());
		  }
		  if(s.contains("%r%")) {
			  // %r% takes the reason text carried by the kick event.
			  s = s.replace("%r%", e.getReason());
		  }
		  
		  s = ChatColor.translateAlternateColorCodes( '&', s );
		  e.setLeaveMessage(ChatColor.DARK_RED + "[" + ChatColor.RED + "*" + ChatColor.DARK_RED + "]" + ChatColor.YELLOW + s);
		}
	}
	
	/**
	 * MONITOR priority fits here because this handler only broadcasts and does not change the
	 * event.
	 */
	@EventHandler (priority = EventPriority.MONITOR)
	public void onPlayerWorld ( PlayerChangedWorldEvent e ) {
		
		if ((Boolean)plugin.settings.get("EnableWorldChangeMsgs")) {
			
			String s = (String)plugin.settings.get("WorldChangeMsg");
			
			if(s.contains("%p")) {
				s = s.replace("%p%", e.getPlayer().getName());
			}
			// %w% is the world the player is in now, and %f% is the world they left.
			if(s.contains("%w%")) {
				s = s.replace("%w%", e.getPlayer().getWorld().getName());
			}
			if(s.contains("%f%")) {
				s = s.replace("%f%", e.getFrom().getName());
			}
			
			s = ChatColor.translateAlternateColorCodes( '&', s );
			Bukkit.broadcastMessage(ChatColor.DARK_GREEN + "[" + ChatColor.GREEN + "+" + ChatColor.DARK_GREEN + "]" + ChatColor.YELLOW + s);
			
		}
	}
	
	
	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerChatEvent(AsyncPlayerChatEvent e) {
		
		// Later stages work on this local copy and do not read the message back from the event.
		String msg = e.getMessage();
		
		if ((Boolean)plugin.settings.get("EnableEmoticons") && (e.getPlayer().hasPermission("ChatTweaks.Emoticons"))) {
			// Both ':)' and 'C:' become the smiling face, so 'hi :)' becomes 'hi ☺'.
			if (msg.contains(":)") || msg.contains("C:")) {
				msg = msg.replace(":)", "☺");
				msg = msg.replace("C:", "☺");
			}
			if (msg.contains(":(") || msg.contains(":C")) {
				msg = msg.replace(":(", "☹");
				msg = msg.replace(":C", "☹");
			}
			if (msg.contains("<3")) {
				// replaceAll takes a regex, but '<3' has no special characters, so it matches
				// literally.
				msg = msg.replaceAll("<3", "♥");
			}
			// The emoticons are stored here so they reach chat even when the tag stage below does
			// not run.
			e.setMessage(msg);
		}
		
		// Collects the rewritten message while the tag stage calls appendReplacement and
		// appendTail.
		StringBuffer sb = new StringBuffer();
		// Matches a tag at the start of the text or after whitespace: one or more of @ # /, then a
		// run of name characters in group 1. Group 0 keeps the leading space, so in 'hi @Bob'
		// group 0 is ' @Bob' and group 1 is 'Bob'.
		Pattern p = Pattern.compile("(?:\\s|\\A)[@#/]+([A-Za-z0-9-_]+)");
		Pattern p2 = Pattern.compile("(?:\\s|\\A)[@]+([A-Za-z0-9-_]+)");
		
		//Private message start
		if(msg.startsWith((String)plugin.settings.get("msgPrefix")) && (Boolean)plugin.settings.get("EnableAt") && (Boolean)plugin.settings.get("AtMessages")) {
			// The recipients are every @name in the message, not only the one after the prefix.
			final Matcher m2 = p2.matcher(msg);
			
			// With essInt and msgInt both on, delivery goes through plugin.msgEr. Otherwise the
			// plugin's own private messaging below is used.
			if ((Boolean)plugin.settings.get("essInt") && (Boolean)plugin.settings.get("msgInt")) {
				
				// Cancelling keeps the private text out of public chat.
				e.setCancelled(true);
				
				if(e.getPlayer().hasPermission("Essentials.msg")) {
					while(m2.find()) {
						Player player = Bukkit.getPlayer(m2.group(1));
						if(player != null) {
							// The name must be 3 to 15 characters long, so '@Al' passes and '@Jo'
							// is skipped even when a player is found.
							if(m2.group(1).length() >= 3 && m2.group(1).length() <= 15) {
								plugin.msgEr(m2.group(1), msg, e.getPlayer());
							}
						} else {
							// PlayerException is reported once for each @name with no online
							// player.
							plugin.showMsg("PlayerException", e.getPlayer(), null, null);
						}
					}
				}
				
			} else if (!e.getPlayer().hasPermission("ChatTweaks.NoMsgs") || e.getPlayer().isOp()) {
				
				e.setCancelled(true);
				
				// Only the first match is checked here. The echo, the log line and the watcher
				// copies happen once per message, and the log names only the first recipient.
				if (m2.find()) {
					e.getPlayer().sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "PM|" + e.getPlayer().getName() + ChatColor.DARK_GRAY + "]:" + ChatColor.GOLD + e.getMessage());
					Bukkit.getLogger().log(Level.INFO, plugin.rawprefix + "Player Private Chat: " + e.getPlayer().getName() + "->" + m2.group(1) + ":" + e.getMessage());
					
					for(Player pl : Bukkit.getOnlinePlayers()) {
						// Ops and holders of ChatTweaks.RecievePMs get a copy, so a sender who is
						// an op sees it twice.
						if(pl.isOp() || pl.hasPermission("ChatTweaks.RecievePMs")) {
							pl.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "PM|" + e.getPlayer().getName() + ChatColor.DARK_GRAY + "]:" + ChatColor.GOLD + e.getMessage());
						}
					}
				}
				
				// Start over so the first recipient is included as well
				m2.reset();
				// Each recipient that passes the length check gets the message through
				// plugin.privateMsg.
				while(m2.find()) {
					// Recipients must be 3 to 15 characters, as on the msgEr path.
					if(m2.group(1).length() >= 3 && m2.group(1).length() <= 15) {
						plugin.privateMsg(e.getMessage(), m2.group(1), e.getPlayer());
					}
				}

			} else {
				// The message is still not cancelled here, so it goes on to public chat and to the
				// tag stage.
				e.getPlayer().sendMessage(ChatTweaks.prefix + ChatColor.GOLD + "You can't make private messages using At Signs!");
			}
		}
		//End Private Message
		
		if (msg.contains("#") || msg.contains("@") || msg.contains("/")) {
			Matcher m = p.matcher(msg);
			String w;
			
			// appendReplacement copies the text up to each match, then the replacement. A match
			// that no branch replaces is copied unchanged by the next appendReplacement or by
			// appendTail.
			while( m.find() ) {
				
				// With ShowPrefix on, ' #tag' stays ' #tag'; with it off it becomes ' tag'.
				if((Boolean)plugin.settings.get("ShowPrefix")) {
					w = m.group(0);
				} else {
					// Commands keep their "/". Other tags drop their symbol but keep the space
					// before it, and the checks below read the symbol from group 0.
					if(m.group(0).trim().startsWith("/")) {
						w = m.group(0);
					} else {
						w = m.group(0).replaceFirst("[@#/]+", "");
					}
				}
				
				// Both forms are checked because group 0 may begin with the whitespace before the
				// tag.
				if (w.startsWith("/") || w.startsWith(" /")) {
					if ((e.getPlayer().isOp() || !e.getPlayer().hasPermission("ChatTweaks.NoCommand")) && (Boolean)plugin.settings.get("EnableCommand")) {
						
						// Hyphens become spaces, so '/spawn-home' shows as '/spawn home'.
						if(w.contains("-")) {
							w = w.replaceAll("-", " ");
						}
						
						m.appendReplacement(sb, plugin.settings.get("commandColor") + w + ChatColor.RESET);
					}
				}
				
				// The test uses group 0 because w may already have lost its symbol.
				if ( m.group(0).trim().startsWith("#") ) {				
					
					if ((e.getPlayer().isOp() || !e.getPlayer().hasPermission("ChatTweaks.NoHashTags")) && (Boolean)plugin.settings.get("EnableHash")) {
						
						// '#afk' in any case calls plugin.afkEr for the sender. Any error is
						// logged, and the tag is still recoloured.
						if( m.group(0).trim().equalsIgnoreCase("#afk") && (Boolean)plugin.settings.get("afkInt") && (Boolean)plugin.settings.get("essInt") ) {
							
							try {
								if ((Boolean)plugin.settings.get("afkInt") && (Boolean)plugin.settings.get("essInt")) {
									plugin.afkEr(e.getPlayer().getName());
								}
							} catch (Exception exe) {
								Bukkit.getLogger().log(Level.SEVERE, plugin.getName() + "Error trying to AFK! Error: " + exe);
							}
						}
					
						m.appendReplacement(sb, plugin.settings.get("hashColor") + w + ChatColor.RESET);
						
						if ((Boolean)plugin.settings.get("EnableHashFile")) {
							
							// The data folder is created the first time a tag is logged.
							File f = new File((plugin.getDataFolder() + "/data"));
							if(!f.exists()) {
								f.mkdir();
							}
							
							File htl = new File((plugin.getDataFolder() + "/data"), "/HashTagSignLogs.txt");
							
							if(htl.exists()) {
								// Group 1 is the tag without its symbol, so '#Build' logs 'Build'.
								plugin.logToFile(htl, m.group(1));
							} else {
								try {
									htl.createNewFile();
									plugin.logToFile(htl, m.group(1));
	
								} catch (Exception ex) {
									Bukkit.getLogger().log(Level.SEVERE, plugin.rawprefix + "Unable to create a hashtag file! Error: " + ex);
								}
							}
						}								
					}
				}
				
				if ( m.group(0).trim().startsWith("@") ) {

					if( (e.getPlayer().isOp() || !e.getPlayer().hasPermission("ChatTweaks.NoAts")) && (Boolean)plugin.settings.get("EnableAt")) {
						
						// With AtUsernames on, w becomes the matched player's name. If no player
						// is online under that name, w is empty and the tag text drops out of the
						// message.
						if((Boolean)plugin.settings.get("AtUsernames")) {
							
							Player p1 = Bukkit.getPlayer(m.group(1));
							
							if(p1 != null) {
								
								if((Boolean)plugin.settings.get("ShowPrefix")) {
									w = "@" + p1.getName();
								} else {
									w = p1.getName();
								}
								
							} else {
								w = "";
							}
						}
						
						// A rebuilt name keeps the space before it, ahead of the colour.
						m.appendReplacement(sb, (!w.isEmpty() && !w.startsWith(" ") && m.group(0).startsWith(" ") ? " " : "") + plugin.settings.get("atColor") + w + ChatColor.RESET);
	
						if ((Boolean)plugin.settings.get("EnableAtSounds")) {
							// The sound goes to the tagged name, not to the sender.
							plugin.sendSound(m.group(1), "CHAT");
						}
						
						if ((Boolean)plugin.settings.get("EnableAtFile")) {
							
							File f = new File((plugin.getDataFolder() + "/data"));
							if(!f.exists()) {
								f.mkdir();
							}
							
							File al = new File((plugin.getDataFolder() + "/data"), "/AtSignLogs.txt");
							
							if(al.exists()) {
								plugin.logToFile(al, m.group(1));
							} else {
								try {
									al.createNewFile();
									plugin.logToFile(al, m.group(1));
								} catch (Exception ex) {
									Bukkit.getLogger().log(Level.SEVERE, plugin.getName() + "Unable to create a at file! Error: " + ex);
								}
							}
						}
					}
				}
			}
			// appendTail adds the text after the last match. The result replaces the message set
			// at the emoticon step, and it already includes those emoticons because sb was built
			// from msg.
			m.appendTail(sb);
			e.setMessage(sb.toString());
		}
	}
}
