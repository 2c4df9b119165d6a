package cn.belranix.pitySystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badbones69.crazycrates.paper.CrazyCrates;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import us.crazycrew.crazycrates.api.users.UserManager;

class KeyConversionTest extends StandInServerTest {

    private UserManager users;

    @BeforeEach
    void steveOnline() {
        users = CrazyCrates.getPlugin().getUserManager();
        run("join Steve");
    }

    @Test
    void convertTakesRatioTimesAmountVirtualFirst() {
        run("give Steve vote virtual 3", "give Steve vote physical 6");
        assertTrue(run("as Steve pityconvert vote example 2").contains("[Steve] §a成功将钥匙转化为 2 把 example 钥匙！"));
        // Converting to 2 example keys at 4 vote keys each costs 8. The 3 virtual keys go first,
        // then 5 of the 6 physical keys, which leaves 1 physical key.
        assertEquals(0, users.getVirtualKeys(uuid("Steve"), "vote"));
        assertEquals(1, users.getPhysicalKeys(uuid("Steve"), "vote"));
        assertEquals(2, users.getVirtualKeys(uuid("Steve"), "example"));
    }

    @Test
    void convertRefusals() {
        run("give Steve vote virtual 4");
        assertTrue(run("pityconvert vote example").contains("[console] §c此命令只能由玩家执行！"));
        assertTrue(run("as Steve pityconvert vote").contains("§c用法: /pityconvert"));
        assertTrue(run("as Steve pityconvert vote example abc").contains("§c数量必须是数字！"));
        assertTrue(run("as Steve pityconvert vote example 0").contains("§c数量必须大于 0！"));
        // Each of these fails. Converting example to vote fails, as does asking 8 vote keys of 4.
        // So does an amount that, times 4, wraps past the int range. The assert after them shows
        // that none took a key.
        assertTrue(run("as Steve pityconvert example vote").contains("§c转化失败！"));
        assertTrue(run("as Steve pityconvert vote example 2").contains("§c转化失败！"));
        assertTrue(run("as Steve pityconvert vote example 1073741824").contains("§c转化失败！"));
        assertEquals(4, users.getTotalKeys(uuid("Steve"), "vote"));
    }

    @Test
    void rightClickConvertsOneKeyOnlyWhenEnabledAndNoKeyIsHeld() {
        run("give Steve vote virtual 4");
        // Before auto-convert is set, an open without an example key is refused and the vote keys
        // are untouched.
        assertTrue(run("open Steve example common").contains("§c你没有 example 的钥匙！"));
        assertEquals(4, users.getTotalKeys(uuid("Steve"), "vote"));

        plugin.getConfig().set("key-conversion.auto-convert", true);
        // An open that still has an example key to spend uses it, and no conversion happens.
        run("give Steve example virtual 1", "open Steve example common");
        assertEquals(4, users.getTotalKeys(uuid("Steve"), "vote"));

        // With no example key left, the open converts 4 vote keys into 1 example key and then
        // spends it, so both totals end at 0.
        String converted = run("open Steve example common");
        assertTrue(converted.contains("[Steve] §a已用 4 把 vote 钥匙转化为 1 把 example 钥匙。"), converted);
        assertTrue(converted.contains("普通奖品"), converted);
        assertEquals(0, users.getTotalKeys(uuid("Steve"), "vote"));
        assertEquals(0, users.getTotalKeys(uuid("Steve"), "example"));
    }
}
