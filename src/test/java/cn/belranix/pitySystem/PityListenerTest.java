/*
 * Checks the pity counter as crates are opened. With example's pity-count set to 3, the third open
 * without a hit swaps in the pity prize. A natural hit or a pity prize that does not exist resets
 * the count. Crates without a pity-count are not counted. Steve starts with 10 virtual keys for
 * each crate.
 */
package cn.belranix.pitySystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badbones69.crazycrates.paper.api.events.PlayerPrizeEvent;
import com.badbones69.crazycrates.paper.api.objects.Prize;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PityListenerTest extends StandInServerTest {

    @BeforeEach
    void steveWithKeys() {
        plugin.getConfig().set("crates.example.pity-count", 3);
        run("join Steve", "give Steve example virtual 10", "give Steve vote virtual 10");
    }

    @Test
    void reachingTheCountSwapsInThePityPrizeOnce() {
        List<Prize> rolled = new ArrayList<>();
        server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onPrize(PlayerPrizeEvent event) {
                rolled.add(event.getPrize());
            }
        }, plugin);
        // Two opens below the count of 3 leave the count at 2.
        run("open Steve example common", "open Steve example common");
        assertEquals(2, count("Steve", "example"));

        String pity = run("open Steve example common");
        assertTrue(pity.contains("[Steve] §6你获得了传说奖品！"), pity);
        assertTrue(pity.contains("unknown command: give Steve nether_star 1"), pity);
        assertTrue(pity.contains("[Steve] §a§l[保底]"), pity);
        assertTrue(pity.contains("[broadcast] §eSteve §f在 example"), pity);
        assertTrue(pity.contains("unknown command: say Steve 触发了 example 奖池保底"), pity);
        // The common prize that was rolled is not given as well, and the count goes back to 0.
        assertFalse(pity.contains("普通奖品"), pity);
        assertEquals(0, count("Steve", "example"));

        // The tick after the swap, the rolled prize has its own data back
        assertEquals("common", rolled.get(0).getSectionName());
        assertEquals("legendary", rolled.get(2).getSectionName());
    }

    @Test
    void aNaturalHitOrAMissingPityPrizeResetsTheCount() {
        // The count reaches 1 and is then reset to 0 by the legendary hit.
        run("open Steve example common", "open Steve example legendary");
        assertEquals(0, count("Steve", "example"));

        // When pity-prize names no prize of example, the third open reaches the count but gives no
        // legendary prize, and the count still resets.
        plugin.getConfig().set("crates.example.pity-prize", "missing");
        String last = run("open Steve example common", "open Steve example common", "open Steve example common");
        assertFalse(last.contains("传说奖品"), last);
        assertEquals(0, count("Steve", "example"));
    }

    @Test
    void onlyCratesWithPityCountAndOneGroupSharesOneCount() {
        // Without a pity-count, vote is not counted.
        run("open Steve vote");
        assertEquals(0, count("Steve", "vote"));

        plugin.getConfig().set("crates.vote.pity-count", 5);
        plugin.getConfig().set("crates.vote.pity-prize", "legendary");
        plugin.getConfig().set("crates.vote.pity-group", "example");
        // Both crates share the group example, so one open of each brings the shared count to 2,
        // whichever crate it is read through.
        run("open Steve example common", "open Steve vote");
        assertEquals(2, count("Steve", "example"));
        assertEquals(2, count("Steve", "vote"));
    }
}
