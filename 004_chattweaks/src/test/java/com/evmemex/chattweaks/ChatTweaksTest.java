/*
 * Drives the ChatTweaks plug-in through the Console rule: each test starts the server, types join,
 * op, perm, chat and slash-command lines, and checks the printed output or the files in the
 * plug-in's data folder. Lines a player is sent come back prefixed with that player's name in
 * brackets. Colours are compared as ChatColor values, so each expected string fixes both the text
 * and where every colour code and RESET falls. JUnit makes a new test instance for each test, so
 * each test gets its own Console.
 */
package com.evmemex.chattweaks;

import static org.bukkit.ChatColor.DARK_GRAY;
import static org.bukkit.ChatColor.DARK_PURPLE;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.RESET;
import static org.bukkit.ChatColor.YELLOW;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Console;
import org.junit.Rule;
import org.junit.Test;

import com.earth2me.essentials.Essentials;

/** Part 004's jobs, typed at the stand-in server's console. */
public class ChatTweaksTest {
    @Rule
    public Console console = new Console();

    @Test
    public void startWritesTheDefaultConfigurationWhoseValuesTakeEffect() throws Exception {
        // The first start writes the default file, and the chat line then uses its GREEN hashtag
        // colour.
        console.start(false);
        assertTrue(console.read("config.yml").contains("Hashtag Color: GREEN"));
        assertTrue(console.run("join Steve", "Steve: #fun").contains("<Steve> " + GREEN + "#fun"));
    }

    @Test
    public void aConfigurationThatLacksKeysGetsThemAndKeepsItsOwnValues() throws Exception {
        // Only one key is written before start, so the assertions show that start adds each
        // missing default, such as AtSign Color: YELLOW, without overwriting RED.
        console.data.mkdirs();
        Files.writeString(new File(console.data, "config.yml").toPath(), "Hashtag Color: RED\n");
        console.start(false);
        assertTrue(console.read("config.yml").contains("Hashtag Color: RED") && console.read("config.yml").contains("AtSign Color: YELLOW"));
        assertTrue(console.run("join Steve", "Steve: #fun @Steve").contains("<Steve> " + RED + "#fun" + RESET + " " + YELLOW + "@Steve"));
    }

    @Test
    public void theMainScreenShowsTheLinesOfTheSendersPermissions() throws Exception {
        console.start(false);
        // An unknown subcommand from the console, which holds every permission, still shows the
        // main screen with its Reload line.
        assertTrue(console.run("/chattweaks top bogus").contains("/ChatTweaks Reload"));
        String steve = console.run("join Steve", "Steve: /chattweaks");
        // Without permissions Steve sees the credit line but no Top line; granting ChatTweaks.Top
        // adds that line in DARK_GRAY.
        assertTrue(steve.contains("Developed by") && !steve.contains("/ChatTweaks Top"));
        assertTrue(console.run("perm Steve ChatTweaks.Top", "Steve: /chattweaks").contains("[Steve] " + DARK_GRAY + "/ChatTweaks Top"));
    }

    @Test
    public void reloadAppliesAnEditedConfigurationForAHolderOfThePermission() throws Exception {
        console.start(false);
        console.edit("config.yml", "Hashtag Color: GREEN", "Hashtag Color: RED");
        // The file is edited on disk first, so GREEN stays in force after Steve's refused reload,
        // until the console reloads.
        assertTrue(console.run("join Steve", "Steve: /chattweaks reload").contains("You don't have permission to do this!"));
        assertTrue(console.run("Steve: #fun").contains(GREEN + "#fun"));
        assertTrue(console.run("/chattweaks reload").contains("successfully reloaded"));
        assertTrue(console.run("Steve: #fun").contains(RED + "#fun"));
    }

    @Test
    public void topShowsTheMostUsedEntryOnceThereIsOne() throws Exception {
        console.start(false);
        console.run("join Steve", "join Bob", "join Amy");
        // Before any hashtag has been chatted, the top screen reports an error rather than an
        // empty list.
        assertTrue(console.run("/chattweaks top hashtags").contains("Error retrieving HashTag file!"));
        console.run("Steve: #cats");
        assertTrue(console.run("/chattweaks top hashtags").contains("hashtag: " + GOLD + "cats" + DARK_GRAY + " enterd " + GOLD + "1"));
        console.run("Steve: #fun #fun", "Steve: @Bob @Bob @Amy");
        // fun leads with 2 against cats' 1, so each occurrence within one message counts; the
        // at-sign top shows the name lowercased as bob.
        assertTrue(console.run("/chattweaks top hashtags").contains("hashtag: " + GOLD + "fun" + DARK_GRAY + " enterd " + GOLD + "2"));
        assertTrue(console.run("/chattweaks top atsigns").contains("person: " + GOLD + "bob" + DARK_GRAY + " enterd " + GOLD + "2"));
    }

    @Test
    public void chatShowsHashtagsAtSignsAndCommands() throws Exception {
        console.start(false);
        String out = console.run("join Steve", "join Bob", "Steve: #fun @Bob /tp-home");
        // Each tag is coloured and followed by RESET, and the slash command gets DARK_PURPLE with
        // its leading space inside the colour.
        assertTrue(out.contains("<Steve> " + GREEN + "#fun" + RESET + " " + YELLOW + "@Bob" + RESET + DARK_PURPLE + " /tp-home" + RESET));
        // The mentioned player hears ARROW_HIT, and both log files record the tag.
        assertTrue(out.contains("[Bob] hears ARROW_HIT"));
        assertTrue(console.read("HashTagSignLogs.txt").contains("fun") && console.read("AtSignLogs.txt").contains("Bob"));
    }

    @Test
    public void withThePrefixHiddenTagsAreStillShownLoggedAndHeard() throws Exception {
        console.edit("config.yml", "ShowPrefix: true", "ShowPrefix: false");
        console.start(false);
        String out = console.run("join Steve", "join Bob", "Steve: hey #fun @Bob use /tp-home");
        // With ShowPrefix false the # and @ are dropped but the colours stay, and the space before
        // each coloured word moves inside its colour.
        assertTrue(out.contains("<Steve> hey" + GREEN + " fun" + RESET + " " + YELLOW + "Bob" + RESET + " use" + DARK_PURPLE + " /tp-home" + RESET));
        assertTrue(out.contains("[Bob] hears ARROW_HIT"));
        assertTrue(console.read("HashTagSignLogs.txt").contains("fun"));
    }

    @Test
    public void privateMessagesGoToTheNamedPlayerAndOpsButNotFromNoMsgs() throws Exception {
        console.start(false);
        String out = console.run("join Steve", "join Bob", "join Amy", "join Ann", "op Amy", "Steve: ~ @Bob hello");
        // A message starting with the ~ prefix goes out as a private message, not as public chat.
        assertFalse(out.contains("<Steve>"));
        String copy = DARK_GRAY + "[" + GOLD + "PM|Steve" + DARK_GRAY + "]:" + GOLD;
        // The addressee's copy has @Bob replaced by You and plays SHOOT_ARROW; the sender and the
        // op Amy get it unchanged, Ann gets nothing, and the log records it.
        assertTrue(out.contains("[Bob] " + copy + "~ You hello") && out.contains("[Bob] hears SHOOT_ARROW"));
        assertTrue(out.contains("[Steve] " + copy + "~ @Bob hello") && out.contains("[Amy] " + copy + "~ @Bob hello"));
        assertFalse(out.contains("[Ann] " + copy));
        assertTrue(out.contains("[INFO] [ChatTweaks] Player Private Chat: Steve->Bob:~ @Bob hello"));
        // A holder of ChatTweaks.NoMsgs is refused, and the text goes out as ordinary chat.
        String refused = console.run("perm Ann ChatTweaks.NoMsgs", "Ann: ~ @Bob hi");
        assertTrue(refused.contains("You can't make private messages using At Signs!") && refused.contains("<Ann> ~"));
    }

    @Test
    public void thePrefixNoneTurnsPrivateMessagesOff() throws Exception {
        console.edit("config.yml", "PrivateMessage Chat Prefix: '~'", "PrivateMessage Chat Prefix: NONE");
        console.start(false);
        // take() returns what the start printed, which includes the warning that private messages
        // are off; the same ~ line then reaches Bob as public chat.
        assertTrue(console.take().contains("Disabling Private Messages"));
        String out = console.run("join Steve", "join Bob", "Steve: ~ @Bob hello");
        assertTrue(out.contains("[Bob] <Steve> ~") && !out.contains("PM|Steve"));
    }

    @Test
    public void hashAfkMakesThePlayerAfkWithEssentialsAndLogsAnErrorWithout() throws Exception {
        // startHooked, given the config file and the hook key, returns the Essentials instance, so
        // the test can check that Steve's User is AFK after #afk.
        Essentials essentials = console.startHooked("config.yml", "Hook HashTags with Essentials");
        assertTrue(console.run("join Steve", "Steve: #afk").contains("[Steve] Steve is now AFK."));
        assertTrue(essentials.getUser("Steve").isAfk());
        // After a restart with start(false), the same #afk only logs a SEVERE error.
        console.start(false);
        String out = console.run("join Steve", "Steve: #afk");
        assertTrue(out.contains("[SEVERE] [ChatTweaks]It appears you are trying to integrate Essentials, while not having it installed!"));
    }
}
