package cn.belranix.pitySystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder with the sample crates of stubs/ and loads the
 * plug-in from target/classes, as the server loads a jar.
 */
abstract class StandInServerTest {

    @TempDir
    File folder;
    Server server;
    PitySystem plugin;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() throws Exception {
        Path crates = Files.createDirectories(folder.toPath().resolve("plugins/CrazyCrates/crates"));
        for (String crate : new String[] {"example.yml", "vote.yml"}) {
            Files.copy(Path.of("stubs/CrazyCrates/crates", crate), crates.resolve(crate));
        }
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (PitySystem) server.load(new File("target/classes"));
    }

    /** Runs console lines and answers what they printed. */
    String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.line(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    UUID uuid(String player) {
        return server.getOfflinePlayer(player).getUniqueId();
    }

    int count(String player, String crate) {
        return plugin.getConfigManager().getPlayerCount(uuid(player), crate);
    }
}
