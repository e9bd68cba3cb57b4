package com.evmemex.chattweaks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Handles Configuration.yml in the plugin data folder. Every read goes to disk; nothing is cached.
 */
public class ConfigCreator 
{
	private ChatTweaks plugin;

	public ConfigCreator(ChatTweaks plugin) 
	{
		this.plugin = plugin;
	}

	/**
	 * A missing file is created and filled with the bundled defaults. An existing one is loaded
	 * and written back.
	 */
	public void createConfig() // create the config
	{

		File file = new File(plugin.getDataFolder(),"/Configuration.yml"); // get info
		plugin.getDataFolder().mkdirs(); // a new server has no data folder yet

		if (!file.exists()) // if does not exist
		{

			try 
			{
				file.createNewFile();

				loadDefaults();
			} 
			catch (Exception e) 
			{
				plugin.showMsg("ERROR",null,e.toString() + " while creating default config!", null);
			} // end catch

		} // end if not exist
		else 
		{
			saveConfig(getConfig());
		} // save current config

	}// end create config

	/**
	 * Returns null when the file is missing, so callers chaining getString need the file to exist.
	 */
	public FileConfiguration getConfig() 
	{
		File file = new File(plugin.getDataFolder(),"/Configuration.yml");// get info

		if (!file.exists()) // if not exists then return null
		{
			return null;
		} // end if

		return YamlConfiguration.loadConfiguration(file);// load to found file
	}

	public void loadDefaults() // load the default config
	{

		File file = new File(plugin.getDataFolder(), "/Configuration.yml"); // get info
		if (!file.exists()) // If doesn't exist -> then create it
		{
			try {
				file.createNewFile(); // create

				saveConfig(getConfig()); // save the file

				// The file exists now, so this call takes the else branch and the recursion stops
				// there.
				loadDefaults(); // try again
			} catch (IOException e) {
				plugin.showMsg("ERROR", null, e.toString() + " while loading default config!", null);
			} // end catch

		} // end if not exists
		else 
		{

			// This branch always overwrites the file on disk with the bundled Configuration.yml,
			// replacing any edits.
			InputStream is = plugin.getResource("Configuration.yml"); // get the current file from JAR and create the config...
			FileConfiguration config = YamlConfiguration.loadConfiguration(is);

			try 
			{
				config.save(new File(plugin.getDataFolder(), "Configuration.yml")); // save the config
			} catch (IOException e) 
			{
				plugin.showMsg("ERROR", null, e + " while loading default config! Error:", null);
			} // end catch

		} // end make a default config

	} // end loadDefaults

	public void saveConfig(FileConfiguration config) 
	{
		try 
		{
			// Catching Exception also covers a null config, which is reported as a save error.
			config.save(plugin.getDataFolder() + "/Configuration.yml");
		} 
		catch (Exception e) 
		{
			plugin.showMsg("ERROR", null,e.toString() + " while saving config file!", null);
		} // end catch
	}// end saveConfig
} // end class
