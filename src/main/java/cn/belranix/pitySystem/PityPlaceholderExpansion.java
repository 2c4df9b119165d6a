/*
 * Serves PlaceholderAPI values under the pitysystem identifier, reading counts and limits from the
 * plugin's config manager on every request. The prefix of the parameter picks the value and the
 * rest is the crate name, for example count_vote gives the stored count for vote.
 */
package cn.belranix.pitySystem;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class PityPlaceholderExpansion extends PlaceholderExpansion {

    private final PitySystem plugin;

    public PityPlaceholderExpansion(PitySystem plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getIdentifier() {
        return "pitysystem";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) {
            return "";
        }

        // 获取配置管理器
        ConfigManager configManager = plugin.getConfigManager();

        // 1. %pitysystem_count_{crate}% -> 当前累计抽取次数
        if (params.startsWith("count_")) {
            // substring(6) drops "count_"; the rest must be the crate key without ".yml", as used
            // by the listener.
            String crateName = params.substring(6);
            return String.valueOf(configManager.getPlayerCount(player.getUniqueId(), crateName));
        }

        // 2. %pitysystem_max_{crate}% -> 保底次数上限
        if (params.startsWith("max_")) {
            String crateName = params.substring(4);
            return String.valueOf(configManager.getPityCount(crateName));
        }

        // 3. %pitysystem_left_{crate}% -> 距离保底剩余次数
        if (params.startsWith("left_")) {
            String crateName = params.substring(5);
            // With max 10 and count 3 this gives 7; a crate with pity disabled (max 0) gives 0.
            int max = configManager.getPityCount(crateName);
            int count = configManager.getPlayerCount(player.getUniqueId(), crateName);
            // 确保不显示负数
            return String.valueOf(Math.max(0, max - count));
        }

        // Null tells PlaceholderAPI the parameter is not handled here.
        return null; // 未知变量
    }
}
