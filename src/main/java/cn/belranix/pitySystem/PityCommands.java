/*
 * Handles four commands and their tab completion. pityreset clears pity counters through
 * ConfigManager, pitydebug toggles a per-player debug flag held by the plugin, pityreload re-reads
 * config.yml and data.yml, and pityconvert passes through to KeyManager.convertKeys. Each handler
 * checks permission, and for debug and convert also checks that the sender is a player, before
 * acting. Handlers report failures as chat messages and return true, so Bukkit's usage text
 * appears only for unrecognised command names. Tab completion offers online player names and the
 * crate and group names found in the config.
 */
package cn.belranix.pitySystem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PityCommands implements CommandExecutor, TabCompleter {

    private final PitySystem plugin;
    private final ConfigManager configManager;
    private final KeyManager keyManager;

    public PityCommands(PitySystem plugin, ConfigManager configManager, KeyManager keyManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.keyManager = keyManager;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Dispatch uses the registered command name rather than the typed label, so aliases reach
        // the same handler.
        if (command.getName().equalsIgnoreCase("pityreset")) {
            return handleResetCommand(sender, args);
        }

        if (command.getName().equalsIgnoreCase("pitydebug")) {
            return handleDebugCommand(sender);
        }

        if (command.getName().equalsIgnoreCase("pityreload")) {
            return handleReloadCommand(sender);
        }

        if (command.getName().equalsIgnoreCase("pityconvert")) {
            return handleConvertCommand(sender, args);
        }

        // Returning false makes Bukkit print the command's usage message.
        return false;
    }

    private boolean handleResetCommand(CommandSender sender, String[] args) {
        if (!sender.hasPermission("pitysystem.reset")) {
            sender.sendMessage("§c你没有权限使用此命令！");
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage("§c用法: /pityreset <player> [crate]");
            return true;
        }

        String targetPlayerName = args[0];
        String crateName = args.length > 1 ? args[1] : null;
        // Strips ".yml" in the same way as the crate listener, so both "gold" and "gold.yml"
        // address the same counter.
        if (crateName != null && crateName.endsWith(".yml")) {
            crateName = crateName.substring(0, crateName.length() - 4);
        }
        UUID targetUUID = getPlayerUUID(targetPlayerName);

        if (targetUUID == null) {
            sender.sendMessage("§c找不到玩家: " + targetPlayerName);
            return true;
        }

        if (crateName != null) {
            // setPlayerCount maps through the pity group. Resetting one crate therefore resets
            // every crate sharing its group, and a group name passed directly also works because
            // getPityGroup falls back to the given name.
            configManager.setPlayerCount(targetUUID, crateName, 0);
            sender.sendMessage("§a已重置玩家 " + targetPlayerName + " 在奖池 " + crateName + " 的保底计数。");
        } else {
            configManager.resetPlayer(targetUUID);
            sender.sendMessage("§a已重置玩家 " + targetPlayerName + " 的所有保底计数。");
        }
        return true;
    }

    private boolean handleDebugCommand(CommandSender sender) {
        if (!sender.hasPermission("pitysystem.debug")) {
            sender.sendMessage("§c你没有权限使用此命令！");
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage("§c此命令只能由玩家执行！");
            return true;
        }
        
        // The state is read first and then inverted, and the message is chosen from the old value.
        boolean currentDebugState = plugin.isDebugMode(player.getUniqueId());
        plugin.setDebugMode(player.getUniqueId(), !currentDebugState);
        
        if (currentDebugState) {
            player.sendMessage("§e已关闭调试模式。");
        } else {
            player.sendMessage("§e已开启调试模式。");
        }
        return true;
    }

    private boolean handleReloadCommand(CommandSender sender) {
        if (!sender.hasPermission("pitysystem.reload")) {
            sender.sendMessage("§c你没有权限使用此命令！");
            return true;
        }
        configManager.reload();
        sender.sendMessage("§a§l[PitySystem] §f配置文件已重载成功！");
        return true;
    }

    private boolean handleConvertCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§c此命令只能由玩家执行！");
            return true;
        }

        if (!player.hasPermission("pitysystem.convert")) {
            player.sendMessage("§c你没有权限使用此命令！");
            return true;
        }

        // The source and target crates are required, and the amount defaults to 1 when omitted.
        if (args.length < 2) {
            player.sendMessage("§c用法: /pityconvert <from_crate> <to_crate> [amount]");
            return true;
        }

        String fromCrate = args[0];
        String toCrate = args[1];
        int amount = 1;
        if (args.length >= 3) {
            try {
                amount = Integer.parseInt(args[2]);
            } catch (NumberFormatException e) {
                player.sendMessage("§c数量必须是数字！");
                return true;
            }
        }

        // parseInt accepts "-3" and "0", so non-positive amounts are rejected here before any keys
        // are touched.
        if (amount <= 0) {
            player.sendMessage("§c数量必须大于 0！");
            return true;
        }

        // The success message reports target keys gained, not source keys spent.
        if (keyManager.convertKeys(player, fromCrate, toCrate, amount)) {
            player.sendMessage("§a成功将钥匙转化为 " + amount + " 把 " + toCrate + " 钥匙！");
        } else {
            player.sendMessage("§c转化失败！请检查钥匙数量或转化规则。");
        }

        return true;
    }

    /**
     * Resolves a name in three steps: an exact online match, then the server's record of players
     * who have joined before, then a scan of the UUIDs stored in data.yml comparing their known
     * names case-insensitively. Returns null when no step matches.
     */
    private UUID getPlayerUUID(String playerName) {
        // 1. 尝试从在线玩家中获取
        Player onlinePlayer = plugin.getServer().getPlayerExact(playerName);
        if (onlinePlayer != null) {
            return onlinePlayer.getUniqueId();
        }
        
        // 2. 尝试从离线玩家中获取（如果玩家曾经登录过服务器）
        OfflinePlayer offlinePlayer = plugin.getServer().getOfflinePlayer(playerName);
        // getOfflinePlayer by name returns an object even for unknown names, so this check filters
        // out players who have never joined.
        if (offlinePlayer.hasPlayedBefore() || offlinePlayer.isOnline()) {
            return offlinePlayer.getUniqueId();
        }
        
        // 3. 如果以上都找不到，则在 data.yml 中查找
        for (String uuidStr : configManager.getAllPlayerData()) {
            // Stored keys that are not valid UUIDs throw IllegalArgumentException and are skipped.
            try {
                UUID uuid = UUID.fromString(uuidStr);
                OfflinePlayer storedPlayer = plugin.getServer().getOfflinePlayer(uuid);
                if (storedPlayer.getName() != null && storedPlayer.getName().equalsIgnoreCase(playerName)) {
                    return uuid;
                }
            } catch (IllegalArgumentException ignored) {
                // 忽略非法的UUID字符串
            }
        }
        
        return null;
    }

    /**
     * The set removes duplicates, because a crate without a group reports its own name: crates "a"
     * and "b" with group "g" yield {a, b, g}.
     */
    private Set<String> getAllCrateAndGroupNames() {
        Set<String> names = new HashSet<>();
        ConfigurationSection cratesSection = configManager.getConfig().getConfigurationSection("crates");
        if (cratesSection != null) {
            for (String crateName : cratesSection.getKeys(false)) {
                names.add(crateName);
                String group = configManager.getPityGroup(crateName);
                if (group != null) {
                    names.add(group);
                }
            }
        }
        return names;
    }

    @Nullable
    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        if (command.getName().equalsIgnoreCase("pityreset")) {
            // args.length includes the word being typed, so 1 means the first argument position.
            if (args.length == 1) {
                // 玩家名称补全：仅在线玩家
                for (Player player : plugin.getServer().getOnlinePlayers()) {
                    completions.add(player.getName());
                }
            } else if (args.length == 2) {
                completions.addAll(getAllCrateAndGroupNames());
            }
        } else if (command.getName().equalsIgnoreCase("pityconvert")) {
            // The source and target positions both suggest the same crate and group names.
            if (args.length == 1 || args.length == 2) {
                completions.addAll(getAllCrateAndGroupNames());
            }
        }

        return completions;
    }
}
