// Stand-in for Bukkit's OfflinePlayer: a player the server may not know.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {

    private final String name;
    private final UUID uuid;

    public OfflinePlayer(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public boolean isOnline() {
        return false;
    }

    public boolean hasPlayedBefore() {
        return false;
    }
}
