// Stand-in for the Paper server's API, which is not served here.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read into nested maps; paths name nested keys with dots, as "players.<uuid>". */
public class FileConfiguration {
    private final Map<String, Object> root;

    private FileConfiguration(final Map<String, Object> root) {
        this.root = root;
    }

    /** A missing or empty file gives an empty configuration. */
    public static FileConfiguration load(final File file) {
        Map<String, Object> root = null;
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath())) {
                root = new Yaml().load(in);
            } catch (IOException e) {
                // Bukkit's YamlConfiguration.loadConfiguration logs a read error and returns an
                // empty configuration; this stub throws.
                throw new UncheckedIOException(e);
            }
        }
        return new FileConfiguration(root == null ? new LinkedHashMap<>() : root);
    }

    public void save(final File file) {
        // Bukkit's save creates missing parent folders and throws a checked IOException; this stub
        // does neither.
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml().dump(root, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Object get(final String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A null value removes the key. */
    @SuppressWarnings("unchecked")
    public void set(final String path, final Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
        }
        if (value == null) {
            node.remove(keys[keys.length - 1]);
        } else {
            node.put(keys[keys.length - 1], value);
        }
    }

    public boolean isSet(final String path) {
        return get(path) != null;
    }

    public String getString(final String path) {
        return getString(path, null);
    }

    public String getString(final String path, final String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    /** A new list, empty when the path holds none. */
    public List<String> getStringList(final String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                // Bukkit's getStringList keeps only strings and primitive wrappers; this stub
                // turns every item into text.
                list.add(String.valueOf(item));
            }
        }
        return list;
    }

    public boolean isConfigurationSection(final String path) {
        return get(path) instanceof Map;
    }

    public ConfigurationSection getConfigurationSection(final String path) {
        Object node = get(path);
        return node instanceof Map ? deep -> new LinkedHashSet<>(((Map<String, ?>) node).keySet()) : null;
    }
}
