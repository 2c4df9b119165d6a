// Stand-in for the Paper server: loads the plug-in jars in <folder>/plugins/ and takes console lines
// from standard input (see README.md). Not the real server.
package org.bukkit;

import com.badbones69.crazycrates.paper.CrazyCrates;
import me.clip.placeholderapi.PlaceholderAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;
import us.crazycrew.crazycrates.api.enums.types.KeyType;

/**
 * Bukkit declares Server as an interface that the server software implements. This stub is a plain
 * class that also reads its own console.
 */
public class Server {

    private record Task(long due, Runnable task) {}

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Object, Object> permissionDefaults = new HashMap<>();
    // Every player who has joined, by lower-case name
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        Server server = new Server(new File(args.length > 0 ? args[0] : "."),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        // Each jar is enabled as soon as it is loaded, in the order listFiles gives. Bukkit
        // instead orders plug-ins by depend and softdepend.
        File[] jars = new File(server.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            server.line(line);
        }
        server.pluginManager.disablePlugins();
    }

    /** Enables the stand-in CrazyCrates and PlaceholderAPI, whose data folders lie in folder/plugins. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        enable(new CrazyCrates(), new PluginDescriptionFile(Map.of("name", "CrazyCrates")), null);
        enable(new PlaceholderAPI(), new PluginDescriptionFile(Map.of("name", "PlaceholderAPI")), null);
    }

    /** Loads and enables a plug-in jar, or a classes folder, by its plugin.yml. */
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<?, ?> yaml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yaml = new Yaml().load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getConstructor().newInstance();
        if (yaml.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(name -> commands.put(name.toString().toLowerCase(), new PluginCommand(name.toString())));
        }
        if (yaml.get("permissions") instanceof Map<?, ?> permissions) {
            permissions.forEach((node, entry) -> permissionDefaults.put(node, ((Map<?, ?>) entry).get("default")));
        }
        return enable(plugin, description, loader);
    }

    private JavaPlugin enable(JavaPlugin plugin, PluginDescriptionFile description, URLClassLoader loader) {
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Runs one console line (see README.md), then one tick. */
    public void line(String line) {
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "join" -> players.computeIfAbsent(words[1].toLowerCase(),
                        key -> new Player(this, words[1], getOfflinePlayer(words[1]).getUniqueId())).setOnline(true);
                case "quit" -> online(words[1]).setOnline(false);
                case "op" -> online(words[1]).setOp(true);
                case "as" -> dispatchCommand(online(words[1]), line.split(" ", 3)[2]);
                case "tab" -> print("tab", String.valueOf(tabComplete(words[1].equals("console") ? console : online(words[1]),
                        line.split(" ", 3)[2])));
                case "give" -> CrazyCrates.getPlugin().getUserManager().addKeys(getOfflinePlayer(words[1]).getUniqueId(),
                        words[2], KeyType.valueOf(words[3] + "_key"), Integer.parseInt(words[4]));
                case "keys" -> {
                    UUID uuid = getOfflinePlayer(words[1]).getUniqueId();
                    var users = CrazyCrates.getPlugin().getUserManager();
                    print("keys", words[1] + " " + words[2] + ": virtual " + users.getVirtualKeys(uuid, words[2])
                            + ", physical " + users.getPhysicalKeys(uuid, words[2]));
                }
                case "open" -> CrazyCrates.getPlugin().open(online(words[1]), words[2], words.length > 3 ? words[3] : null);
                case "papi" -> print("papi", PlaceholderAPI.setPlaceholders(getOfflinePlayer(words[1]),
                        line.split(" ", 3)[2]));
                default -> dispatchCommand(console, line);
            }
        } catch (RuntimeException e) {
            print("server", line + ": " + e);
        }
        // Time moves only here, one tick per console line, not twenty a second as on a real
        // server. A task scheduled with delay 1 while the line runs is due at the tick that ends
        // that line.
        tick();
    }

    private Player online(String name) {
        Player player = getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** Runs the tasks that are due in the next tick. */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.due() <= currentTick) {
                tasks.remove(task);
                task.task().run();
            }
        }
    }

    public void schedule(Runnable task, long delay) {
        tasks.add(new Task(currentTick + delay, task));
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Whether plugin.yml gives the node to every player (default: true). */
    public boolean isGrantedByDefault(String node) {
        // Only a YAML true grants the node. Bukkit also accepts op and not op as defaults, and
        // this stub treats both as not granted.
        return Boolean.TRUE.equals(permissionDefaults.get(node));
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            print("server", "unknown command: " + commandLine);
            return false;
        }
        // The executor is called without the permission check or alias lookup of Bukkit's
        // PluginCommand. A false result sends no usage message.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A trailing space gives an empty last argument, as when a player has typed nothing yet. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || !(command.getExecutor() instanceof TabCompleter completer)) {
            return List.of();
        }
        return completer.onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void print(String recipient, String message) {
        out.println("[" + recipient + "] " + message);
    }

    public void broadcastMessage(String message) {
        // Bukkit sends the message to every online player and returns their number. Here it is
        // printed once.
        print("broadcast", message);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name.toLowerCase());
        // An unknown name gets its offline-mode UUID
        return player != null ? player
                : new OfflinePlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).findFirst()
                .map(OfflinePlayer.class::cast).orElse(new OfflinePlayer(null, uuid));
    }
}
