/* Stand-in: the in-memory Bukkit server used to run YukiNoaAPI here (not the real server). Started with java -jar. */
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import net.minecraft.server.MinecraftServer;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the plug-in jars in plugins/ of the working folder by their plugin.yml, enables them, then runs a loop of
 * 20 ticks a second on the main thread: each tick runs the due tasks, then the next console line read from stdin.
 */
public final class StandInServer implements Server {
    /** The Bukkit version reported; -Dstandin.version=1.8.8-R0.1-SNAPSHOT, say, makes it an old server. */
    private static final String VERSION = System.getProperty("standin.version", "1.21.4-R0.1-SNAPSHOT");

    private final Logger logger = Logger.getLogger("Server");
    private final StandInConsole console = new StandInConsole();
    private final StandInPluginManager pluginManager = new StandInPluginManager(logger);
    private final StandInScheduler scheduler = new StandInScheduler(logger);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private final List<PluginClassLoader> loaders = new CopyOnWriteArrayList<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<UUID, OfflinePlayer> offlinePlayers = new ConcurrentHashMap<>();
    private final Set<UUID> operators = ConcurrentHashMap.newKeySet();
    private final Set<UUID> played = ConcurrentHashMap.newKeySet();
    private final List<World> worlds = new CopyOnWriteArrayList<>(List.of(new StandInWorld("world"), new StandInWorld("world_nether"),
            new StandInWorld("world_the_end")));
    private final Queue<String> consoleLines = new ConcurrentLinkedQueue<>();
    private final File pluginFolder;
    private final File opsFile;
    private Thread mainThread;
    private volatile boolean running;

    public StandInServer(File pluginFolder) {
        this.pluginFolder = pluginFolder;
        this.opsFile = new File(pluginFolder.getAbsoluteFile().getParentFile(), "ops.txt");
    }

    public static void main(String[] args) {
        setUpLogging();
        StandInServer server = new StandInServer(new File("plugins"));
        server.start();
        Thread reader = new Thread(() -> server.readConsole(System.in), "Console reader");
        reader.setDaemon(true);
        reader.start();
        server.runLoop();
        System.exit(0);
    }

    /** Loads and enables the plug-ins on the calling thread, which becomes the main thread. */
    public void start() {
        mainThread = Thread.currentThread();
        Bukkit.setServer(this);
        logger.info("Starting the stand-in server for Bukkit " + VERSION);
        loadOperators();
        loadPlugins();
        for (JavaPlugin plugin : loaded) {
            enablePlugin(plugin);
        }
        running = true;
        logger.info("Done. Type stop to end the server.");
    }

    /** Ticks until stop, then disables the plug-ins in reverse order. */
    public void runLoop() {
        long next = System.nanoTime();
        long ticks = 0;
        while (running) {
            long started = System.nanoTime();
            scheduler.tick();
            // one console line a tick, so that what a line scheduled for the next tick has run before the next line
            String line = consoleLines.poll();
            if (line != null) {
                consoleLine(line);
            }
            // what the tick took, where the server's internals keep it for the TPS and MSPT
            MinecraftServer.getServer().tickTimes[(int) (ticks++ % 100)] = System.nanoTime() - started;
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
        shutdown();
    }

    /** Queues each line of the input as a console command, trailing spaces kept; the end of the input stops the server. */
    void readConsole(InputStream in) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank()) {
                    consoleLines.add(line.stripLeading());
                }
            }
        } catch (IOException e) {
            logger.log(Level.WARNING, "Console input failed", e);
        }
        consoleLines.add("stop");
    }

    private void shutdown() {
        logger.info("Stopping the server");
        getOnlinePlayers().forEach(this::quit);
        for (int i = loaded.size() - 1; i >= 0; i--) {
            disablePlugin(loaded.get(i));
        }
        for (PluginClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
                // the jar stays open until the process ends
            }
        }
    }

    private void loadPlugins() {
        pluginFolder.mkdirs();
        File[] jars = pluginFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            jars = new File[0];
        }
        Map<String, File> files = new LinkedHashMap<>();
        Map<String, PluginDescriptionFile> found = new LinkedHashMap<>();
        Arrays.sort(jars);
        for (File jar : jars) {
            try (JarFile file = new JarFile(jar)) {
                ZipEntry entry = file.getEntry("plugin.yml");
                if (entry == null) {
                    logger.severe("Could not load '" + jar + "': the jar holds no plugin.yml");
                    continue;
                }
                PluginDescriptionFile description = new PluginDescriptionFile(file.getInputStream(entry));
                if (found.putIfAbsent(description.getName().toLowerCase(), description) != null) {
                    logger.severe("Could not load '" + jar + "': a plug-in named " + description.getName() + " is already there");
                    continue;
                }
                files.put(description.getName().toLowerCase(), jar);
            } catch (IOException | InvalidDescriptionException | RuntimeException e) {
                logger.log(Level.SEVERE, "Could not load '" + jar + "'", e);
            }
        }
        List<String> order = new ArrayList<>();
        Map<String, Boolean> state = new HashMap<>();
        // Only depend and softdepend decide the order here. The loadbefore lists that Bukkit also
        // honours are not read.
        for (String name : found.keySet()) {
            order(name, found, state, new HashSet<>(), order);
        }
        for (String name : order) {
            loadPlugin(files.get(name), found.get(name));
        }
    }

    /** Puts a plug-in after its dependencies; false when a hard dependency is missing or fails. */
    private boolean order(String name, Map<String, PluginDescriptionFile> found, Map<String, Boolean> state,
                          Set<String> visiting, List<String> order) {
        if (state.containsKey(name)) {
            return state.get(name);
        }
        if (!visiting.add(name)) {
            // A plug-in in a cycle of hard dependencies is still loaded here, whereas Bukkit
            // leaves such plug-ins unloaded.
            logger.severe("Circular dependency at " + name + "; it is loaded without waiting for the cycle");
            return true;
        }
        PluginDescriptionFile description = found.get(name);
        for (String depend : description.getDepend()) {
            String key = depend.toLowerCase();
            if (!found.containsKey(key) || !order(key, found, state, visiting, order)) {
                logger.severe("Could not load " + description.getName() + ": unknown dependency " + depend);
                state.put(name, false);
                return false;
            }
        }
        for (String depend : description.getSoftDepend()) {
            if (found.containsKey(depend.toLowerCase())) {
                order(depend.toLowerCase(), found, state, visiting, order);
            }
        }
        state.put(name, true);
        order.add(name);
        return true;
    }

    private void loadPlugin(File jar, PluginDescriptionFile description) {
        try {
            PluginClassLoader loader = new PluginClassLoader(jar, loaders);
            loaders.add(loader);
            JavaPlugin plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class)
                    .getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(pluginFolder, description.getName()));
            pluginManager.addPlugin(plugin);
            registerCommands(plugin, description);
            logger.info("Loading " + plugin);
            plugin.onLoad();
            loaded.add(plugin);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Could not load '" + jar + "' (" + description.getName() + ")", e);
        }
    }

    private void registerCommands(Plugin plugin, PluginDescriptionFile description) {
        description.getCommands().forEach((name, values) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            Object aliases = values.get("aliases");
            List<String> names = new ArrayList<>();
            if (aliases instanceof List) {
                ((List<?>) aliases).forEach(alias -> names.add(String.valueOf(alias)));
            } else if (aliases != null) {
                names.add(String.valueOf(aliases));
            }
            command.setAliases(names);
            command.setPermission(values.get("permission") == null ? null : String.valueOf(values.get("permission")));
            command.setUsage(values.get("usage") == null ? "" : String.valueOf(values.get("usage")));
            commands.putIfAbsent(name.toLowerCase(), command);
            commands.put(plugin.getName().toLowerCase() + ":" + name.toLowerCase(), command);
            names.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
        });
    }

    private void enablePlugin(JavaPlugin plugin) {
        logger.info("Enabling " + plugin);
        try {
            plugin.setEnabled(true);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin, e);
            disablePlugin(plugin);
        }
    }

    private void disablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            return;
        }
        logger.info("Disabling " + plugin);
        try {
            plugin.setEnabled(false);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin, e);
        }
        scheduler.cancelTasks(plugin);
        servicesManager.unregisterAll(plugin);
        org.bukkit.event.HandlerList.unregisterAll(plugin);
    }

    /** Runs one command line as the sender, as typed after the slash; the console may also type stop. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = words(line, 0);
        String label = parts[0].toLowerCase();
        if (sender == console && label.equals("stop")) {
            running = false;
            return true;
        }
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command \"" + label + "\".");
            return false;
        }
        if (!mayUse(sender, command)) {
            sender.sendMessage("You do not have permission to use this command.");
            return true;
        }
        if (!command.getPlugin().isEnabled() || command.getExecutor() == null) {
            sender.sendMessage("The plug-in of \"" + label + "\" is not running.");
            return true;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            if (!command.getExecutor().onCommand(sender, command, label, args) && !command.getUsage().isEmpty()) {
                command.getUsage().replace("<command>", label).lines().forEach(sender::sendMessage);
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in " + command.getPlugin(), e);
            sender.sendMessage("An internal error occurred while running this command.");
        }
        return true;
    }

    /** The completions for the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = words(line, -1);
        String label = parts[0].toLowerCase();
        if (parts.length == 1) {
            return commands.keySet().stream().filter(name -> name.startsWith(label) && !name.contains(":")).sorted().toList();
        }
        PluginCommand command = commands.get(label);
        // as a server does, an executor that is also a tab completer completes when none was set
        TabCompleter completer = command == null ? null : command.getTabCompleter() != null ? command.getTabCompleter()
                : command.getExecutor() instanceof TabCompleter ? (TabCompleter) command.getExecutor() : null;
        // When there is no completer, or it returns null, this gives an empty list. Bukkit's
        // PluginCommand instead falls back to the names of online players that start with the last
        // word.
        if (completer == null || !mayUse(sender, command)) {
            return Collections.emptyList();
        }
        List<String> result = completer.onTabComplete(sender, command, label, Arrays.copyOfRange(parts, 1, parts.length));
        return result == null ? Collections.emptyList() : result;
    }

    /** The words of a command line typed with or without its slash; a limit of -1 keeps a trailing empty word. */
    private static String[] words(String line, int limit) {
        return (line.startsWith("/") ? line.substring(1) : line).split(" ", limit);
    }

    private static boolean mayUse(CommandSender sender, PluginCommand command) {
        return command.getPermission() == null || sender.hasPermission(command.getPermission());
    }

    /** Runs one line as typed on the console: a verb, or else a command. */
    public void consoleLine(String line) {
        if (!console.runVerb(this, line)) {
            dispatchCommand(console, line);
        }
    }

    /**
     * Fires the pre-login off the main thread and waits for it; when it is allowed, puts a new player of that name
     * into the first world and fires the join. Null when the login was refused or one of that name is online.
     */
    public Player join(String name) {
        if (getPlayerExact(name) != null) {
            return null;
        }
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, offlineId(name));
        Thread thread = new Thread(() -> pluginManager.callEvent(login), "Pre-login " + name);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            logger.info(name + " could not log in (" + login.getLoginResult() + "): "
                    + ChatColor.stripColor(login.getKickMessage()).replace("\n", " | "));
            return null;
        }
        StandInWorld world = (StandInWorld) worlds.get(0);
        StandInPlayer player = new StandInPlayer(this, name, world);
        world.addEntity(player);
        player.getLocation().getChunk();
        players.put(name.toLowerCase(), player);
        played.add(player.getUniqueId());
        offlinePlayers.remove(player.getUniqueId());
        logger.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Fires the quit, then takes the player out of its world; it stays known as an offline player. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
        ((StandInWorld) player.getWorld()).removeEntity(player);
        offlinePlayers.put(player.getUniqueId(), new StandInOfflinePlayer(this, player.getName(), player.getUniqueId()));
        logger.info(player.getName() + " left the game");
    }

    /** The id of a name on a server in offline mode: the same for that name on every start. */
    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    boolean isOperator(UUID id) {
        return operators.contains(id);
    }

    /** Ops are kept in ops.txt beside plugins/, one id a line, so that they last across starts. */
    void setOperator(UUID id, boolean op) {
        if (op ? operators.add(id) : operators.remove(id)) {
            try {
                Files.write(opsFile.toPath(), operators.stream().map(UUID::toString).toList());
            } catch (IOException e) {
                logger.log(Level.WARNING, "Could not save " + opsFile, e);
            }
        }
    }

    private void loadOperators() {
        try {
            if (opsFile.exists()) {
                Files.readAllLines(opsFile.toPath()).stream().filter(line -> !line.isBlank())
                        .forEach(line -> operators.add(UUID.fromString(line.trim())));
            }
        } catch (IOException | IllegalArgumentException e) {
            logger.log(Level.WARNING, "Could not read " + opsFile, e);
        }
    }

    @Override
    public String getBukkitVersion() {
        return VERSION;
    }

    @Override
    public String getName() {
        return "StandInServer";
    }

    @Override
    public String getVersion() {
        return VERSION + " (MC: " + VERSION.substring(0, VERSION.indexOf('-')) + ")";
    }

    /** In chunks, as a server's default. */
    @Override
    public int getViewDistance() {
        return 10;
    }

    @Override
    public boolean getOnlineMode() {
        // Fixed at false here, while a real server reports its online-mode setting.
        return false;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) {
            return online;
        }
        for (OfflinePlayer player : offlinePlayers.values()) {
            if (name.equalsIgnoreCase(player.getName())) {
                return player;
            }
        }
        return offlinePlayers.computeIfAbsent(offlineId(name), key -> new StandInOfflinePlayer(this, name, key));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return offlinePlayers.computeIfAbsent(id, key -> new StandInOfflinePlayer(this, null, key));
    }

    /** Every player who has joined since the server started, online or not. */
    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return played.stream().map(this::getOfflinePlayer).toArray(OfflinePlayer[]::new);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableCollection(new ArrayList<>(players.values()));
    }

    /** To every online player and the console; the number of players reached. */
    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        online.forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public World getWorld(String name) {
        // Names are matched case-sensitively here. Bukkit's server looks worlds up by their
        // lower-case name, so "World" would find the world there but finds nothing here.
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    @Override
    public List<World> getWorlds() {
        return Collections.unmodifiableList(worlds);
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    /** A chest inventory of a size that is a multiple of 9, from 9 to 54. */
    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(owner, InventoryType.CHEST, size);
    }

    @Override
    public BlockData createBlockData(String data) {
        return StandInBlockData.parse(data);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    /** Prints one line on standard output, whole, even when several threads print. */
    static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    /** Log records go to standard output as "[time level] message", with the stack trace of a throwable. */
    private static void setUpLogging() {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        DateTimeFormatter time = DateTimeFormatter.ofPattern("HH:mm:ss");
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = record.getParameters() == null ? record.getMessage()
                        : java.text.MessageFormat.format(record.getMessage(), record.getParameters());
                StringBuilder out = new StringBuilder("[" + LocalTime.now().format(time) + " " + record.getLevel() + "] " + message);
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    out.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                print(out.toString());
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
    }

    /** Loads one plug-in jar; classes it does not hold are looked up in the other plug-ins' jars. */
    private static final class PluginClassLoader extends URLClassLoader {
        static {
            registerAsParallelCapable();
        }

        private final List<PluginClassLoader> all;

        PluginClassLoader(File jar, List<PluginClassLoader> all) throws MalformedURLException {
            super(new URL[]{jar.toURI().toURL()}, StandInServer.class.getClassLoader());
            this.all = all;
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return ownClass(name);
            } catch (ClassNotFoundException e) {
                for (PluginClassLoader other : all) {
                    if (other != this) {
                        try {
                            return other.ownClass(name);
                        } catch (ClassNotFoundException ignored) {
                            // not in that jar either
                        }
                    }
                }
                throw e;
            }
        }

        private Class<?> ownClass(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                return type != null ? type : super.findClass(name);
            }
        }
    }
}
