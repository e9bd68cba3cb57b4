/*
 * Drives chat handling end to end through the Console rule: each test starts the server, sends
 * joins, permission grants and chat lines as console commands, then asserts on the text that
 * console.run returns and on the log files under data. Expected lines are built by joining
 * ChatColor constants with text, so colour codes must match exactly. The two Essentials tests
 * start through startHooked, which returns the Essentials instance so a player's AFK state can be
 * read back.
 */
package com.evmemex.chattweaks;

import static org.bukkit.ChatColor.AQUA;
import static org.bukkit.ChatColor.DARK_GRAY;
import static org.bukkit.ChatColor.DARK_GREEN;
import static org.bukkit.ChatColor.DARK_PURPLE;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RESET;
import static org.bukkit.ChatColor.YELLOW;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.bukkit.Console;
import org.junit.Rule;
import org.junit.Test;

import com.earth2me.essentials.Essentials;

/** Part 001's chat jobs, typed at the stand-in server's console. */
public class ChatTest {
    /**
     * JUnit builds a new instance of the class for each test, so each test gets its own Console.
     */
    @Rule
    public Console console = new Console();

    @Test
    public void hashtagsAndAtSignsAreColouredLoggedAndHeard() throws Exception {
        console.start(false);
        String out = console.run("join Steve", "join Bob", "Steve: #fun @Bob look");
        // The hashtag keeps its # in green. The at sign is yellow with its space inside the colour
        // before RESET, and a further space follows.
        assertTrue(out.contains("<Steve> " + GREEN + "#fun" + RESET + " " + YELLOW + "@Bob " + RESET + " look"));
        // The player named by the at sign is the one who hears the ARROW_HIT sound.
        assertTrue(out.contains("[Bob] hears ARROW_HIT"));
        assertTrue(console.read("data/HashTagSignLogs.txt").contains("fun"));
        assertTrue(console.read("data/AtSignLogs.txt").contains("Bob"));
    }

    @Test
    public void withThePrefixHiddenEveryMarkerIsStillShownAndHeard() throws Exception {
        // With ShowPrefix off, each marker loses its sign, and every coloured piece takes the
        // space before it, e.g. "hey" + GREEN + " fun".
        console.edit("Configuration.yml", "ShowPrefix: true", "ShowPrefix: false");
        console.start(false);
        String out = console.run("join Steve", "join Bob", "Steve: hey #fun @Bob see !website use /tp-home pay $250");
        assertTrue(out.contains("<Steve> hey" + GREEN + " fun" + RESET + " " + YELLOW + "Bob " + RESET + " see" + AQUA + " www.yourwebsite.com" + RESET
                + " use" + DARK_PURPLE + " /tp home" + RESET + " pay " + DARK_GREEN + "$250" + RESET));
        assertTrue(out.contains("[Bob] hears ARROW_HIT"));
        assertTrue(console.read("data/HashTagSignLogs.txt").contains("fun"));
    }

    @Test
    public void theAtSignQuotaStopsFurtherAtSigns() throws Exception {
        console.start(false);
        // Four at signs in one line are expected to trigger the quota notice.
        String out = console.run("join Steve", "join Bob", "join Amy", "Steve: @Bob @Amy @Bob @Amy");
        assertTrue(out.contains("You have reached the maximum At Sign per Chat!"));
        // Only the first @Bob is coloured; the last @Amy is expected plain, ending the line.
        assertTrue(out.contains(" " + YELLOW + "@Bob " + RESET + " @Amy\n"));
    }

    @Test
    public void atEveryoneSoundsForEveryPlayer() throws Exception {
        console.start(false);
        // With ChatTweaks.AtEveryone, the sender hears the sound as well as Bob.
        String out = console.run("join Steve", "join Bob", "perm Steve ChatTweaks.AtEveryone", "Steve: @Everyone look");
        assertTrue(out.contains("[Steve] hears ARROW_HIT") && out.contains("[Bob] hears ARROW_HIT"));
    }

    @Test
    public void commandsDollarsReplacersAndEmoticonsAreShown() throws Exception {
        console.start(false);
        String out = console.run("join Steve", "perm Steve ChatTweaks.Emoticons",
                "Steve: use /tp-home, pay $250 and see !website :)");
        assertTrue(out.contains("use" + DARK_PURPLE + " /tp home" + RESET));
        assertTrue(out.contains("pay " + DARK_GREEN + "$250" + RESET));
        assertTrue(out.contains("see" + AQUA + " www.yourwebsite.com" + RESET));
        // The character U+263A, a smiling face, is shown for ":)" once Steve holds
        // ChatTweaks.Emoticons.
        assertTrue(out.contains("\u263A"));
        // A dollar sign followed by letters gets a hint, but the line is still posted unchanged.
        String wrong = console.run("Steve: pay $abc");
        assertTrue(wrong.contains("Please use numbers after your dollar signs ($)."));
        assertTrue(wrong.contains("<Steve> pay $abc"));
    }

    @Test
    public void privateMessagesGoToTheNamedPlayerAndOpsOnly() throws Exception {
        console.start(false);
        // Amy is an op and Ann is not, so the copy checks below can tell ops apart from other
        // players.
        String out = console.run("join Steve", "join Bob", "join Amy", "join Ann", "op Amy", "Steve: ~ @Bob hello");
        assertFalse(out.contains("<Steve>"));
        // The recipient's copy has dark purple brackets, and "@Bob" becomes "You".
        assertTrue(out.contains("[Bob] " + DARK_PURPLE + "[" + GOLD + "PM|Steve" + DARK_PURPLE + "]:" + GOLD + "~ You hello"));
        assertTrue(out.contains("[Bob] hears CAT_PURR"));
        // The dark gray copy keeps the original text. Only the sender and ops get it.
        String copy = DARK_GRAY + "[" + GOLD + "PM|Steve" + DARK_GRAY + "]:" + GOLD + "~ @Bob hello";
        assertTrue(out.contains("[Steve] " + copy) && out.contains("[Amy] " + copy));
        assertFalse(out.contains("[Ann] " + copy));
        // "~hello", with no space and no @name, gets only the syntax hint and is not broadcast.
        String hint = console.run("Steve: ~hello");
        assertTrue(hint.contains("Proper syntax for ChatTweaks messages is ~ @[PlayerName] [msg]"));
        assertFalse(hint.contains("<Steve>"));
    }

    @Test
    public void withEssentialsPrivateMessagesUseItsFormatAndReplyTargets() throws Exception {
        console.startHooked("Configuration.yml", "Hook with Essentials");
        console.run("join Steve", "join Bob");
        // The sender needs Essentials.msg for Essentials to deliver the message in its own "[me ->
        // Bob]" format.
        String out = console.run("perm Steve Essentials.msg", "Steve: ~ @Bob hello");
        assertTrue(out.contains("[Steve] [me -> Bob] ~ @Bob hello"));
        assertTrue(out.contains("[Bob] [Steve -> me] ~ @Bob hello"));
        // The private message sets a reply target in each direction.
        assertTrue(out.contains("Steve replies to Bob.") && out.contains("Bob replies to Steve."));
        assertFalse(out.contains("<Steve>"));
    }

    @Test
    public void withEssentialsHashAfkMakesThePlayerAfk() throws Exception {
        Essentials essentials = console.startHooked("Configuration.yml", "Hook with Essentials");
        console.run("join Steve", "join Bob");
        console.run("Steve: #afk");
        assertTrue(essentials.getUser("Steve").isAfk());
        // A second #afk is expected to leave Steve AFK, not toggle the state back.
        console.run("Steve: #afk");
        assertTrue(essentials.getUser("Steve").isAfk());
    }
}
