/*
 * Checks the pitysystem placeholders: a count of 4 against example's 10 gives count 4, max 10 and
 * left 6. At 12, left stops at 0, and an unknown parameter stays as written.
 */
package cn.belranix.pitySystem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PityPlaceholderExpansionTest extends StandInServerTest {

    @Test
    void countMaxAndLeftNeverBelowZero() {
        run("join Steve");
        plugin.getConfigManager().setPlayerCount(uuid("Steve"), "example", 4);
        String text = "%pitysystem_count_example% %pitysystem_max_example% %pitysystem_left_example% %pitysystem_nope%";
        assertTrue(run("papi Steve " + text).contains("[papi] 4 10 6 %pitysystem_nope%"));
        plugin.getConfigManager().setPlayerCount(uuid("Steve"), "example", 12);
        assertTrue(run("papi Steve " + text).contains("[papi] 12 10 0 %pitysystem_nope%"));
    }
}
