/*
 * Covers startup file handling, metrics, and each /ct subcommand, sent either from the console or
 * by a joined player. Tests change Configuration.yml or messages.yml through console.edit, before
 * start or before a reload, then check the returned text or the files under data. Which lines and
 * actions a player gets depends on the permissions granted with "perm" beforehand.
 */
package com.evmemex.chattweaks;

import static org.bukkit.ChatColor.BLUE;
import static org.bukkit.ChatColor.DARK_PURPLE;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.bukkit.Console;
import org.junit.Rule;
import org.junit.Test;

/** Part 001's start and its /ct commands, typed at the stand-in server's console. */
public class CommandsTest {
    @Rule
    public Console console = new Console();

    @Test
    public void startWritesTheDefaultFilesWhoseValuesTakeEffect() throws Exception {
        // The first start writes both files, and the default hashtag colour, GREEN, applies
        // straight away.
        console.start(false);
        assertTrue(new File(console.data, "Configuration.yml").exists());
        assertTrue(new File(console.data, "messages.yml").exists());
        assertTrue(console.run("join Steve", "Steve: #fun").contains("<Steve> " + GREEN + "#fun"));
    }

    @Test
    public void aConfigurationOfAnotherVersionIsWrittenAnewFromTheDefault() throws Exception {
        // The Version line is set to v1.0 and Color to RED, so the test can show that the whole
        // file is replaced, not only its Version line.
        console.edit("Configuration.yml", "Version: v2.1", "Version: v1.0");
        console.edit("Configuration.yml", "Color: GREEN", "Color: RED");
        console.start(false);
        assertTrue(console.take().contains("Your config file was out of date! You had v1.0 while ChatTweaks is on v2.1"));
        assertTrue(console.read("Configuration.yml").contains("Version: v2.1"));
        // Green, not the edited red, shows that the default overwrote the old file.
        assertTrue(console.run("join Steve", "Steve: #fun").contains(GREEN + "#fun"));
    }

    @Test
    public void metricsSendTheDigitsOfTheVersion() throws Exception {
        console.start(false);
        // Metrics report the digits of v2.1 joined together, giving 21.
        assertTrue(console.take().contains("[Metrics] ChatTweaks: Version = 21"));
        console.edit("Configuration.yml", "Use Metrics: true", "Use Metrics: false");
        console.start(false);
        assertFalse(console.take().contains("[Metrics]"));
    }

    @Test
    public void theMainScreenShowsTheLinesOfTheSendersPermissions() throws Exception {
        console.start(false);
        // Sent from the console, the main screen includes the PurgeData line.
        assertTrue(console.run("/ct").contains("/ChatTweaks PurgeData"));
        String steve = console.run("join Steve", "Steve: /chattweaks");
        assertTrue(steve.contains("[Steve] " + DARK_PURPLE + "Version: " + GOLD + "v2.1"));
        // A player with no permissions sees the version line, but neither the Top nor the
        // PurgeData line.
        assertFalse(steve.contains("/ChatTweaks Top") || steve.contains("/ChatTweaks PurgeData"));
        assertTrue(console.run("perm Steve ChatTweaks.Top", "Steve: /ct").contains("[Steve] " + GOLD + "/ChatTweaks Top"));
    }

    @Test
    public void infoIsRefusedToNoInfoScreenAndAWrongSubcommandShowsTheMainScreen() throws Exception {
        console.start(false);
        assertTrue(console.run("/ct info").contains("Possibilities"));
        // ChatTweaks.NoInfoScreen takes the info screen away rather than granting something.
        String refused = console.run("join Steve", "perm Steve ChatTweaks.NoInfoScreen", "Steve: /ct info");
        assertTrue(refused.contains("You don't have permission to do this!"));
        assertFalse(refused.contains("Possibilities"));
        String wrong = console.run("/ct bogus");
        // An unknown subcommand gets an error, followed by the main screen (its "Developed by"
        // line).
        assertTrue(wrong.contains("This is not the right command...") && wrong.contains("Developed by"));
    }

    @Test
    public void clearChatSendsBlankLinesTheSoundAndWhoClearedIt() throws Exception {
        console.start(false);
        String out = console.run("join Steve", "join Bob", "join Amy", "/ct cc");
        // Bob gets 119 lines that read exactly "[Bob]  ", pushing older chat off his screen.
        assertEquals(119, Arrays.stream(out.split("\n")).filter(line -> line.equals("[Bob]  ")).count());
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences: one per player, 3 in all.
        assertEquals(3, out.split("hears ENDERDRAGON_DEATH", -1).length - 1);
        Console.assertOnceAndLast(out, "The chat has been cleared by " + RED + "CONSOLE", "Steve", "Bob", "Amy", "");
    }

    @Test
    public void purgeDataDeletesTheDataFolderForAHolderOfThePermission() throws Exception {
        console.start(false);
        console.run("join Steve", "Steve: #fun");
        File data = new File(console.data, "data");
        // The short alias pd is refused without ChatTweaks.PurgeData, and the folder written by
        // #fun survives.
        assertTrue(console.run("Steve: /ct pd").contains("You don't have permission to do this!"));
        assertTrue(data.exists());
        assertTrue(console.run("perm Steve ChatTweaks.PurgeData", "Steve: /ct purgedata").contains("successfully deleted"));
        assertFalse(data.exists());
    }

    @Test
    public void reloadAppliesAnEditedConfiguration() throws Exception {
        console.start(false);
        console.edit("Configuration.yml", "Color: GREEN", "Color: RED");
        assertTrue(console.run("/ct reload config").contains("successfully reloaded"));
        assertTrue(console.run("join Steve", "Steve: #fun").contains(RED + "#fun"));
        console.edit("Configuration.yml", "Color: RED", "Color: BLUE");
        console.run("/ct reload");
        assertTrue(console.run("Steve: #fun").contains(BLUE + "#fun"));
    }

    @Test
    public void modifiedMessagesComeFromTheMessagesFileFromTheStart() throws Exception {
        console.edit("Configuration.yml", "Modified Messages: false", "Modified Messages: true");
        // In YAML single-quoted text an apostrophe is written twice, so the search string must
        // match the file's spelling.
        console.edit("messages.yml", "You don''t have permission to do this!", "Ask an admin.");
        console.start(false);
        assertTrue(console.run("join Steve", "Steve: /ct pd").contains("Ask an admin."));
        console.edit("messages.yml", "Ask an admin.", "Not for you.");
        // Messages edited after start take effect only once "reload messages" runs.
        console.run("/ct reload messages");
        assertTrue(console.run("Steve: /ct pd").contains("Not for you."));
    }

    @Test
    public void topShowsTheMostUsedEntryOnceThereIsOne() throws Exception {
        console.start(false);
        console.run("join Steve", "join Bob", "join Amy");
        // Before anyone has used an at sign, no log file exists, so top reports a missing file.
        assertTrue(console.run("/ct top atsigns").contains("A file is missing!"));
        console.run("Steve: #fun #fun #cats", "Steve: @Bob @Bob @Amy");
        // fun was entered twice and cats once, so fun is the top entry, with count 2.
        assertTrue(console.run("/ct top hashtags").contains("hashtag: " + GOLD + "fun" + DARK_PURPLE + " entered " + GOLD + "2"));
        // Bob's name is counted in lower case.
        assertTrue(console.run("/ct top atsigns").contains("person: " + GOLD + "bob" + DARK_PURPLE + " entered " + GOLD + "2"));
        // With Count tracker off and the configuration reloaded, top refuses even though the log
        // files exist.
        console.edit("Configuration.yml", "Count tracker: true", "Count tracker: false");
        console.run("/ct reload config");
        assertTrue(console.run("/ct top hashtags").contains("This feature is disabled!"));
    }
}
