// Stand-in for CrazyCrates' CrateInteractEvent: a player clicks a crate, before any key is taken.
package com.badbones69.crazycrates.paper.api.events;

import com.badbones69.crazycrates.paper.api.objects.crates.CrateLocation;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

/**
 * Unlike real Bukkit events, this stub declares no getHandlers method and no static HandlerList.
 */
public class CrateInteractEvent extends Event {

    private final Player player;
    private final Action action;
    private final CrateLocation crateLocation;
    private boolean cancelled;

    public CrateInteractEvent(Player player, Action action, CrateLocation crateLocation) {
        this.player = player;
        this.action = action;
        this.crateLocation = crateLocation;
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public CrateLocation getCrateLocation() {
        return crateLocation;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
