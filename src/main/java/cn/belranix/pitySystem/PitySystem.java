/*
 * Plugin entry point that builds the shared config and key managers, then registers the pity and
 * key-conversion listeners, the four commands and, when PlaceholderAPI is installed, the
 * placeholder expansion. It also keeps a per-player debug flag in memory, which the listener
 * checks before sending trace messages; this class does not save the flag, so it lasts only while
 * the plugin runs.
 */
package cn.belranix.pitySystem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.plugin.java.JavaPlugin;

public final class PitySystem extends JavaPlugin {

    /**
     * Set in onEnable before anything that receives it is built, so the getters return null if
     * called earlier.
     */
    private ConfigManager configManager;
    private KeyManager keyManager;
    /**
     * Players with no entry count as debug off.
     */
    private final Map<UUID, Boolean> debugModes = new HashMap<>();

    @Override
    public void onEnable() {
        // 初始化配置管理器
        configManager = new ConfigManager(this);

        // 初始化 KeyManager
        keyManager = new KeyManager(this, configManager);

        // 注册事件监听器
        getServer().getPluginManager().registerEvents(new PityListener(this, configManager), this);
        getServer().getPluginManager().registerEvents(new KeyConversionListener(this, keyManager), this);

        // 注册指令
        PityCommands pityCommands = new PityCommands(this, configManager, keyManager);
        // Each command must be declared in plugin.yml, since getCommand returns null otherwise.
        // All four commands share one executor.
        getCommand("pityreset").setExecutor(pityCommands);
        getCommand("pitydebug").setExecutor(pityCommands);
        getCommand("pityreload").setExecutor(pityCommands);
        getCommand("pityconvert").setExecutor(pityCommands);

        // 注册 PAPI 扩展
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // The check keeps the expansion class, which extends a PlaceholderAPI type, from being
            // loaded when that plugin is absent.
            new PityPlaceholderExpansion(this).register();
            getLogger().info("PlaceholderAPI support has been enabled!");
        }

        getLogger().info("PitySystem has been enabled!");
    }

    @Override
    public void onDisable() {
    }

    // 获取调试模式状态
    public boolean isDebugMode(UUID uuid) {
        // getOrDefault gives false for players who were never toggled.
        return debugModes.getOrDefault(uuid, false);
    }

    // 设置调试模式
    public void setDebugMode(UUID uuid, boolean enabled) {
        debugModes.put(uuid, enabled);
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public KeyManager getKeyManager() {
        return keyManager;
    }
}
