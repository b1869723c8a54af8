// Stand-in for the Minecraft server that hosts the plugin: it loads plugins through their
// plugin.yml, runs commands, menus, events and timers (1 tick = 50 ms), offers the stand-in
// economy as the Vault service and a plugin named PlaceholderAPI, and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    private final File folder;
    private final MemoryEconomy economy;
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Route> handlers = new CopyOnWriteArrayList<>();
    private final Map<UUID, StandInPlayer> players = new ConcurrentHashMap<>();
    private final List<String> lines = new ArrayList<>();
    private final ScheduledExecutorService timers = Executors.newScheduledThreadPool(2, task -> {
        Thread thread = new Thread(task, "stand-in timer");
        thread.setDaemon(true);
        return thread;
    });
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** An event handler method of a registered listener. */
    private record Route(Plugin plugin, Listener listener, Method method) {
    }

    /** A server in this folder; without an economy no Vault service is registered. */
    public StandInServer(File folder, boolean withEconomy) {
        this.folder = folder;
        this.economy = withEconomy ? new MemoryEconomy() : null;
        Bukkit.setServer(this);
        // An empty plugin with no commands or listeners, so a lookup by the name PlaceholderAPI
        // finds a plugin, which enable() then enables; its data folder is null, unlike on a real
        // server.
        JavaPlugin placeholderApi = new JavaPlugin() { };
        placeholderApi.init(this, new PluginDescriptionFile("PlaceholderAPI", "stand-in", "standin"), null, logger("PlaceholderAPI"), getClass().getClassLoader());
        plugins.add(placeholderApi);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), true);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.console(line)) {
            // each line has run
        }
        server.stop();
    }

    /** Loads the plugin whose plugin.yml the class loader holds, as the server's plugin loader does. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), logger(description.getName()), loader);
        plugins.add(plugin);
        return plugin;
    }

    public void enable() {
        for (JavaPlugin plugin : plugins) {
            if (plugin.isEnabled()) continue;
            print("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            plugin.setEnabled(true);
        }
    }

    public void stop() {
        // Last enabled, first disabled, as on a real server.
        for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
        timers.shutdownNow();
    }

    /** Runs one console line; false for "stop". */
    public boolean console(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> {
                    return false;
                }
                case "as" -> {
                    StandInPlayer player = player(words[1]);
                    // Any name typed here joins as a player and stays online, as nothing in this
                    // server ever sets a player offline.
                    player.join();
                    dispatchCommand(player, rest(line, 2));
                }
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
                case "tab" -> {
                    String[] parts = rest(line, 2).split(" ", -1);
                    PluginCommand command = command(parts[0]);
                    String[] args = parts.length > 1 ? Arrays.copyOfRange(parts, 1, parts.length) : new String[] {""};
                    print(command == null ? "Unknown command" : "tab: " + String.join(", ", command.tabComplete(player(words[1]), parts[0], args)));
                }
                default -> dispatchCommand(console, line.trim());
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            print("Usage: <command> [args] | as <player> <command> | click <player> <slot> | tab <player> <command> | eco give|take|balance <player> [amount] | papi parse <player> <text> | stop");
        }
        return true;
    }

    /** The player of that name, with the stable id an offline-mode server gives it. */
    public StandInPlayer player(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return players.computeIfAbsent(id, key -> new StandInPlayer(this, key, name));
    }

    /** Every line printed so far. */
    public List<String> lines() {
        synchronized (lines) {
            return List.copyOf(lines);
        }
    }

    void print(String line) {
        synchronized (lines) {
            lines.add(line);
        }
        System.out.println(line);
    }

    static String itemName(ItemStack item) {
        return item.hasItemMeta() ? ChatColor.stripColor(item.getItemMeta().getDisplayName()) : "(no name)";
    }

    private static String rest(String line, int skipped) {
        return line.trim().split("\\s+", skipped + 1)[skipped];
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) return command;
        }
        return null;
    }

    private void click(StandInPlayer player, int slot) {
        InventoryView view = player.openView();
        if (view == null) {
            print(player.getName() + " has no menu open");
            return;
        }
        ItemStack item = view.getTopInventory().getItem(slot);
        InventoryClickEvent event = new InventoryClickEvent(view, slot);
        for (Route route : handlers) {
            if (route.plugin().isEnabled() && route.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    route.method().invoke(route.listener(), event);
                } catch (ReflectiveOperationException e) {
                    print("[SEVERE] Could not pass event InventoryClickEvent: " + e.getCause());
                }
            }
        }
        // An event that no listener cancels lets the player take the item out of the menu.
        if (!event.isCancelled() && item != null) {
            view.getTopInventory().setItem(slot, null);
            print(player.getName() + " took " + itemName(item) + " out of the menu");
        }
    }

    private void eco(CommandSender sender, String[] args) {
        StandInPlayer player = player(args[1]);
        if (!args[0].equals("balance")) {
            double amount = Double.parseDouble(args[2]);
            boolean done = args[0].equals("give") ? economy.depositPlayer(player, amount).transactionSuccess()
                    : args[0].equals("take") && economy.withdrawPlayer(player, amount).transactionSuccess();
            if (!done) sender.sendMessage("eco: nothing was " + (args[0].equals("take") ? "taken" : "done"));
        }
        sender.sendMessage(player.getName() + " balance: " + String.format("%.2f", economy.getBalance(player)));
    }

    // Server

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer known = players.get(id);
        return known != null ? known : new StandInPlayer(this, id, null);
    }

    @Override
    public int broadcastMessage(String message) {
        int reached = 0;
        for (StandInPlayer player : players.values()) {
            if (player.isOnline()) {
                player.sendMessage(message);
                reached++;
            }
        }
        console.sendMessage(message);
        return reached + 1;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            // eco and papi are handled by this server itself, ahead of any plugin command of the
            // same name; on a real server such commands come from plugins.
            if (words[0].equals("eco") && economy != null) {
                eco(sender, args);
                return true;
            }
            if (words[0].equals("papi") && args.length > 2 && args[0].equals("parse")) {
                sender.sendMessage(PlaceholderAPI.setPlaceholders(player(args[1]), rest(commandLine, 3)));
                return true;
            }
            PluginCommand command = command(words[0]);
            if (command == null) {
                sender.sendMessage("Unknown command");
                return false;
            }
            return command.execute(sender, words[0], args);
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            sender.sendMessage("Usage: eco give|take|balance <player> [amount] | papi parse <player> <text>");
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            print("[SEVERE] Unhandled exception executing '" + commandLine + "': " + e);
        }
        return false;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped, unlike Bukkit, whose inventory keeps it as its holder.
        return new ChestInventory(size, title);
    }

    // PluginManager

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) return plugin;
        }
        return null;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class count, and handlers run in
        // registration order; Bukkit also finds inherited public ones and honours EventHandler
        // priority and ignoreCancelled.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Route(plugin, listener, method));
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // The plugin's timer tasks keep running and its listeners stay registered, skipped only
        // while it is disabled; Bukkit cancels the tasks and unregisters the listeners here.
        if (!plugin.isEnabled()) return;
        print("[INFO] Disabling " + plugin.getName());
        ((JavaPlugin) plugin).setEnabled(false);
    }

    // ServicesManager

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        // Only Economy is ever offered, and only when the server was built with the economy; any
        // other service gives null.
        return service == Economy.class && economy != null ? new RegisteredServiceProvider<>(service.cast(economy)) : null;
    }

    // BukkitScheduler

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        // Delay and period become fixed wall-clock times at 50 ms a tick, so they do not stretch
        // when ticks run slow as on a real server.
        ScheduledFuture<?> future = timers.scheduleAtFixedRate(() -> {
            // As on a real server, a task that throws is logged and keeps its schedule.
            try {
                task.run();
            } catch (RuntimeException e) {
                print("[WARNING] " + plugin.getName() + " generated an exception while executing task: " + e);
            }
        }, delay * 50, period * 50, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }
}
