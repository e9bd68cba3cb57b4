/*
 * Keeps name.yml files in the plugin's data folder. createConfig makes the folder if needed. It
 * then either creates an empty file and fills it through loadDefaults, which copies the bundled
 * resource of the same name byte for byte, or loads an existing file and saves it again. Failures
 * are reported through plugin.showMsg and not thrown.
 */
package com.evmemex.chattweaks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigCreator {

	private ChatTweaks plugin;
	
	public ConfigCreator(ChatTweaks plugin) {
		this.plugin = plugin;
	}
	
	public void createConfig(String name) {
		
		File des = this.plugin.getDataFolder();
		
		if (des.exists()) {
			
			File file = new File(this.plugin.getDataFolder(), name + ".yml");
			
			if (!file.exists()) {
				try {
					file.createNewFile();
					loadDefaults(name);
				} catch (Exception e) {
					this.plugin.showMsg("ERROR", null, e.toString() + " while creating default " + name + " config!", null);
				}
			} else {
				// An existing file is loaded and written back and is not replaced by the defaults.
				FileConfiguration data = getConfig(name);
				
				saveConfig(data, name);
			}
		} else {
			des.mkdir();
			// The recursive call then takes the branch above with the folder in place.
			createConfig(name);
		}
	}

	public FileConfiguration getConfig(String name) {
		File file = new File(this.plugin.getDataFolder(), name + ".yml");
		// Returns null when the file is absent, so callers must check first, as createConfig does.
		if (!file.exists())
			return null;
		return YamlConfiguration.loadConfiguration(file);
	}
	
	public void loadDefaults(String name) {
		
		File file = new File(this.plugin.getDataFolder(), name + ".yml");
		
		if(!file.exists()) {
			createConfig(name);
		} else {
			try {
				OutputStream out = new FileOutputStream(file);
				InputStream is = this.plugin.getResource(name + ".yml");
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns -1 at the end of the resource.
				while ((len = is.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
				is.close();
			} catch (Exception e) {
				this.plugin.showMsg("ERROR", null, e + " while loading default " + name + " config! Error:", null);
			}
		}
	}
	
	public void saveConfig(FileConfiguration config, String name) {
		try {
			// The path is built by hand with the separator, so it names the same file that
			// getConfig reads.
			config.save(this.plugin.getDataFolder() + File.separator + name + ".yml");
		} catch (Exception e) {
			this.plugin.showMsg("ERROR", null, e.toString() + " while saving " + config + " config file!", null);
		}
	}

	/**
	 * Removes name.yml from the data folder, so that createConfig writes it anew from the default.
	 */
	public void deleteConfig(String name) {
		new File(this.plugin.getDataFolder(), name + ".yml").delete();
	}
}
