/*
 * Runs the game as a separate process through the play script one folder up, with a per-test
 * directory as its game folder. settings(String) writes the properties beforehand, and play writes
 * the command script and returns the printed lines. settings() and shot read back what the run
 * left. Each play call starts a fresh process, so state carries between calls only through files
 * in dir.
 */
package com.melrolin.shieldbreaker;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The stand-in game started as the README starts it (./play), in a fresh JVM, in a game folder of its own. */
final class Game {
    /**
     * Resolved against the test's working directory, so the tests find play only when run from a
     * folder whose parent holds it.
     */
    private static final Path PLAY = Path.of("..", "play").toAbsolutePath().normalize();

    /** A singleplayer world: a sword in slot 0 (selected), an axe in slot 1, and Bob 2 blocks away facing us with his shield up. */
    static final String WORLD = """
            world
            give 0 diamond_sword
            give 1 diamond_axe
            player Bob 0 2 180
            shield Bob up
            tick 20
            """;

    private final Path dir;

    Game(Path dir) {
        this.dir = dir;
    }

    /** Writes config/shieldbreaker.properties before the game starts. */
    Game settings(String properties) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/shieldbreaker.properties"), properties);
        return this;
    }

    /** Runs the commands; returns the lines the game printed. */
    List<String> play(String script) throws Exception {
        Path file = dir.resolve("script.txt");
        Files.writeString(file, script);
        // The script path is the only argument. The working directory is dir, so the game's
        // relative paths such as config/ land there. Its stderr goes straight to the test's own.
        Process process = new ProcessBuilder(PLAY.toString(), file.toString())
                .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Reading all of stdout before waiting keeps the child from blocking on a full pipe.
        // readAllBytes returns only once the process closes its output.
        String out = new String(process.getInputStream().readAllBytes(), UTF_8);
        // Fails when the game is still running 60 seconds after closing its output. On a nonzero
        // exit, the printed output becomes the failure message.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), out);
        return out.lines().toList();
    }

    /** The settings file as the game left it. */
    Properties settings() throws IOException {
        Properties properties = new Properties();
        // Throws if the game never wrote the file, so a run that crashed before saving fails here.
        try (Reader in = Files.newBufferedReader(dir.resolve("config/shieldbreaker.properties"))) {
            properties.load(in);
        }
        return properties;
    }

    /** A frame the game saved with shot; its pixels are half GUI pixels. */
    BufferedImage shot(String name) throws IOException {
        // Read from dir, the game's working directory. ImageIO gives null for a file it can't
        // decode.
        return ImageIO.read(dir.resolve(name).toFile());
    }
}
