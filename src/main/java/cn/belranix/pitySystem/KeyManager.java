/*
 * Connects the CrazyCrates user manager with the key conversion rules read from ConfigManager.
 * getTotalKeys, addKeys and takeKeys wrap the user manager. convertKeys (from the convert command)
 * and tryAutoConvert (from crate interaction) both scan the rule list, check the source balance
 * and take the source keys. Only after the take reports success do they add keys to the target
 * crate.
 */
package cn.belranix.pitySystem;

import com.badbones69.crazycrates.paper.CrazyCrates;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

import us.crazycrew.crazycrates.api.enums.types.KeyType;
import us.crazycrew.crazycrates.api.users.UserManager;

public class KeyManager {

    private final PitySystem plugin;
    private final ConfigManager configManager;

    public KeyManager(PitySystem plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    /**
     * The total counts every key type that CrazyCrates tracks for this crate.
     */
    public int getTotalKeys(UUID uuid, String crateName) {
        return CrazyCrates.getPlugin().getUserManager().getTotalKeys(uuid, crateName);
    }

    public void addKeys(UUID uuid, String crateName, int amount) {
        // 默认添加虚拟钥匙
        CrazyCrates.getPlugin().getUserManager().addKeys(uuid, crateName, KeyType.virtual_key, amount);
    }

    /**
     * Spends virtual keys before physical ones. For example, amount 5 with 3 virtual keys takes
     * all 3 virtual keys and then 2 physical keys, and the method returns the result of that final
     * physical take.
     */
    public boolean takeKeys(UUID uuid, String crateName, int amount) {
        UserManager userManager = CrazyCrates.getPlugin().getUserManager();
        
        // 优先消耗虚拟钥匙
        int virtual = userManager.getVirtualKeys(uuid, crateName);
        
        if (virtual >= amount) {
            return userManager.takeKeys(uuid, crateName, KeyType.virtual_key, amount, true);
        } else {
            // 虚拟钥匙不够，消耗完虚拟后，再消耗实体
            int remaining = amount - virtual;
            if (virtual > 0) {
                userManager.takeKeys(uuid, crateName, KeyType.virtual_key, virtual, true);
            }
            return userManager.takeKeys(uuid, crateName, KeyType.physical_key, remaining, true);
        }
    }

    public boolean convertKeys(Player player, String fromCrate, String toCrate, int toAmount) {
        List<Map<?, ?>> rules = configManager.getKeyConversionRules();
        for (Map<?, ?> rule : rules) {
            String ruleFrom = (String) rule.get("from");
            String ruleTo = (String) rule.get("to");
            Object ratioObj = rule.get("ratio");
            // The ratio falls back to 1 when it is missing or not an Integer, so a YAML value of
            // 2.5 is treated as 1.
            int ratio = (ratioObj instanceof Integer) ? (int) ratioObj : 1;

            // Names match case-insensitively, and the first matching rule that passes both checks
            // wins. A matching rule that fails a check lets the loop try later rules.
            if (fromCrate.equalsIgnoreCase(ruleFrom) && toCrate.equalsIgnoreCase(ruleTo)) {
                // The multiplication is done in long: toAmount 3 with ratio 5 requires 15 keys.
                // The balance check, which compares against an int, keeps the value within int
                // range before the cast below.
                long requiredFrom = (long) toAmount * ratio;
                if (getTotalKeys(player.getUniqueId(), fromCrate) >= requiredFrom) {
                    if (takeKeys(player.getUniqueId(), fromCrate, (int) requiredFrom)) {
                        addKeys(player.getUniqueId(), toCrate, toAmount);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean tryAutoConvert(Player player, String targetCrate) {
        if (!configManager.isAutoConvertEnabled()) return false;
        
        // Auto-conversion happens only when the player holds no keys at all for the target crate.
        if (getTotalKeys(player.getUniqueId(), targetCrate) > 0) return false;

        List<Map<?, ?>> rules = configManager.getKeyConversionRules();
        for (Map<?, ?> rule : rules) {
            String ruleTo = (String) rule.get("to");
            if (targetCrate.equalsIgnoreCase(ruleTo)) {
                String ruleFrom = (String) rule.get("from");
                Object ratioObj = rule.get("ratio");
                int ratio = (ratioObj instanceof Integer) ? (int) ratioObj : 1;

                // Exactly one target key is produced per conversion: ratio 4 takes 4 keys from the
                // rule's source crate and adds 1 target key.
                if (getTotalKeys(player.getUniqueId(), ruleFrom) >= ratio) {
                    if (takeKeys(player.getUniqueId(), ruleFrom, ratio)) {
                        addKeys(player.getUniqueId(), targetCrate, 1);
                        String msg = (String) rule.get("message");
                        if (msg != null && !msg.isEmpty()) {
                            // Replacing '&' with the section sign lets colour codes written in the
                            // config render in chat.
                            player.sendMessage(msg.replace("&", "§"));
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
