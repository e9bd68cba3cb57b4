/*
 * Checks player event messages, refused-login texts, timed automatic messages, and the update
 * notice for ops. The server is advanced tick by tick through console.server.tick, with
 * console.take collecting what was printed since the last read. For the update test, a local HTTP
 * server returns a small RSS feed. The test waits until the asynchronous version check has stored
 * newversion, and only then lets players join.
 */
package com.evmemex.chattweaks;

import static org.bukkit.ChatColor.DARK_PURPLE;
import static org.bukkit.ChatColor.GOLD;
import static org.bukkit.ChatColor.GREEN;
import static org.bukkit.ChatColor.RED;
import static org.bukkit.ChatColor.YELLOW;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.bukkit.Console;
import org.junit.Rule;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Part 001's messages about players, its automatic messages and its update notice. */
public class PlayersTest {
    @Rule
    public Console console = new Console();

    @Test
    public void joinQuitKickAndWorldMessagesFillTheirPlaceholders() throws Exception {
        console.start(false);
        // Each message follows the closing bracket and fills in its placeholders with the player's
        // name, the worlds, or the kick reason.
        assertTrue(console.run("join Steve").contains("]" + GREEN + "Steve joined the server"));
        console.run("join Bob");
        assertTrue(console.run("world Steve nether").contains("]" + YELLOW + "Steve went from world to nether"));
        assertTrue(console.run("kick Bob spamming").contains("]" + RED + "Bob was kicked: spamming"));
        assertTrue(console.run("quit Steve").contains("]" + RED + "Steve left the server"));
    }

    @Test
    public void refusedLoginsGetTheConfiguredKickMessages() throws Exception {
        console.start(false);
        // "join Eve full" and "join Eve whitelist" are refused logins, and each gets its
        // configured kick text.
        assertTrue(console.run("join Eve full").contains("Eve could not join: " + RED + "The server is full, please come back later!"));
        assertTrue(console.run("join Eve whitelist").contains("Eve could not join: " + RED + "You are not on the whitelist of this server!"));
        console.edit("Configuration.yml", "Enable Whitelist: true", "Enable Whitelist: false");
        console.run("/ct reload config");
        // With the whitelist message disabled, the server's own whitelist text appears instead.
        assertTrue(console.run("join Eve whitelist").contains("Eve could not join: You are not white-listed on this server!"));
    }

    @Test
    public void automaticMessagesGoOutEachIntervalInTurn() throws Exception {
        // Turns automatic messages on with a one-minute interval. The scheduler uses interval × 60
        // × 20 ticks, so 1 × 60 × 20 = 1200.
        console.edit("Configuration.yml", "  Enable: false\n  Interval: 5", "  Enable: true\n  Interval: 1");
        console.start(false);
        console.run("join Steve");
        // After 1199 ticks, one tick short of the first period, nothing has been sent.
        console.server.tick(1199);
        assertFalse(console.take().contains("Welcome"));
        // Tick 1200 ends the first delay, and the first message goes to Steve with the prefix.
        console.server.tick(1);
        assertTrue(console.take().contains("[Steve] " + ChatTweaks.prefix + GOLD + "Welcome to the server!"));
        // Each further 1200 ticks sends the next message in turn. The third is the first message
        // again.
        console.server.tick(1200);
        assertTrue(console.take().contains("and " + YELLOW + "@names"));
        console.server.tick(1200);
        assertTrue(console.take().contains("Welcome to the server!"));

        // An interval of 0 is rejected with the range message, and no message is sent a full
        // period later.
        console.edit("Configuration.yml", "Interval: 1", "Interval: 0");
        console.start(false);
        assertTrue(console.take().contains("Automatic Messages must be between 0 and 1000!"));
        console.server.tick(1200);
        assertFalse(console.take().contains("Welcome"));
    }

    @Test
    public void opsAreToldOfANewerVersionOnTheFeed() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feed.createContext("/", exchange -> {
            byte[] rss = "<rss><channel><item><title>v2.5</title></item></channel></rss>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, rss.length);
            exchange.getResponseBody().write(rss);
            exchange.close();
        });
        feed.start();
        String closedPort = System.getProperty("http.proxyPort");
        // The http.proxyPort property is pointed at the feed's port so the version lookup reaches
        // it. The earlier value is kept for restoring.
        System.setProperty("http.proxyPort", String.valueOf(feed.getAddress().getPort()));
        try {
            ChatTweaks plugin = (ChatTweaks) console.start(false);
            waitForTheCheck(plugin);
            String out = console.run("op Admin", "join Admin", "join Bob");
            // The feed's v2.5 gives 25, and the current v2.1 gives 21. Since 25 > 21, Admin,
            // joined as an op, gets the notice.
            assertTrue(out.contains("[Admin] " + ChatTweaks.prefix + "You have " + DARK_PURPLE + "v2.1"));
            assertTrue(out.contains("while ChatTweaks has " + DARK_PURPLE + "v2.5"));
            // Bob is not an op, so he gets no notice.
            assertFalse(out.contains("[Bob] " + ChatTweaks.prefix + "An update has been found!"));
        } finally {
            // The earlier proxy port is restored, so the next start no longer reaches the feed.
            System.setProperty("http.proxyPort", closedPort);
            feed.stop(0);
        }
        // The check is expected to finish with no newer version, so even an op sees no notice.
        ChatTweaks plugin = (ChatTweaks) console.start(false);
        waitForTheCheck(plugin);
        assertFalse(console.run("op Root", "join Root").contains("An update has been found!"));
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds in all, until the background check sets
     * newversion. It fails if newversion is still null after that.
     */
    private static void waitForTheCheck(ChatTweaks plugin) throws InterruptedException {
        for (int i = 0; i < 100 && plugin.newversion == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(plugin.newversion != null);
    }
}
