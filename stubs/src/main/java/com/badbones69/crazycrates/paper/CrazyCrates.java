// Stand-in for the CrazyCrates plug-in: crates read from plugins/CrazyCrates/crates/*.yml, keys, and
// the opening of a crate. Not the real plug-in.
package com.badbones69.crazycrates.paper;

import com.badbones69.crazycrates.paper.api.events.CrateInteractEvent;
import com.badbones69.crazycrates.paper.api.events.PlayerPrizeEvent;
import com.badbones69.crazycrates.paper.api.objects.Crate;
import com.badbones69.crazycrates.paper.api.objects.Prize;
import com.badbones69.crazycrates.paper.api.objects.crates.CrateLocation;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.plugin.java.JavaPlugin;
import us.crazycrew.crazycrates.api.enums.types.KeyType;
import us.crazycrew.crazycrates.api.users.UserManager;

public class CrazyCrates extends JavaPlugin {

    private static CrazyCrates plugin;
    private final UserManager userManager = new UserManager();
    // By lower-case crate name
    private final Map<String, Crate> crates = new HashMap<>();

    public static CrazyCrates getPlugin() {
        return plugin;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    @Override
    public void onEnable() {
        plugin = this;
        File[] files = new File(getDataFolder(), "crates").listFiles((dir, name) -> name.endsWith(".yml"));
        for (File file : files == null ? new File[0] : files) {
            Crate crate = new Crate(file.getName(), YamlConfiguration.loadConfiguration(file));
            crates.put(crate.getName().toLowerCase(), crate);
        }
    }

    /**
     * The player right-clicks the crate; with a key of it, one key is taken (virtual first) and the
     * prize named, or else one rolled by chance, goes through PlayerPrizeEvent to the player.
     */
    public void open(Player player, String crateName, String prizeName) {
        Crate crate = crates.get(crateName.toLowerCase());
        if (crate == null || prizeName != null && crate.getPrize(prizeName) == null) {
            player.sendMessage("§c没有这个奖池或奖品: " + crateName + (prizeName == null ? "" : " " + prizeName));
            return;
        }
        CrateInteractEvent interact = new CrateInteractEvent(player, Action.RIGHT_CLICK_BLOCK, new CrateLocation(crate));
        getServer().getPluginManager().callEvent(interact);
        if (interact.isCancelled()) {
            return;
        }
        UUID uuid = player.getUniqueId();
        KeyType type = userManager.getVirtualKeys(uuid, crate.getName()) > 0 ? KeyType.virtual_key : KeyType.physical_key;
        if (!userManager.takeKeys(uuid, crate.getName(), type, 1, true)) {
            player.sendMessage("§c你没有 " + crate.getName() + " 的钥匙！");
            return;
        }
        PlayerPrizeEvent event = new PlayerPrizeEvent(player, crate, prizeName == null ? crate.roll() : crate.getPrize(prizeName));
        getServer().getPluginManager().callEvent(event);
        event.getPrize().give(player);
    }
}
