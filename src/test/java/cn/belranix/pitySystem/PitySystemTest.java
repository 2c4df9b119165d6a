/*
 * Checks that enabling the plug-in writes config.yml and data.yml under plugins/PitySystem, and
 * that each of the four commands declared in plugin.yml has an executor set.
 */
package cn.belranix.pitySystem;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class PitySystemTest extends StandInServerTest {

    @Test
    void enablingWritesItsFilesAndGivesEveryCommandItsExecutor() {
        assertTrue(new File(folder, "plugins/PitySystem/config.yml").isFile());
        assertTrue(new File(folder, "plugins/PitySystem/data.yml").isFile());
        for (String command : new String[] {"pityreset", "pitydebug", "pityreload", "pityconvert"}) {
            assertNotNull(server.getPluginCommand(command).getExecutor(), command);
        }
    }
}
