package org.bukkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;

import com.earth2me.essentials.Essentials;
import org.junit.rules.TemporaryFolder;

/**
 * For the parts' tests, a rule: starts the part on the class path on the stand-in server in a
 * temporary folder, types console lines and returns what they printed, and edits the part's files.
 */
public class Console extends TemporaryFolder {
    public File data;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    public Server server;
    public JavaPlugin essentials;

    @Override
    protected void before() throws Throwable {
        super.before();
        data = new File(getRoot(), "plugins/ChatTweaks");
    }

    /** Stops a server that runs, then starts the part, after Essentials when asked. */
    public JavaPlugin start(boolean withEssentials) throws ReflectiveOperationException {
        if (server != null) {
            server.stop();
        }
        server = new Server(getRoot(), new PrintStream(output, true, StandardCharsets.UTF_8));
        if (withEssentials) {
            essentials = server.load(Server.class.getClassLoader(), "essentials.yml");
        }
        return server.load(Console.class.getClassLoader(), "plugin.yml");
    }

    /** Turns the Essentials hook on in the part's file, then starts it after Essentials. */
    public Essentials startHooked(String file, String hook) throws Exception {
        edit(file, hook + ": false", hook + ": true");
        start(true);
        return (Essentials) essentials;
    }

    public String run(String... lines) {
        for (String line : lines) {
            server.line(line);
        }
        return take();
    }

    /** What was printed since the last call. */
    public String take() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }

    /** Asserts that each named player, and with "" the console, got text once, as its last line. */
    public static void assertOnceAndLast(String out, String text, String... names) {
        for (String name : names) {
            List<String> own = Arrays.stream(out.split("\n"))
                    .filter(line -> name.isEmpty() ? !line.startsWith("[") : line.startsWith("[" + name + "] ")).collect(Collectors.toList());
            assertEquals(name, 1, own.stream().filter(line -> line.contains(text)).count());
            assertTrue(name, own.get(own.size() - 1).contains(text));
        }
    }

    /** The text of a file in the data folder. */
    public String read(String name) throws IOException {
        return Files.readString(new File(data, name).toPath());
    }

    /** Replaces the first from with to in the data folder's file, or in the part's default. */
    public void edit(String name, String from, String to) throws IOException {
        File file = new File(data, name);
        String text = file.exists() ? Files.readString(file.toPath())
                : new String(Console.class.getResourceAsStream("/" + name).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(name + " holds " + from, text.contains(from));
        data.mkdirs();
        Files.writeString(file.toPath(), text.replaceFirst(Pattern.quote(from), Matcher.quoteReplacement(to)));
    }
}
