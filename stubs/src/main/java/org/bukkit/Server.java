/*
 * Stand-in for the Bukkit server (org.bukkit.Server) and its console. It loads a plug-in, enables
 * it, keeps the online players, ops and permissions, passes events and commands to the plug-ins,
 * ticks the scheduler and prints what each player is sent. main() is the console of README.md;
 * tests drive the same class through line() and tick().
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private static final Pattern CHAT = Pattern.compile("(\\S+): (.*)");

    private final File folder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Map<String, World> worlds = new HashMap<String, World>();
    private final Set<String> ops = new HashSet<String>();
    private final Map<String, Set<String>> permissions = new HashMap<String, Set<String>>();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public boolean isOp() {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    /** A server whose plug-ins keep their data under folder/plugins; all it prints goes to out. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        Bukkit.setServer(this);
    }

    /** Starts the console: [--essentials] PLUGIN.jar, then one line of input after another. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(System.getProperty("user.dir")),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        if (args.length > 0 && args[0].equals("--essentials")) {
            server.load(Server.class.getClassLoader(), "essentials.yml");
            args = Arrays.copyOfRange(args, 1, args.length);
        }
        if (args.length != 1) {
            System.err.println("Usage: java -jar server.jar [--essentials] PLUGIN.jar");
            System.exit(2);
        }
        server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()),
                "plugin.yml");
        Thread ticker = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
                server.tick(1);
            }
        }, "Server ticks");
        ticker.setDaemon(true);
        ticker.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!server.line(line)) {
                return;
            }
        }
        server.stop();
    }

    /** Loads the plug-in that the description file of the loader names, and enables it. */
    public synchronized JavaPlugin load(ClassLoader loader, String descriptionFile) throws ReflectiveOperationException {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream(descriptionFile));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        File plugins = new File(folder, "plugins");
        plugins.mkdirs(); // a server has its plugins folder; a plug-in's own folder is not made
        plugin.init(this, description, new File(plugins, description.getName()), loader);
        pluginManager.addPlugin(plugin);
        logger.info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        return plugin;
    }

    /** Carries out one console line; false once the line is stop. */
    public synchronized boolean line(String line) {
        String[] words = line.trim().split("\\s+", 3);
        Matcher chat = CHAT.matcher(line.trim());
        if (chat.matches()) {
            Player player = getPlayerExact(chat.group(1));
            if (player == null) {
                print(chat.group(1) + " is not online.");
            } else if (chat.group(2).startsWith("/")) {
                command(player, chat.group(2).substring(1));
            } else {
                chat(player, chat.group(2));
            }
        } else if (words[0].startsWith("/")) {
            command(console, line.trim().substring(1));
        } else if (words[0].equals("stop")) {
            stop();
            return false;
        } else if (words[0].equals("join") && words.length >= 2) {
            join(words[1], words.length == 3 ? words[2] : "");
        } else if (words[0].equals("op") && words.length == 2) {
            ops.add(words[1].toLowerCase());
            print("Made " + words[1] + " a server operator.");
        } else if (words[0].equals("perm") && words.length == 3) {
            permissions.computeIfAbsent(words[1].toLowerCase(), name -> new HashSet<String>()).add(words[2].toLowerCase());
            print("Gave " + words[1] + " the permission " + words[2] + ".");
        } else if (words.length >= 2 && getPlayerExact(words[1]) == null && Set.of("world", "kick", "quit").contains(words[0])) {
            print(words[1] + " is not online.");
        } else if (words[0].equals("world") && words.length == 3) {
            Player player = getPlayerExact(words[1]);
            World from = player.getWorld();
            player.setWorld(worlds.computeIfAbsent(words[2], World::new));
            pluginManager.callEvent(new PlayerChangedWorldEvent(player, from));
        } else if (words[0].equals("kick") && words.length >= 2) {
            Player player = getPlayerExact(words[1]);
            String reason = words.length == 3 ? words[2] : "Kicked by an operator.";
            PlayerKickEvent event = new PlayerKickEvent(player, reason, ChatColor.YELLOW + player.getName() + " left the game.");
            pluginManager.callEvent(event);
            player.sendMessage("You were kicked: " + reason);
            leave(player, event.getLeaveMessage());
        } else if (words[0].equals("quit") && words.length == 2) {
            Player player = getPlayerExact(words[1]);
            PlayerQuitEvent event = new PlayerQuitEvent(player, ChatColor.YELLOW + player.getName() + " left the game.");
            pluginManager.callEvent(event);
            leave(player, event.getQuitMessage());
        } else if (!line.isBlank()) {
            print("Unknown line. Lines: join NAME [full|whitelist], op NAME, perm NAME NODE, NAME: TEXT, "
                    + "NAME: /LABEL ARGS, /LABEL ARGS, world NAME WORLD, kick NAME REASON, quit NAME, stop");
        }
        return true;
    }

    /** Lets ticks go by, 20 a second, running the scheduler's tasks that are due. */
    public synchronized void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    /** Disables every plug-in, the last enabled first, and cancels their tasks. */
    public synchronized void stop() {
        ArrayList<Plugin> plugins = new ArrayList<Plugin>(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            logger.info("Disabling " + plugins.get(i).getName());
            ((JavaPlugin) plugins.get(i)).onDisable();
        }
        scheduler.cancelAllTasks();
    }

    private void join(String name, String refusal) {
        if (getPlayerExact(name) != null) {
            print(name + " is already online.");
            return;
        }
        Player player = new Player(this, name, worlds.computeIfAbsent("world", World::new));
        PlayerLoginEvent login = refusal.equals("full")
                ? new PlayerLoginEvent(player, PlayerLoginEvent.Result.KICK_FULL, "The server is full!")
                : refusal.equals("whitelist")
                        ? new PlayerLoginEvent(player, PlayerLoginEvent.Result.KICK_WHITELIST, "You are not white-listed on this server!")
                        : new PlayerLoginEvent(player, PlayerLoginEvent.Result.ALLOWED, "");
        pluginManager.callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print(name + " could not join: " + login.getKickMessage());
            return;
        }
        players.put(name.toLowerCase(), player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + name + " joined the game.");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) {
            broadcastMessage(event.getJoinMessage());
        }
    }

    private void leave(Player player, String message) {
        players.remove(player.getName().toLowerCase());
        if (message != null) {
            broadcastMessage(message);
        }
    }

    private void chat(Player player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        // The event fires on the caller's thread while it holds the server lock; Bukkit usually
        // fires this event off the main thread.
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            for (Player receiver : getOnlinePlayers()) {
                // Every online player gets <display name> message; Bukkit instead formats the line
                // with event.getFormat() and sends it only to event.getRecipients(), which
                // listeners may change.
                receiver.sendMessage("<" + player.getDisplayName() + "> " + event.getMessage());
            }
        }
    }

    /** Passes the command to the plug-in whose plugin.yml names its label, as Bukkit does. */
    private void command(CommandSender sender, String text) {
        String[] words = text.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Plugin plugin : pluginManager.getPlugins()) {
            JavaPlugin javaPlugin = (JavaPlugin) plugin;
            String command = javaPlugin.getDescription().commandFor(words[0]);
            if (command != null) {
                try {
                    // The boolean that onCommand returns is ignored; Bukkit sends the command's
                    // usage text when it returns false.
                    javaPlugin.onCommand(sender, new org.bukkit.command.Command(), words[0], args);
                } catch (RuntimeException e) {
                    sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
                    logger.log(Level.SEVERE, "Command /" + text + " threw " + e, e);
                }
                return;
            }
        }
        sender.sendMessage("Unknown command.");
    }

    /** Prints one line on the console. */
    public void print(String text) {
        synchronized (out) {
            out.println(text);
        }
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** An op holds every permission, another player only those granted; names ignore case. */
    public boolean hasPermission(String name, String permission) {
        // An op passes every check here; in Bukkit an op gets only the permissions whose default
        // includes ops, and an explicit false still denies.
        return isOp(name) || permissions.getOrDefault(name.toLowerCase(), Set.of()).contains(permission.toLowerCase());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The online player with this name, else one whose name starts with it, ignoring case. */
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        // The first prefix match in join order wins; CraftBukkit returns the prefix match whose
        // name is closest in length.
        for (Player player : players.values()) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public Collection<Player> getOnlinePlayers() {
        // This returns a fresh copy; Bukkit returns an unmodifiable view of the online players.
        return new ArrayList<Player>(players.values());
    }

    /** Sends the message to every player and the console. */
    public void broadcastMessage(String message) {
        // This reaches every player and returns nothing; Bukkit sends broadcasts only to holders
        // of bukkit.broadcast.user and returns how many were reached.
        for (Player player : getOnlinePlayers()) {
            player.sendMessage(message);
        }
        print(message);
    }
}
