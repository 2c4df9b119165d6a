// Stand-in for CrazyCrates' UserManager: each player's virtual and physical keys per crate, kept in
// memory; crate names match ignoring case.
package us.crazycrew.crazycrates.api.users;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import us.crazycrew.crazycrates.api.enums.types.KeyType;

public class UserManager {

    // Per player and lower-case crate name: the keys indexed by KeyType's ordinal
    private final Map<UUID, Map<String, int[]>> keys = new HashMap<>();

    private int[] keys(UUID uuid, String crateName) {
        return keys.computeIfAbsent(uuid, key -> new HashMap<>()).computeIfAbsent(crateName.toLowerCase(), key -> new int[2]);
    }

    public int getVirtualKeys(UUID uuid, String crateName) {
        return keys(uuid, crateName)[KeyType.virtual_key.ordinal()];
    }

    public int getPhysicalKeys(UUID uuid, String crateName) {
        return keys(uuid, crateName)[KeyType.physical_key.ordinal()];
    }

    public int getTotalKeys(UUID uuid, String crateName) {
        return getVirtualKeys(uuid, crateName) + getPhysicalKeys(uuid, crateName);
    }

    public void addKeys(UUID uuid, String crateName, KeyType type, int amount) {
        keys(uuid, crateName)[type.ordinal()] += amount;
    }

    /** Takes nothing and answers false when fewer keys are held. The last flag is not used here. */
    public boolean takeKeys(UUID uuid, String crateName, KeyType type, int amount, boolean checkHand) {
        int[] held = keys(uuid, crateName);
        if (held[type.ordinal()] < amount) {
            return false;
        }
        held[type.ordinal()] -= amount;
        return true;
    }
}
