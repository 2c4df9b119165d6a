/*
 * Reads crate and key-conversion settings from the plugin's config.yml and keeps per-player pity
 * counters in a separate data.yml. The constructor creates data.yml if it is absent and loads it
 * into memory. Counters live under "players.<uuid>.<group>", and the group comes from each crate's
 * pity-group setting, so crates that share a group share one counter. Each counter write saves
 * data.yml immediately, and reload re-reads both files from disk.
 */
package cn.belranix.pitySystem;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {
    private final PitySystem plugin;
    /**
     * Replaced on reload, so a reference obtained earlier from getConfig keeps the previous
     * contents.
     */
    private FileConfiguration config;
    private File dataFile;
    private FileConfiguration dataConfig;

    public ConfigManager(PitySystem plugin) {
        this.plugin = plugin;
        // saveDefaultConfig writes the bundled config only when none exists yet, so it must run
        // before getConfig for defaults to be present on first start.
        plugin.saveDefaultConfig();
        this.config = plugin.getConfig();
        setupData();
    }

    private void setupData() {
        dataFile = new File(plugin.getDataFolder(), "data.yml");
        // If creating the file fails, the exception is only printed and setup still goes on to
        // load from the path.
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public void reload() {
        plugin.reloadConfig();
        config = plugin.getConfig();
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    public int getPityCount(String crateName) {
        // Returns 0 when the crate or its pity-count key is not configured.
        return config.getInt("crates." + crateName + ".pity-count", 0);
    }

    public String getPityGroup(String crateName) {
        // Falls back to the crate's own name, so crate "gold" with no pity-group stores its
        // counter at players.<uuid>.gold.
        return config.getString("crates." + crateName + ".pity-group", crateName);
    }

    public String getPityPrize(String crateName) {
        // Has no default, so it returns null when the key is absent.
        return config.getString("crates." + crateName + ".pity-prize");
    }

    public String getPlayerMessage(String crateName) {
        return config.getString("crates." + crateName + ".player-message");
    }

    public String getBroadcastMessage(String crateName) {
        return config.getString("crates." + crateName + ".broadcast-message");
    }
    
    public List<String> getPityCommands(String crateName) {
        return config.getStringList("crates." + crateName + ".commands");
    }

    public boolean isAutoConvertEnabled() {
        return config.getBoolean("key-conversion.auto-convert", false);
    }

    public List<Map<?, ?>> getKeyConversionRules() {
        return config.getMapList("key-conversion.rules");
    }

    public int getPlayerCount(UUID uuid, String crateName) {
        // Maps through the pity group first: crates "a" and "b" both with group "g" read and write
        // players.<uuid>.g.
        String key = getPityGroup(crateName);
        return dataConfig.getInt("players." + uuid.toString() + "." + key, 0);
    }

    public void setPlayerCount(UUID uuid, String crateName, int count) {
        String key = getPityGroup(crateName);
        dataConfig.set("players." + uuid.toString() + "." + key, count);
        saveData();
    }

    public void resetPlayer(UUID uuid) {
        // Setting the player's section to null removes every group counter for that player at
        // once.
        dataConfig.set("players." + uuid.toString(), null);
        saveData();
    }

    public void saveData() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public FileConfiguration getConfig() {
        return config;
    }
    
    /**
     * Returns only the top-level UUID strings under "players", because getKeys(false) does not
     * descend into group keys; an empty set comes back when there is no players section.
     */
    public Set<String> getAllPlayerData() {
        if (dataConfig.contains("players")) {
            ConfigurationSection playersSection = dataConfig.getConfigurationSection("players");
            if (playersSection != null) {
                return playersSection.getKeys(false);
            }
        }
        return new HashSet<>();
    }
}
