/*
 * Guarantees a configured prize for each crate after a set number of openings. On each prize event
 * it reads the player's count from the config manager and adds one. If the pity prize came up
 * naturally the count goes back to zero; otherwise the new count is stored. When the count reaches
 * the limit, the event is pointed at the pity prize by reflection, and the rolled Prize object's
 * fields are overwritten with the pity prize's, with a snapshot kept in a map. A task one tick
 * later, or the next event for the same Prize, writes the snapshot back.
 */
package cn.belranix.pitySystem;

import com.badbones69.crazycrates.paper.api.events.PlayerPrizeEvent;
import com.badbones69.crazycrates.paper.api.objects.Crate;
import com.badbones69.crazycrates.paper.api.objects.Prize;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;

public class PityListener implements Listener {

    private final PitySystem plugin;
    private final ConfigManager configManager;

    // 反射相关字段缓存
    private Field prizeField;
    /**
     * These seven fields name the same Prize members that OriginalPrizeData snapshots, so adding
     * one means updating the constructor, the backup, the copy and restorePrize together.
     */
    private Field commandsField;
    private Field itemsField;
    private Field messagesField;
    private Field buildersField;
    private Field prizeNameField;
    private Field sectionNameField;
    private Field fireworkField;

    // 记录被修改的 Prize 对象及其原始数据
    // Key: The Prize object instance
    // Value: A snapshot of its original data before we hijacked it
    private final Map<Prize, OriginalPrizeData> modifiedPrizes = new HashMap<>();

    // 内部类：保存 Prize 的核心数据快照
    private static class OriginalPrizeData {
        /**
         * Values are the references returned by Field.get, so a restore puts back exactly what the
         * Prize held before the swap.
         */
        final Object commands;
        final Object items;
        final Object messages;
        final Object builders;
        final Object prizeName;
        final Object sectionName;
        final Object firework;

        OriginalPrizeData(Object commands, Object items, Object messages, Object builders,
                          Object prizeName, Object sectionName, Object firework) {
            this.commands = commands;
            this.items = items;
            this.messages = messages;
            this.builders = builders;
            this.prizeName = prizeName;
            this.sectionName = sectionName;
            this.firework = firework;
        }
    }

    /**
     * Resolves each reflective handle once, before any event can arrive; if a name is missing,
     * only a log line is written and that handle and any later ones stay null.
     */
    public PityListener(PitySystem plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;

        // 初始化反射，获取内部字段
        try {
            // PlayerPrizeEvent
            prizeField = PlayerPrizeEvent.class.getDeclaredField("prize");
            prizeField.setAccessible(true);

            // Prize
            Class<Prize> prizeClass = Prize.class;
            commandsField = prizeClass.getDeclaredField("commands");
            commandsField.setAccessible(true);
            itemsField = prizeClass.getDeclaredField("items");
            itemsField.setAccessible(true);
            messagesField = prizeClass.getDeclaredField("messages");
            messagesField.setAccessible(true);
            buildersField = prizeClass.getDeclaredField("builders");
            buildersField.setAccessible(true);
            prizeNameField = prizeClass.getDeclaredField("prizeName");
            prizeNameField.setAccessible(true);
            sectionNameField = prizeClass.getDeclaredField("sectionName");
            sectionNameField.setAccessible(true);
            fireworkField = prizeClass.getDeclaredField("firework");
            fireworkField.setAccessible(true);

        } catch (NoSuchFieldException e) {
            plugin.getLogger().severe("Could not find internal fields in CrazyCrates! Pity system may fail.");
            e.printStackTrace();
        }
    }

    // 使用 LOWEST 优先级，确保在大多数插件之前介入
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerPrize(PlayerPrizeEvent event) {
        Prize rolledPrize = event.getPrize();
        if (rolledPrize == null) return;

        // 1. 如果上次修改还没恢复（比如事件连续触发），先恢复它
        restorePrize(rolledPrize);

        Player player = event.getPlayer();
        Crate crate = event.getCrate();
        String crateName = crate.getFileName();

        // 去掉 .yml 后缀
        if (crateName.endsWith(".yml")) {
            crateName = crateName.substring(0, crateName.length() - 4);
        }

        UUID uuid = player.getUniqueId();
        int maxCount = configManager.getPityCount(crateName);
        String pityPrizeName = configManager.getPityPrize(crateName);

        // Returning here leaves the player's stored count untouched for a crate without pity.
        if (maxCount <= 0 || pityPrizeName == null) {
            return; // 未开启该箱子的保底
        }

        // The stored count is the number of openings since the last reset, and this opening is
        // added before the check, so with a limit of 10 the tenth opening triggers pity.
        int currentCount = configManager.getPlayerCount(uuid, crateName);
        currentCount++;

        // 2. 检查是否自然抽中了保底
        if (rolledPrize.getSectionName().equalsIgnoreCase(pityPrizeName)) {
            if (plugin.isDebugMode(uuid)) {
                player.sendMessage("§7[PitySystem Debug] 自然抽中保底奖品，计数重置。");
            }
            // Matching uses the section name, case-insensitively, and stores 0 instead of the
            // incremented count.
            configManager.setPlayerCount(uuid, crateName, 0);
            return;
        }

        // 3. 检查是否达到保底次数
        if (currentCount >= maxCount) {
            // If the crate has no prize by this name, no swap happens, but the count is still
            // reset to 0 below.
            Prize pityPrize = crate.getPrize(pityPrizeName);

            if (pityPrize != null) {
                try {
                    // --- 核心黑客逻辑 ---

                    // 1. 修改事件的 Prize
                    prizeField.set(event, pityPrize);

                    // 2. 备份 rolledPrize 的原始数据
                    OriginalPrizeData originalData = new OriginalPrizeData(
                            commandsField.get(rolledPrize),
                            itemsField.get(rolledPrize),
                            messagesField.get(rolledPrize),
                            buildersField.get(rolledPrize),
                            prizeNameField.get(rolledPrize),
                            sectionNameField.get(rolledPrize),
                            fireworkField.get(rolledPrize)
                    );
                    // Stored before any field is overwritten; if the copy below throws, no restore
                    // task is scheduled and the snapshot stays in the map until the next event for
                    // this Prize restores it.
                    modifiedPrizes.put(rolledPrize, originalData);

                    // 3. 将 pityPrize 的数据复制给 rolledPrize
                    commandsField.set(rolledPrize, commandsField.get(pityPrize));
                    itemsField.set(rolledPrize, itemsField.get(pityPrize));
                    messagesField.set(rolledPrize, messagesField.get(pityPrize));
                    buildersField.set(rolledPrize, buildersField.get(pityPrize));
                    prizeNameField.set(rolledPrize, prizeNameField.get(pityPrize));
                    sectionNameField.set(rolledPrize, sectionNameField.get(pityPrize));
                    // From here until restorePrize runs, any code holding the rolled Prize object
                    // sees the pity prize's commands, items, messages, names and firework through
                    // these seven fields.
                    fireworkField.set(rolledPrize, fireworkField.get(pityPrize));

                    if (plugin.isDebugMode(uuid)) {
                        // The original section name comes from the snapshot, because the live
                        // field now holds the pity prize's.
                        player.sendMessage("§a§l[PitySystem] §e保底已触发！将 " + originalData.sectionName + " 强制替换为 " + pityPrizeName);
                    }

                    // 4. 执行保底提示
                    executePityActions(player, crateName);

                    // 5. 【关键】安排一个 Task 在下一个 tick 恢复数据
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            // Runs one tick (1L) later on the main thread, so the rest of the
                            // current prize handling still sees the swapped data.
                            restorePrize(rolledPrize);
                        }
                    }.runTaskLater(plugin, 1L);

                } catch (Exception e) {
                    // Null handles left by the constructor also end up here as exceptions; the
                    // count reset below runs either way.
                    plugin.getLogger().severe("保底替换失败: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Reached whether or not the pity prize existed and whether or not the swap succeeded.
            configManager.setPlayerCount(uuid, crateName, 0);

        } else {
            // 4. 未达到保底，累加计数
            if (plugin.isDebugMode(uuid)) {
                player.sendMessage("§7[PitySystem Debug] " + crateName + " 计数: " + currentCount + "/" + maxCount);
            }
            // Below the limit only the incremented count is saved and no prize is changed.
            configManager.setPlayerCount(uuid, crateName, currentCount);
        }
    }

    // 恢复 Prize 数据的方法
    private void restorePrize(Prize prize) {
        // Removing the entry means each snapshot is written back at most once; a Prize with no
        // pending snapshot is left as it is.
        OriginalPrizeData data = modifiedPrizes.remove(prize);
        if (data != null) {
            try {
                commandsField.set(prize, data.commands);
                itemsField.set(prize, data.items);
                messagesField.set(prize, data.messages);
                buildersField.set(prize, data.builders);
                prizeNameField.set(prize, data.prizeName);
                sectionNameField.set(prize, data.sectionName);
                fireworkField.set(prize, data.firework);
            } catch (IllegalAccessException e) {
                // Only logs; the entry is already gone, so the Prize keeps whatever mix of fields
                // was written before the failure.
                plugin.getLogger().severe("无法恢复奖品属性: " + e.getMessage());
            }
        }
    }

    /**
     * Each of the three actions is skipped when its config value is null or empty, and %player% is
     * replaced by the player's name in each.
     */
    private void executePityActions(Player player, String crateName) {
        String playerMsg = configManager.getPlayerMessage(crateName);
        if (playerMsg != null && !playerMsg.isEmpty()) {
            player.sendMessage(playerMsg.replace("%player%", player.getName()));
        }

        String broadcastMsg = configManager.getBroadcastMessage(crateName);
        if (broadcastMsg != null && !broadcastMsg.isEmpty()) {
            plugin.getServer().broadcastMessage(broadcastMsg.replace("%player%", player.getName()));
        }

        List<String> commands = configManager.getPityCommands(crateName);
        if (commands != null && !commands.isEmpty()) {
            for (String cmd : commands) {
                // Each entry runs as a separate console command, in list order.
                plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), cmd.replace("%player%", player.getName()));
            }
        }
    }


}
