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
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener for join, quit, kick, world change and chat events; every switch, colour and message it
 * uses is read from the plugin.
 */
public class ChatTweaksListeners implements Listener
{

	private ChatTweaks plugin;
	
	public ChatTweaksListeners(ChatTweaks plugin)
	{
		this.plugin = plugin;
	}
	
	
	/**
	 * When log messages are enabled, replaces the join message with the configured text behind a
	 * green "[+]" tag. Otherwise the server's default message stays.
	 */
	@EventHandler
	public void onPlayerLogin(PlayerJoinEvent e)
	{
		if(plugin.EnableLogMsgs)
		{
			String s = plugin.c.getConfig().getString("Login Message");
			if (s.contains("%p%"))
			{
				s = s.replace("%p%", e.getPlayer().getDisplayName());
				// Placeholder substitution runs before colour translation, so '&' codes inside the
				// display name are turned into colours as well.
				s = ChatColor.translateAlternateColorCodes('&', s);
			} else
			{
				s = ChatColor.translateAlternateColorCodes('&', s);
			}
			e.setJoinMessage(ChatColor.DARK_GREEN + "[" + ChatColor.GREEN + "+" + ChatColor.DARK_GREEN + "]" + ChatColor.YELLOW + s);
		} // end if EnableLogMsgs
	} // end PlayerLogin

	@EventHandler
	public void onPlayerLogout(PlayerQuitEvent e)
	{
		if(plugin.EnableLogMsgs)
		{
			
		
		String s = plugin.c.getConfig().getString("Logout Message");
		if (s.contains("%p%")) 
		{
			s = s.replace("%p%", e.getPlayer().getDisplayName());
			s = ChatColor.translateAlternateColorCodes('&', s);
		} else 
		{
			s = ChatColor.translateAlternateColorCodes('&', s);
		}
		s = ChatColor.translateAlternateColorCodes('&', s);
		// Quit text gets a red "[-]" tag.
		e.setQuitMessage(ChatColor.DARK_RED + "[" + ChatColor.RED + "-" + ChatColor.DARK_RED + "]" + ChatColor.YELLOW + s);
		} // end if EnableLogMsgs
	} // end onPlayerLogout

	@EventHandler
	public void onPlayerKicked(PlayerKickEvent e)
	{
		if(plugin.EnableLogMsgs)
		{
			
		
		// Placeholders = %p% = player , %r% = reason
		String s = plugin.c.getConfig().getString("Kicked Message");

		if (s.contains("%p")) 
		{
			s = s.replace("%p%", e.getPlayer().getName());
		} // end if player name
		if (s.contains("%r%")) 
		{
			// Only %p% and %r% are filled in. The kick reason goes in before colour translation,
			// so '&' codes in the reason are converted too.
			s = s.replace("%r%", e.getReason());
		} // end if player reason
		s = ChatColor.translateAlternateColorCodes('&', s);
		// Kick text gets a red "[*]" tag.
		e.setLeaveMessage(ChatColor.DARK_RED + "[" + ChatColor.RED + "*" + ChatColor.DARK_RED + "]" + ChatColor.YELLOW + s); // end PlayerKicked
		} // end if EnableLogMsgs		
	} // end onPlayerKicked

	/**
	 * A world change carries no message of its own, so the text is broadcast to every online
	 * player.
	 */
	@EventHandler
	public void onPlayerWorld(PlayerChangedWorldEvent e)
	{
		if(plugin.EnableWorldChangeMsgs)
		{
			
		
		// Placeholders = %p% = player, %w% = world, %f% = from world
		String s = plugin.c.getConfig().getString("World Change Message");
		
		if (s.contains("%p")) 
		{
			s = s.replace("%p%", e.getPlayer().getName());
		} 
		if (s.contains("%w%")) 
		{
			// After the change the player's current world is the destination, and getFrom() is the
			// world that was left.
			s = s.replace("%w%", e.getPlayer().getWorld().getName());
		} 
		if (s.contains("%f%")) 
		{
			s = s.replace("%f%", e.getFrom().getName());
		} 
		s = ChatColor.translateAlternateColorCodes('&', s); 
		Bukkit.broadcastMessage(ChatColor.DARK_GREEN + "[" + ChatColor.GREEN + "+" + ChatColor.DARK_GREEN + "]" + ChatColor.YELLOW + s);
		} // end if EnableWorldChangeMsgs
	}

	/**
	 * Private messages, which start with the message prefix, are handled first. Then the whole
	 * message is scanned for @, # and / tokens and rewritten. Bukkit may fire this event off the
	 * main server thread.
	 */
	@EventHandler
	public void onPlayerChatEvent(AsyncPlayerChatEvent e)
	{
		String msg = e.getMessage();//get message
		StringBuffer sb = new StringBuffer();//create a StringBuffer to add replacements
		// Group 0 includes the single whitespace character before a token that isn't at the start
		// of the message. Group 1 is only the name, so in "hi #fun" group 0 is " #fun" and group 1
		// is "fun".
		Pattern p = Pattern.compile("(?:\\s|\\A)[@#/]+([A-Za-z0-9-_]+)");//pattern for hashes, ats and commands
		Pattern p2 = Pattern.compile("(?:\\s|\\A)[@]+([A-Za-z0-9-_]+)");//pattern for @s
	/*====================================Private Messages Starts================================*/
if(msg.startsWith(plugin.msgPrefix)){
		if(plugin.EnableAt && plugin.AtMessages){//If msgs aren't enabled, disregard.
		Matcher m2 = p2.matcher(msg);// creates a matcher to replace the pattern.
		
		if(plugin.essInt && plugin.msgInt)//checks if Essentials messaging is enabled.
		{	
			// Cancelled before the permission check, so the chat is withheld even when the sender
			// lacks Essentials.msg.
			e.setCancelled(true);	//cancels chat global chat
			
			if(e.getPlayer().hasPermission("Essentials.msg")){
			while (m2.find()) //While the matcher finds patterns to replace.
			{	
				Player player = Bukkit.getPlayer(m2.group(1));//look up the named player
				if(player != null)//if the player's name is correct and the person is online.
				{
					
					// An online player whose name is outside 3 to 15 characters is skipped without
					// any message.
					if(m2.group(1).length() >= 3 && m2.group(1).length() <= 15)//If the player's name is not too long or too short
					{
						// Each named player gets the whole text, prefix and mentions included.
						plugin.msgEr(m2.group(1), msg, e.getPlayer());//call the messenger
						
					}//end if
					
				}//end player check
				else
				{
					plugin.showMsg("PlayerException",e.getPlayer(), null, null);//show a player exception message
				}//end if player is offline
			}//end while
	}//end no msg perm
		}
		else
		{
			// Senders blocked here are only warned. The event isn't cancelled, so the text still
			// goes to public chat.
			if(e.getPlayer().hasPermission("ChatTweaks.NoMsgs") && !(e.getPlayer().isOp()))
			{
				e.getPlayer().sendMessage(ChatTweaks.prefix + ChatColor.GOLD + "You can't make private messages using At Signs!");
			}
			else
			{
			e.setCancelled(true);	//cancels chat global chat
			// Only the first mention is echoed to the sender, logged, and copied to ops and
			// holders of ChatTweaks.RecievePMs.
			if(m2.find()){//private messaging
	            
	            e.getPlayer().sendMessage(ChatColor.DARK_GRAY + "[" +ChatColor.GOLD + "PM|" + e.getPlayer().getName() + ChatColor.DARK_GRAY + "]:" + ChatColor.GOLD +
	               e.getMessage());

	            Bukkit.getLogger().log(Level.INFO, plugin.rawprefix + "Player Private Chat: " + e.getPlayer().getName() + "->" + m2.group(1) + ":" + e.getMessage());
	            //log to console

	            for (Player pl : Bukkit.getOnlinePlayers()) //for all players online
	            {

	              if ((pl.isOp()) || (pl.hasPermission("ChatTweaks.RecievePMs"))) //if perms or OP
	              {

	                pl.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.GOLD + "PM|"+ 
	                  e.getPlayer().getName() + ChatColor.DARK_GRAY + "]:" + ChatColor.GOLD + e.getMessage());

	              }//end if permissions/op
	            }//end FOR
	          }//end if contains request
			m2.reset(); // start over so the first mentioned player gets the message too
			while (m2.find()) //While the matcher finds patterns to replace.
			{//start while	
				// Only names of 3 to 15 characters are handed to privateMsg.
				if(m2.group(1).length() >= 3 && m2.group(1).length() <= 15)//If the user's name is not too long or too short
				{
					plugin.privateMsg(e.getMessage(), m2.group(1), e.getPlayer()); //call the private messenger
				}//end if
			}//end while
			}//end has msg perms
		}//end elseif
	}//end msg perms
	}//end is it contains
	/*====================================Private Messages Ends================================*/
	
	/*=====================================Hash Tags Start (also includes @'s)=============================*/
	
	if(msg.contains("#") || msg.contains("@") || msg.contains("/"))
	{//start if contains

	// Scans the original text even when the block above cancelled the event, and the rewritten
	// message is still set at the end.
	Matcher m = p.matcher(msg);//make the matcher look for the hash tag pattern
	String w;//it converts it in a string.
	
	// A match that no branch replaces gets no appendReplacement call, so the next
	// appendReplacement or appendTail copies it unchanged. The first symbol picks the branch, so
	// each match reaches at most one branch. A second appendReplacement for the same match would throw.
	while (m.find()) //while the matcher finds tags
	{	
		if(plugin.ShowPrefix)
		{
			// A match at the very start has no leading whitespace, hence the paired checks for "/"
			// and " /" below.
			w = m.group(0);
		}
		else if (m.group(0).trim().startsWith("/"))//allows commands to show up
		{
			w=m.group(0);
		}
		else // drops the symbol but keeps the space before it; the checks below read the symbol from group 0
			w = m.group(0).replaceFirst("[@#/]+", "");//this is the HashTag.
		
		/*===========================Are they trying to use a command?======================*/
		if((w.startsWith("/") || w.startsWith(" /")) && (e.getPlayer().isOp() || !e.getPlayer().hasPermission("ChatTweaks.NoCommand")) && plugin.EnableCommand)
		{
			// Hyphens stand for spaces, so "/tp-bob" is shown as "/tp bob".
			if(w.contains("-"))
			w = w.replaceAll("-", " ");
			m.appendReplacement(sb, plugin.commandColor + w +  ChatColor.RESET);//append the replacement to hash #'s
		}//end if they are trying to use a command and have permissions to use commands.
		/*===========================Are they trying to use a #tag?=======*/
		
		if(m.group(0).trim().startsWith("#") && (e.getPlayer().isOp() || !e.getPlayer().hasPermission("ChatTweaks.NoHashTags")) && plugin.EnableHash)
		{
			
    	/*=================Checks to see if the player is trying to use #afk and if it is enabled==========*/
			if(m.group(0).trim().equalsIgnoreCase("#afk"))//checks to see if the player is trying to use #afk
			  {//afk=true
				  try{
					 // Failures from afkEr are logged and the chat goes on.
					 if(plugin.afkInt && plugin.essInt)//If AFK and Essentials is installed
					  {//if AFK, and Essentials is installed
					  plugin.afkEr(e.getPlayer().getName());			//Call the AFK Method
					  }//end if AFK-Essentials
					}//end try
				catch(Exception exe){Bukkit.getLogger().log(Level.SEVERE, plugin.getName() + "Error trying to AFK! Error: " + exe);}//end catch
			  }//end AFK

			m.appendReplacement(sb, plugin.hashColor + w +  ChatColor.RESET);//append the replacement to hash #'s
			
			//Log all usage Hash Tags Hash Sign
			if(plugin.EnableHashFile)
			{
				// mkdir creates only the last folder, so the plugin data folder must already
				// exist. Its result is not checked.
				File f = new File(plugin.getDataFolder() + "/data");
				if (!f.exists()) {
					f.mkdir();
				}
				File htl = new File(plugin.getDataFolder() + "/data", "/HashTagSignLogs.txt");
				if (htl.exists()) 
				{	
					
					// Group 1 is logged, so "#fun" is written as "fun".
					plugin.logToFile(htl, m.group(1));// log the hash tag
					
				} else //if the log file doesn't exist
				{
					try 
					{
						htl.createNewFile();
						plugin.logToFile(htl, m.group(1));
						
					} catch (Exception ex) 
					{
						Bukkit.getLogger().log(Level.SEVERE, plugin.rawprefix + "Unable to create a hashtag file! Error: " + ex);
					} // end catch
				} // end else for creating new file
			}//end if HashTag file
		}//end is it contains then hash tag!
		
		/*==================================At Check Logs At Checks AT!====================================*/
		
		if(m.group(0).trim().startsWith("@") && (e.getPlayer().isOp() || !e.getPlayer().hasPermission("ChatTweaks.NoAts")) && plugin.EnableAt)
		{
			if(plugin.AtUsernames)
			{
				// The mention becomes the online player's own name. An unknown name is removed
				// from the message.
				Player target = Bukkit.getPlayer(m.group(1));//tries to find the named player
				if (target != null)
				{
					if(plugin.ShowPrefix)
					{
						w = "@" + target.getName();
					}
					else
						w = target.getName();
				}
				else
				{
					w = "";
				}
			}
			
			// A rebuilt name keeps the space before it, ahead of the colour.
			m.appendReplacement(sb, (!w.isEmpty() && !w.startsWith(" ") && m.group(0).startsWith(" ") ? " " : "") + plugin.atColor + w +  ChatColor.RESET);//throw into the buffer.
			
			if(plugin.EnableAtSounds)
			{
			// The sound goes to the name as typed, whether or not a player was found above.
			plugin.sendSound(m.group(1), "CHAT");
			}//end is sound enabled
			
			
	        if(plugin.EnableAtFile)		
		    {		
			File f = new File(plugin.getDataFolder() + "/data");//folder
			if(!f.exists())
			{
				f.mkdir();
			}//end if check
			
			File al = new File(plugin.getDataFolder() + "/data", "/AtSignLogs.txt");//text
			if(al.exists())
			{
				plugin.logToFile(al, m.group(1));// log the AtSignUser
			}//end if exists
			else{
				try
				{
					al.createNewFile();
					plugin.logToFile(al, m.group(1));				
				}//end try to create
				catch(Exception ex)
				{
					Bukkit.getLogger().log(Level.SEVERE, plugin.getName() + "Unable to create a at file! Error: " + ex);
				}
			}//end catch
		    }//end at file
		}//end at tags!
	}//end while
	// Copies the text after the last match.
	m.appendTail(sb);
	e.setMessage(sb.toString());//actually throw teh hash tags changed
	
	}//end if contains
	}//end HashTags

} // end chat tweaks class
