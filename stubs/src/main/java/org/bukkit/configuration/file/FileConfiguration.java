/*
 * Stand-in for Bukkit's file configuration (org.bukkit.configuration.file.FileConfiguration): a
 * configuration with a header and defaults, saved to a file. Values missing here are read from the
 * defaults; with copyDefaults on, saving writes them too.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();
    private FileConfiguration defaults;
    protected String header;

    public FileConfiguration(Map<String, Object> values) {
        super(values);
    }

    public Options options() {
        return options;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    @Override
    public Object get(String path) {
        Object value = super.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    /** The YAML text of the given values, without a header. */
    protected abstract String dump(Map<String, Object> values);

    public void save(File file) throws IOException {
        Map<String, Object> saved = values;
        if (options.copyDefaults && defaults != null) {
            saved = merge(defaults.values, values);
        }
        String head = header == null && options.copyHeader && defaults != null ? defaults.header : header;
        // Bukkit's save creates the file's missing parent folders first; this stub does not, so
        // writing into a folder that does not exist fails with an IOException.
        Files.write(file.toPath(), ((head == null ? "" : head) + dump(saved)).getBytes(StandardCharsets.UTF_8));
    }

    public void save(String file) throws IOException {
        save(new File(file));
    }

    /** The values over the defaults, section by section. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> defaults, Map<String, Object> values) {
        Map<String, Object> merged = new LinkedHashMap<String, Object>(defaults);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object fallback = defaults.get(entry.getKey());
            merged.put(entry.getKey(), entry.getValue() instanceof Map && fallback instanceof Map
                    ? merge((Map<String, Object>) fallback, (Map<String, Object>) entry.getValue())
                    : entry.getValue());
        }
        return merged;
    }

    public static class Options {
        private boolean copyDefaults;
        private boolean copyHeader = true;

        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }

        public Options copyHeader(boolean value) {
            copyHeader = value;
            return this;
        }
    }
}
