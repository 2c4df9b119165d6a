package cn.belranix.pitySystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PityCommandsTest extends StandInServerTest {

    @BeforeEach
    void playersOnline() {
        run("join Steve", "op Steve", "join Alex");
    }

    @Test
    void resetOneGroupOrAllCountsOfAPlayerWhoHasLeft() {
        // Counts are set straight in the config manager, and Steve then quits, so the reset must
        // still find him while he is offline.
        plugin.getConfigManager().setPlayerCount(uuid("Steve"), "example", 5);
        plugin.getConfigManager().setPlayerCount(uuid("Steve"), "vote", 2);
        run("quit Steve");

        // The argument example.yml resets the example group, and the vote count keeps its 2.
        assertTrue(run("pityreset Steve example.yml").contains("§a已重置玩家 Steve 在奖池 example 的保底计数。"));
        assertEquals(0, count("Steve", "example"));
        assertEquals(2, count("Steve", "vote"));

        assertTrue(run("pityreset Steve").contains("§a已重置玩家 Steve 的所有保底计数。"));
        assertEquals(0, count("Steve", "vote"));
    }

    @Test
    void refusals() {
        assertTrue(run("as Alex pityreset Steve").contains("[Alex] §c你没有权限使用此命令！"));
        assertTrue(run("pityreset").contains("§c用法: /pityreset"));
        assertTrue(run("pityreset Nobody").contains("§c找不到玩家: Nobody"));
        assertTrue(run("as Alex pitydebug").contains("[Alex] §c你没有权限使用此命令！"));
        assertTrue(run("pitydebug").contains("[console] §c此命令只能由玩家执行！"));
    }

    @Test
    void debugToggles() {
        assertTrue(run("as Steve pitydebug").contains("§e已开启调试模式。"));
        assertTrue(plugin.isDebugMode(uuid("Steve")));
        assertTrue(run("as Steve pitydebug").contains("§e已关闭调试模式。"));
    }

    @Test
    void reloadReadsTheChangedConfigFile() throws Exception {
        Path config = folder.toPath().resolve("plugins/PitySystem/config.yml");
        // The file on disk is edited, not the loaded config, so the expected 3 can only come from
        // the reload reading it again.
        Files.writeString(config, Files.readString(config).replace("pity-count: 10", "pity-count: 3"));
        assertTrue(run("as Steve pityreload").contains("§a§l[PitySystem] §f配置文件已重载成功！"));
        assertEquals(3, plugin.getConfigManager().getPityCount("example"));
    }

    @Test
    void tabCompletesPlayersThenCratesAndGroups() {
        // Putting vote in the group daily adds daily to the names offered beside the two crate
        // names.
        plugin.getConfig().set("crates.vote.pity-group", "daily");
        Set<String> names = Set.of("example", "vote", "daily");
        assertEquals(Set.of("Steve", "Alex"), new HashSet<>(complete("pityreset ")));
        assertEquals(names, new HashSet<>(complete("pityreset Steve ")));
        assertEquals(names, new HashSet<>(complete("pityconvert ")));
        assertEquals(names, new HashSet<>(complete("pityconvert vote ")));
    }

    private List<String> complete(String commandLine) {
        return server.tabComplete(server.getPlayerExact("Steve"), commandLine);
    }
}
