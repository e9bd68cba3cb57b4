/*
 * Stand-in for Bukkit's YAML configuration (org.bukkit.configuration.file.YamlConfiguration).
 * Parsing and writing hand on to SnakeYAML; the leading comment lines are kept as the header.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> values, String header) {
        super(values);
        this.header = header;
    }

    /** An empty configuration when the file is missing or not YAML, as Bukkit gives. */
    public static YamlConfiguration loadConfiguration(File file) {
        try {
            return parse(file.exists() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "");
        } catch (IOException | YAMLException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file + ": " + e);
            return parse("");
        }
    }

    public static YamlConfiguration loadConfiguration(InputStream stream) {
        try (InputStream in = stream) {
            return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | YAMLException e) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream: " + e);
            return parse("");
        }
    }

    private static YamlConfiguration parse(String text) {
        // The header keeps each leading line that starts with '#' exactly as written, '#' marks
        // included, whereas Bukkit strips the comment prefix from its header lines.
        StringBuilder header = new StringBuilder();
        for (String line : text.split("\n")) {
            if (!line.startsWith("#")) {
                break;
            }
            header.append(line).append('\n');
        }
        Object data = new Yaml().load(text);
        return new YamlConfiguration(data instanceof Map ? strings((Map<?, ?>) data) : new LinkedHashMap<String, Object>(),
                header.length() == 0 ? null : header.toString());
    }

    /** The map with its keys, and those of every map inside it, as strings. */
    private static Map<String, Object> strings(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            result.put(String.valueOf(entry.getKey()), value instanceof Map ? strings((Map<?, ?>) value) : value);
        }
        return result;
    }

    @Override
    protected String dump(Map<String, Object> values) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setAllowUnicode(true);
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }
}
