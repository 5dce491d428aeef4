/*
 * A Paper plugin in which operators keep a list of color-coded status labels in the plugin config
 * and players pick one, shown in brackets before their name in the tab list and in chat. The
 * config holds "statuses", a list of strings with &-codes, and "players.<uuid>", which maps a
 * player to the exact string chosen. The command handlers match what the user types against each
 * status with its color codes stripped, ignoring case, so users type only the visible text. Every
 * change is saved at once and pushed to the tab list through updatePlayerListName.
 */
package de.jalnelor.status;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class status extends JavaPlugin implements Listener {

    /**
     * The serializer reads '&' as the legacy format character. It is shared by every method that
     * turns stored statuses or message text into components.
     */
    private final LegacyComponentSerializer serializer = LegacyComponentSerializer.legacyAmpersand();

    @Override
    public void onEnable() {
        // This copies the bundled default config if none exists yet, then makes sure the
        // "statuses" key is present so the saved file always lists it.
        saveDefaultConfig();
        FileConfiguration cfg = getConfig();
        if (!cfg.isSet("statuses")) {
            cfg.set("statuses", new ArrayList<String>());
            saveConfig();
        }

        // Command-Registrierungen (mit Executor + TabCompleter)
        getCommand("addstatus").setExecutor(new CommandExecutor() {
            @Override
            public boolean onCommand(CommandSender s, Command c, String label, String[] args) {
                return handleAddStatus(s, args);
            }
        });
        getCommand("delstatus").setExecutor(new CommandExecutor() {
            @Override
            public boolean onCommand(CommandSender s, Command c, String label, String[] args) {
                return handleDelStatus(s, args);
            }
        });
        getCommand("status").setExecutor(new CommandExecutor() {
            @Override
            public boolean onCommand(CommandSender s, Command c, String label, String[] args) {
                return handleStatus(s, args);
            }
        });

        getCommand("status").setTabCompleter(new TabCompleter() {
            @Override
            public List<String> onTabComplete(CommandSender s, Command c, String alias, String[] args) {
                return completeStatusTab(s, c, alias, args);
            }
        });
        getCommand("delstatus").setTabCompleter(new TabCompleter() {
            @Override
            public List<String> onTabComplete(CommandSender s, Command c, String alias, String[] args) {
                return completeDelTab(s, c, alias, args);
            }
        });

        // This registers the plugin itself so onPlayerChat and onPlayerJoin receive events.
        getServer().getPluginManager().registerEvents(this, this);

        // Status in der TabList für bereits eingeloggte Spieler setzen
        for (Player p : getServer().getOnlinePlayers()) {
            // Players who are already online, for example after a reload, fire no join event, so
            // their tab name is restored here. A null stored value resets the name.
            String uuid = p.getUniqueId().toString();
            String stored = getConfig().getString("players." + uuid, null);
            updatePlayerListName(p, stored);
        }

        getLogger().info("Status aktiviert!");
    }

    @Override
    public void onDisable() {
        getLogger().info("Status deaktiviert!");
    }

    /**
     * /addstatus <Text...> (nur OP)
     */
    private synchronized boolean handleAddStatus(final CommandSender sender, final String[] args) {
        FileConfiguration cfg = getConfig();
        // OP-Pflicht
        if (sender instanceof Player) {
            Player op = (Player) sender;
            if (!op.isOp()) {
                sender.sendMessage(serializer.deserialize("&cNur OPs können diesen Befehl verwenden."));
                return true;
            }
        }
        if (args.length == 0) {
            sender.sendMessage(serializer.deserialize("&cVerwendung: /addstatus <Name mit Farbcodes> (z.B. &aTest)"));
            return true;
        }
        // Roh-String zusammenbauen
        String joined = String.join(" ", args);
        // § durch & ersetzen (damit der Legacy-Serializer es versteht)
        joined = joined.replace('§', '&');
        // Liste holen, hinzufügen (Duplikat verhindern)
        List<String> statuses = cfg.getStringList("statuses");
        // The check compares the raw text with its color codes, and the match is exact. So
        // "&aTest" and "&bTest" can both be added even though both show "Test". /status Test then
        // picks whichever comes first in the list.
        if (statuses.contains(joined)) {
            sender.sendMessage(serializer.deserialize("&eDieser Status existiert bereits."));
            return true;
        }
        statuses.add(joined);
        // The list from getStringList is modified and then written back under the same key before
        // saving.
        cfg.set("statuses", statuses);
        saveConfig();
        sender.sendMessage(serializer.deserialize("&aStatus hinzugefügt: " + joined));
        return true;
    }

    /**
     * /delstatus <StatusName> (nur OP)
     */
    private synchronized boolean handleDelStatus(final CommandSender sender, final String[] args) {
        FileConfiguration cfg = getConfig();
        // OP-Pflicht
        if (sender instanceof Player) {
            Player op = (Player) sender;
            if (!op.isOp()) {
                sender.sendMessage(serializer.deserialize("&cNur OPs können diesen Befehl verwenden."));
                return true;
            }
        }
        if (args.length == 0) {
            sender.sendMessage(serializer.deserialize("&cVerwendung: /delstatus <Name>"));
            return true;
        }
        // String[] zu einem String
        String raw = String.join(" ", args);
        // Entferne optionalen "[STATUS] "-Prefix, falls der Spieler ihn mitgetippt hat
        if (raw.startsWith("[STATUS] ")) {
            // The optional "[STATUS] " prefix is removed before matching. For example, "[STATUS]
            // Test" becomes "Test".
            raw = raw.substring("[STATUS] ".length());
        }
        List<String> statuses = cfg.getStringList("statuses");
        String found = null;
        // Gehe durch alle gespeicherten Strings und vergleiche strip(s) mit "raw" (ignoreCase)
        for (String s : statuses) {
            // Each entry is matched by its stripped text, ignoring case. For example, stored
            // "&aTest" strips to "Test" and matches the input "test". The first match wins.
            String display = stripColors(s);
            if (display.equalsIgnoreCase(raw)) {
                found = s;
                break;
            }
        }
        if (found == null) {
            sender.sendMessage(serializer.deserialize("&cStatus nicht gefunden: " + raw));
            return true;
        }
        // Lösche aus der Liste
        statuses.remove(found);
        cfg.set("statuses", statuses);
        // Entferne ggf. in players-Sektion, wenn jemand dieses Status hatte
        if (cfg.isConfigurationSection("players")) {
            // getKeys(false) returns only the direct children, which handleStatus writes as UUID
            // strings. A player's entry is cleared only when it equals the deleted string exactly.
            for (String uuid : cfg.getConfigurationSection("players").getKeys(false)) {
                if (found.equals(cfg.getString("players." + uuid))) {
                    cfg.set("players." + uuid, null);
                    // getPlayer returns null for offline players. Their config entry is still
                    // cleared, so they will have no status when they next join.
                    Player affected = getServer().getPlayer(UUID.fromString(uuid));
                    if (affected != null) {
                        updatePlayerListName(affected, null);
                    }
                }
            }
        }
        // One save writes both the shortened list and any cleared player entries.
        saveConfig();
        sender.sendMessage(serializer.deserialize("&aStatus gelöscht: " + found));
        return true;
    }

    /**
     * /status [Name|none]  (für alle Spieler)
     */
    private synchronized boolean handleStatus(final CommandSender sender, final String[] args) {
        FileConfiguration cfg = getConfig();
        // With no arguments the command only lists statuses. This runs before the player check, so
        // the console can use it too.
        if (args.length == 0) {
            sender.sendMessage(serializer.deserialize("&eVerwendung: /status <Name|none> - Liste der verfügbaren Status:"));
            List<String> statuses = cfg.getStringList("statuses");
            if (statuses.isEmpty()) {
                sender.sendMessage(serializer.deserialize("&7Keine Status vorhanden. Nutze /addstatus um einen hinzuzufügen."));
                return true;
            }
            // Zeige den vollständigen Eintrag + den “sichtbaren” Text (strip)
            for (String s : statuses) {
                // "&r" resets the formatting so each entry shows its own colors, and the hint in
                // parentheses gives the stripped text to type.
                sender.sendMessage(serializer.deserialize("&7- &r" + s + " &7(Wähle mit /status " + stripColors(s) + ")"));
            }
            return true;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage(serializer.deserialize("&cNur Spieler können ihren Status setzen."));
            return true;
        }
        Player p = (Player) sender;
        String raw = String.join(" ", args);
        // "none", "clear" oder "off" behandeln
        if (raw.equalsIgnoreCase("none") || raw.equalsIgnoreCase("clear") || raw.equalsIgnoreCase("off")) {
            getConfig().set("players." + p.getUniqueId().toString(), null);
            saveConfig();
            updatePlayerListName(p, null);
            p.sendMessage(serializer.deserialize("&aStatus entfernt."));
            return true;
        }
        // Optionalen "[STATUS] "-Prefix entfernen
        if (raw.startsWith("[STATUS] ")) {
            raw = raw.substring("[STATUS] ".length());
        }
        // Vergleiche mit gespeicherten Strings (strip + ignoreCase)
        List<String> statuses = cfg.getStringList("statuses");
        String found = null;
        for (String s : statuses) {
            String display = stripColors(s);
            if (display.equalsIgnoreCase(raw)) {
                found = s;
                break;
            }
        }
        if (found == null) {
            p.sendMessage(serializer.deserialize("&cStatus nicht gefunden: " + raw));
            return true;
        }
        // Speichere den kompletten Original-String (mit Farbcodes)
        cfg.set("players." + p.getUniqueId().toString(), found);
        saveConfig();
        updatePlayerListName(p, found);
        p.sendMessage(serializer.deserialize("&aStatus gesetzt: " + found));
        return true;
    }

    /**
     * Tab-Completer für /status – zeigt die “sichtbaren” Status-Texte an.
     */
    private List<String> completeStatusTab(final CommandSender sender, final Command c, final String alias, final String[] args) {
        FileConfiguration cfg = getConfig();
        List<String> statuses = cfg.getStringList("statuses");
        // Bereite eine Liste der sichtbaren Texte vor
        List<String> display = statuses.stream()
                .map(s -> stripColors(s))
                .collect(Collectors.toList());
        List<String> completions = new ArrayList<>();
        // Wenn kein Argument oder das erste Argument ist leer → alle + "none"
        if (args.length == 0 || (args.length == 1 && (args[0] == null || args[0].isEmpty()))) {
            completions.addAll(display);
            completions.add("none");
            return completions;
        }
        // Beim ersten Argument filtern wir alle Matches (Prefix, ignoreCase)
        if (args.length == 1) {
            // Matching is by prefix, ignoring case. For example, "te" offers "Test", and "n" also
            // offers "none". With two or more arguments, such as a multi-word status being typed,
            // the result list stays empty.
            String lower = args[0].toLowerCase();
            for (String d : display) {
                if (d.toLowerCase().startsWith(lower)) {
                    completions.add(d);
                }
            }
            // “none” falls passend
            if ("none".startsWith(lower)) {
                completions.add("none");
            }
        }
        return completions;
    }

    /**
     * Tab-Completer für /delstatus – zeigt die “sichtbaren” Status-Texte an.
     */
    private List<String> completeDelTab(final CommandSender sender, final Command c, final String alias, final String[] args) {
        FileConfiguration cfg = getConfig();
        List<String> statuses = cfg.getStringList("statuses");
        List<String> display = statuses.stream()
                .map(s -> stripColors(s))
                .collect(Collectors.toList());
        List<String> completions = new ArrayList<>();
        // The completion works like completeStatusTab, but without "none", because /delstatus does
        // not accept it.
        if (args.length == 0 || (args.length == 1 && (args[0] == null || args[0].isEmpty()))) {
            completions.addAll(display);
            return completions;
        }
        if (args.length == 1) {
            String lower = args[0].toLowerCase();
            for (String d : display) {
                if (d.toLowerCase().startsWith(lower)) {
                    completions.add(d);
                }
            }
        }
        return completions;
    }

    /**
     * Entfernt alle “&x”-Farbcodes und liefert den reinen Text zurück.
     */
    private String stripColors(final String input) {
        // A null input yields an empty string, so callers can compare the result without a null
        // check.
        if (input == null) return "";
        // Entferne & gefolgt von einem Zeichen aus [0-9A-FK-OR]
        return input.replaceAll("(?i)&[0-9A-FK-OR]", "");
    }

    /**
     * Zeigt in der TabList:   [<Status>] Spielername
     * Ohne Status wird der TabList-Name zurückgesetzt.
     */
    private void updatePlayerListName(final Player p, final String stored) {
        // A null or empty value resets the tab list to the player's default name.
        if (stored == null || stored.isEmpty()) {
            p.playerListName(null);
        } else {
            Component leftBracket = serializer.deserialize("&f[");
            Component statusComp = serializer.deserialize(stored);
            Component rightBracket = serializer.deserialize("&f] ");
            // The status and the name are appended as children of the white "[" component. Any
            // part without its own color therefore inherits white. For example, "&aVIP" renders as
            // "[VIP] Name" with only VIP in green.
            Component prefix = leftBracket.append(statusComp).append(rightBracket);
            Component nameComp = Component.text(p.getName());
            p.playerListName(prefix.append(nameComp));
        }
    }

    /**
     * Wenn der Player chattet, wird die Message so gerendert:
     *   [<Status>] Spielername: Chatmessage
     */
    @EventHandler
    public synchronized void onPlayerChat(final AsyncChatEvent event) {
        // The event is asynchronous. The config is read here under the plugin's monitor, the same
        // lock the command handlers hold while writing.
        Player p = event.getPlayer();
        String uuid = p.getUniqueId().toString();
        String stored = getConfig().getString("players." + uuid, null);
        // Returning without setting a renderer leaves the chat line in the server's default
        // format.
        if (stored == null || stored.isEmpty()) {
            return;
        }
        // The renderer captures the stored string, builds "[" + status + "] " + display name + ":
        // " + message, and is called once for each viewer.
        event.renderer((source, sourceDisplayName, message, viewer) -> {
            Component leftBracket = serializer.deserialize("&f[");
            Component statusComp = serializer.deserialize(stored);
            Component rightBracket = serializer.deserialize("&f] ");
            Component prefix = leftBracket.append(statusComp).append(rightBracket);
            return prefix
                    .append(sourceDisplayName)
                    .append(Component.text(": "))
                    .append(message);
        });
    }

    /**
     * Beim Join wird direkt die Tablist-Name angepasst und eine Chat-Info geschickt.
     */
    @EventHandler
    public void onPlayerJoin(final PlayerJoinEvent event) {
        Player p = event.getPlayer();
        String uuid = p.getUniqueId().toString();
        // Nothing is shown at join for players without a status. Their tab name keeps its default.
        String stored = getConfig().getString("players." + uuid, null);
        if (stored == null || stored.isEmpty()) {
            return;
        }
        updatePlayerListName(p, stored);
        // The stored string is inserted before deserialization, so its &-codes color the notice as
        // well.
        p.sendMessage(serializer.deserialize("&aDein Status ist auf " + stored + " gesetzt!"));
    }
}
