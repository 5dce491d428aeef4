// Stand-in for the Paper server itself (not served here): it loads the plug-in from its plugin.yml
// as the server does and turns console lines into players, commands, tab completion and chat.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console implements Server, PluginManager {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    private final File folder;
    private final PrintStream out;
    private final Map<String, Object> description;
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final CommandSender console = new Sender("CONSOLE");
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private JavaPlugin plugin;

    /** Loads and enables the plug-in whose plugin.yml is on the classpath; its data lies under folder. */
    public Console(final File folder, final PrintStream out) throws ReflectiveOperationException {
        this.folder = folder;
        this.out = out;
        try (InputStream in = Console.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        enable();
    }

    public static void main(final String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Console server = new Console(new File("."), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!server.run(line)) {
                    return;
                }
            } catch (RuntimeException | ReflectiveOperationException e) {
                // As the server does, a failing line is reported and the console goes on.
                out.println("Error: " + e);
            }
        }
        server.run("stop");
    }

    private void enable() throws ReflectiveOperationException {
        String name = (String) description.get("name");
        commands.clear();
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, new PluginCommand());
        }
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(final LogRecord record) {
                out.println("[" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), logger, commands);
        plugin.onEnable();
    }

    /** Carries out one console line; false once the server has stopped. */
    public boolean run(final String line) throws ReflectiveOperationException {
        String[] words = line.split(" ", -1);
        switch (words[0]) {
            case "stop":
            case "reload":
                plugin.onDisable();
                handlers.clear();
                if (line.equals("stop")) {
                    return false;
                }
                enable();
                break;
            case "join":
                online.put(words[1], new OnlinePlayer(words[1]));
                fire(new PlayerJoinEvent(online.get(words[1])));
                break;
            case "quit":
                // Unlike the Paper server, quitting fires no PlayerQuitEvent here.
                online.remove(words[1]);
                break;
            case "op":
                ops.add(words[1]);
                break;
            case "tab":
                // As the game client does, a line ending in a space gives an empty last argument.
                String name = words[2].substring(1);
                out.println("completions: " + commands.get(name).tabComplete(online.get(words[1]), name,
                        Arrays.copyOfRange(words, 3, words.length)));
                break;
            default:
                CommandSender sender = console;
                String text = line;
                if (!line.startsWith("/")) {
                    int colon = line.indexOf(": ");
                    sender = colon < 0 ? null : online.get(line.substring(0, colon));
                    text = line.substring(colon + 2);
                }
                if (sender == null) {
                    out.println("Unknown line, or the player is not online: " + line);
                } else if (text.startsWith("/")) {
                    String[] command = text.substring(1).trim().split(" +");
                    if (commands.containsKey(command[0])) {
                        commands.get(command[0]).execute(sender, command[0], Arrays.copyOfRange(command, 1, command.length));
                    } else {
                        sender.sendMessage(Component.text("Unknown command: " + command[0]));
                    }
                } else {
                    chat((Player) sender, text);
                }
        }
        return true;
    }

    private void chat(final Player source, final String text) throws ReflectiveOperationException {
        // Paper fires this event asynchronously for player chat; here it runs on the caller's
        // thread before rendering.
        AsyncChatEvent event = new AsyncChatEvent(source, Component.text(text));
        fire(event);
        List<Audience> viewers = new ArrayList<>(online.values());
        viewers.add(console);
        for (Audience viewer : viewers) {
            // Paper hands the renderer the player's display name; this stub always passes the
            // plain name.
            viewer.sendMessage(event.renderer().render(source, Component.text(source.getName()), event.message(), viewer));
        }
    }

    /**
     * Bukkit orders handlers by priority, honours ignoreCancelled and logs a handler's exception;
     * this stub calls them in registration order and lets InvocationTargetException propagate.
     */
    private void fire(final Object event) throws ReflectiveOperationException {
        for (Map.Entry<Method, Listener> handler : handlers.entrySet()) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
    }

    @Override
    public void registerEvents(final Listener listener, final Plugin owner) {
        // Bukkit also registers non-public handler methods and refuses a disabled plug-in; this
        // stub takes only public methods and ignores owner.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // Bukkit returns an unmodifiable view; this live values view of the map allows removal.
        return online.values();
    }

    @Override
    public Player getPlayer(final UUID id) {
        return online.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** Prints each message it receives as one line naming who got it. */
    private class Sender implements CommandSender {
        private final String name;

        Sender(final String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(final Component message) {
            out.println(name + " <- " + LEGACY.serialize(message));
        }
    }

    private class OnlinePlayer extends Sender implements Player {
        OnlinePlayer(final String name) {
            super(name);
        }

        /** As on an offline-mode server, the UUID comes from the name. */
        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean isOp() {
            return ops.contains(getName());
        }

        @Override
        public void playerListName(final Component name) {
            out.println(getName() + " list name: " + (name == null ? getName() : LEGACY.serialize(name)));
        }
    }
}
