/*
 * Listens for CrazyCrates crate interactions and, on a right-click of a crate block, passes the
 * player and the crate's name to KeyManager.tryAutoConvert. This lets a missing key be converted
 * from another crate's keys. Lowest priority makes this handler run before other handlers of the
 * same event.
 */
package cn.belranix.pitySystem;

import com.badbones69.crazycrates.paper.api.events.CrateInteractEvent;
import com.badbones69.crazycrates.paper.api.objects.crates.CrateLocation;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;

public class KeyConversionListener implements Listener {

    private final PitySystem plugin;
    private final KeyManager keyManager;

    public KeyConversionListener(PitySystem plugin, KeyManager keyManager) {
        this.plugin = plugin;
        this.keyManager = keyManager;
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCrateInteract(CrateInteractEvent event) {
        if (event.isCancelled()) return;

        // 确保只有右击方块时才触发自动转换检查
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }

        CrateLocation loc = event.getCrateLocation();
        if (loc == null || loc.getCrate() == null) return;

        String crateName = loc.getCrate().getFileName();
        // The crate reports its file name, so "gold.yml" becomes "gold" to match the names used in
        // conversion rules and key lookups.
        if (crateName.endsWith(".yml")) {
            crateName = crateName.substring(0, crateName.length() - 4);
        }

        // 简单的自动转换检查
        keyManager.tryAutoConvert(event.getPlayer(), crateName);
    }
}
