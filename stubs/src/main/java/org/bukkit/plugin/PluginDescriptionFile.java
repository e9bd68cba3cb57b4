/*
 * Stand-in for Bukkit's plug-in description (org.bukkit.plugin.PluginDescriptionFile): the name,
 * main class, version and commands that a plugin.yml gives.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {
    private final YamlConfiguration yaml;

    public PluginDescriptionFile(InputStream stream) {
        yaml = YamlConfiguration.loadConfiguration(stream);
    }

    public String getName() {
        return yaml.getString("name");
    }

    public String getMain() {
        return yaml.getString("main");
    }

    public String getVersion() {
        return yaml.getString("version");
    }

    /** The command whose name or alias is the label, ignoring case, or null. */
    public String commandFor(String label) {
        ConfigurationSection commands = yaml.getConfigurationSection("commands");
        if (commands == null) {
            return null;
        }
        for (String command : commands.getKeys(false)) {
            List<?> aliases = commands.getList(command + ".aliases");
            if (command.equalsIgnoreCase(label) || aliases != null
                    && aliases.stream().anyMatch(alias -> alias.toString().equalsIgnoreCase(label))) {
                return command;
            }
        }
        return null;
    }
}
