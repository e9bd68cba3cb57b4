/*
 * Runs the plugin's commands, chat formatting, private messages, Essentials hooks and player event
 * messages through the Console rule. Each test starts the server, issues joins, permission grants
 * and chat or command lines, then asserts on the returned output or on files in the data folder.
 * Configuration changes are made with console.edit before start or before a "/chattweaks reload",
 * so each test shows whether a setting is read at start or on reload.
 */
package com.evmemex.chattweaks;

import static org.bukkit.ChatColor.DARK_GRAY;
import static org.bukkit.ChatColor.DARK_PURPLE;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.RESET;
import static org.bukkit.ChatColor.YELLOW;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.bukkit.Console;
import org.junit.Rule;
import org.junit.Test;

import com.earth2me.essentials.Essentials;

/** Part 002's jobs, typed at the stand-in server's console. */
public class ChatTweaksTest {
    /**
     * JUnit creates a new instance per test, so each test works with its own Console.
     */
    @Rule
    public Console console = new Console();

    @Test
    public void startWritesTheDefaultFilesAndNoOtherOnASecondStart() throws Exception {
        console.start(false);
        // The second start must not add files, so the folder still holds only the two defaults.
        console.start(false);
        String[] files = console.data.list();
        // File.list gives no set order, so the names are sorted before comparing.
        Arrays.sort(files);
        assertArrayEquals(new String[] { "Configuration.yml", "messages.yml" }, files);
        assertTrue(console.run("join Steve", "Steve: #fun").contains("<Steve> " + GREEN + "#fun"));
    }

    @Test
    public void theMainScreenShowsTheLinesOfTheSendersPermissionsAndFollowsAWrongSubcommand() throws Exception {
        console.start(false);
        // The console sender sees the PurgeData line. A joined player without permissions sees
        // neither Top nor PurgeData.
        assertTrue(console.run("/chattweaks").contains("/ChatTweaks PurgeData"));
        String steve = console.run("join Steve", "Steve: /chattweaks");
        assertTrue(steve.contains("Developed by") && !steve.contains("/ChatTweaks Top"));
        // Granting ChatTweaks.Top adds its gold line to the player's main screen.
        assertTrue(console.run("perm Steve ChatTweaks.Top", "Steve: /chattweaks").contains("[Steve] " + GOLD + "/ChatTweaks Top"));
        String wrong = console.run("Steve: /chattweaks bogus");
        // A wrong subcommand gets an error, then the main screen.
        assertTrue(wrong.contains("This is not the right command...") && wrong.contains("Developed by"));
    }

    @Test
    public void clearChatSendsBlankLinesTheSoundAndWhoClearedIt() throws Exception {
        console.start(false);
        String out = console.run("join Steve", "join Bob", "join Amy", "/chattweaks clearchat");
        // Bob receives 119 lines that read exactly "[Bob]  " when the chat is cleared.
        assertEquals(119, Arrays.stream(out.split("\n")).filter(line -> line.equals("[Bob]  ")).count());
        // With limit -1, pieces minus one is the exact number of occurrences: one sound for each
        // of the 3 players.
        assertEquals(3, out.split("hears ENDERDRAGON_DEATH", -1).length - 1);
        Console.assertOnceAndLast(out, "The chat has been cleared by " + RED + "CONSOLE", "Steve", "Bob", "Amy", "");
    }

    @Test
    public void purgeDataDeletesTheDataFolderForAHolderOfThePermission() throws Exception {
        console.start(false);
        console.run("join Steve", "Steve: #fun");
        // Steve lacks the purge permission, so pd is refused and the folder made by #fun remains.
        assertTrue(console.run("Steve: /chattweaks pd").contains("You don't have permission to do this!"));
        assertTrue(new File(console.data, "data").exists());
        // From the console the purge goes ahead and deletes the data folder.
        assertTrue(console.run("/chattweaks purgedata").contains("successfully deleted"));
        assertFalse(new File(console.data, "data").exists());
    }

    @Test
    public void reloadAppliesAnEditedConfiguration() throws Exception {
        console.start(false);
        console.edit("Configuration.yml", "Color: GREEN", "Color: RED");
        // A single reload rereads the edited colour, and the next #fun shows in red.
        assertTrue(console.run("/chattweaks reload").contains("successfully reloaded"));
        assertTrue(console.run("join Steve", "Steve: #fun").contains(RED + "#fun"));
    }

    @Test
    public void topShowsTheMostUsedEntryOnceThereIsOne() throws Exception {
        console.start(false);
        console.run("join Steve", "join Bob", "join Amy");
        // Before any at sign has been used, top reports that its log file is missing.
        assertTrue(console.run("/chattweaks top atsigns").contains("A file is missing!"));
        console.run("Steve: #fun #fun #cats", "Steve: @Bob @Bob @Amy");
        // fun appears twice against cats once, so fun is reported with count 2. The at sign winner
        // is shown as lower-case "bob".
        assertTrue(console.run("/chattweaks top hashtags").contains("hashtag: " + GOLD + "fun" + DARK_PURPLE + " entered " + GOLD + "2"));
        assertTrue(console.run("/chattweaks top atsigns").contains("person: " + GOLD + "bob" + DARK_PURPLE + " entered " + GOLD + "2"));
        // With Count tracker off, the reload makes top refuse, even though data exists.
        console.edit("Configuration.yml", "Count tracker: true", "Count tracker: false");
        console.run("/chattweaks reload");
        assertTrue(console.run("/chattweaks top hashtags").contains("This feature is disabled!"));
    }

    @Test
    public void chatShowsHashtagsAtSignsCommandsAndEmoticons() throws Exception {
        console.start(false);
        String out = console.run("join Steve", "join Bob", "perm Steve ChatTweaks.Emoticons", "Steve: #fun @Bob /tp-home :)");
        // All four markers sit on one line. The at sign has no trailing space, so RESET runs
        // straight into the purple command, whose hyphen became a space.
        assertTrue(out.contains("<Steve> " + GREEN + "#fun" + RESET + " " + YELLOW + "@Bob" + RESET + DARK_PURPLE + " /tp home" + RESET + " \u263A"));
        // Bob, named by the at sign, hears ARROW_HIT.
        assertTrue(out.contains("[Bob] hears ARROW_HIT"));
        assertTrue(console.read("data/HashTagSignLogs.txt").contains("fun"));
        assertTrue(console.read("data/AtSignLogs.txt").contains("Bob"));
    }

    @Test
    public void withThePrefixHiddenTagsAreStillShownLoggedAndHeard() throws Exception {
        console.edit("Configuration.yml", "ShowPrefix: true", "ShowPrefix: false");
        console.start(false);
        String out = console.run("join Steve", "join Bob", "Steve: hey #fun @Bob use /tp-home");
        // With ShowPrefix off, the signs are dropped and each coloured piece starts with the space
        // before it.
        assertTrue(out.contains("<Steve> hey" + GREEN + " fun" + RESET + " " + YELLOW + "Bob" + RESET + " use" + DARK_PURPLE + " /tp home" + RESET));
        assertTrue(out.contains("[Bob] hears ARROW_HIT"));
        assertTrue(console.read("data/HashTagSignLogs.txt").contains("fun"));
    }

    @Test
    public void privateMessagesGoToTheNamedPlayerAndOpsOnly() throws Exception {
        console.start(false);
        // Amy is made an op and Ann is left a plain player, so the copy rule can be checked both
        // ways.
        String out = console.run("join Steve", "join Bob", "join Amy", "join Ann", "op Amy", "Steve: ~ @Bob hello");
        assertFalse(out.contains("<Steve>"));
        // In the recipient's dark purple line, the at sign name is replaced by "You", and Bob
        // hears CAT_PURR.
        assertTrue(out.contains("[Bob] " + DARK_PURPLE + "[" + GOLD + "PM|Steve" + DARK_PURPLE + "]:" + GOLD + "~ You hello"));
        assertTrue(out.contains("[Bob] hears CAT_PURR"));
        String copy = DARK_GRAY + "[" + GOLD + "PM|Steve" + DARK_GRAY + "]:" + GOLD + "~ @Bob hello";
        // The unchanged copy in dark gray goes to the sender and to ops only.
        assertTrue(out.contains("[Steve] " + copy) && out.contains("[Amy] " + copy) && !out.contains("[Ann] " + copy));
    }

    @Test
    public void withEssentialsPrivateMessagesUseItsFormat() throws Exception {
        console.startHooked("Configuration.yml", "Hook with Essentials");
        console.run("join Steve", "join Bob");
        // With Essentials.msg granted, Essentials formats the message for both ends, and nothing
        // is broadcast as chat.
        String out = console.run("perm Steve Essentials.msg", "Steve: ~ @Bob hello");
        assertTrue(out.contains("[Steve] [me -> Bob] ~ @Bob hello") && out.contains("[Bob] [Steve -> me] ~ @Bob hello"));
        assertFalse(out.contains("<Steve>"));
    }

    @Test
    public void withEssentialsHashAfkMakesThePlayerAfkAndSaysSo() throws Exception {
        Essentials essentials = console.startHooked("Configuration.yml", "Hook with Essentials");
        console.run("join Steve", "join Bob");
        // #afk sets Steve AFK in Essentials, and the other player is told.
        assertTrue(console.run("Steve: #afk").contains("[Bob] Steve is now AFK."));
        assertTrue(essentials.getUser("Steve").isAfk());
    }

    @Test
    public void joinQuitKickAndWorldMessagesFillTheirPlaceholders() throws Exception {
        console.start(false);
        // Every event message is expected in yellow, with its placeholders filled.
        assertTrue(console.run("join Steve").contains("]" + YELLOW + "Steve joined the server"));
        console.run("join Bob");
        assertTrue(console.run("world Steve nether").contains("]" + YELLOW + "Steve went from world to nether"));
        assertTrue(console.run("kick Bob spamming").contains("]" + YELLOW + "Bob was kicked: spamming"));
        assertTrue(console.run("quit Steve").contains("]" + YELLOW + "Steve left the server"));
    }

    @Test
    public void modifiedMessagesComeFromTheMessagesFile() throws Exception {
        console.start(false);
        // The messages file is used only after the switch is turned on and the plugin reloaded,
        // which is the order these steps follow.
        console.edit("Configuration.yml", "Modified Messages: false", "Modified Messages: true");
        console.edit("messages.yml", "You don''t have permission to do this!", "Ask an admin.");
        console.run("/chattweaks reload");
        assertTrue(console.run("join Steve", "Steve: /chattweaks pd").contains("Ask an admin."));
    }
}
