package com.selvolin;

import standin.Console;
import standin.Game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** The stand-in game with this mod, loaded once per test run; each test gets a fresh world. */
public final class GameHarness {
    private static Game game;

    private GameHarness() {}

    public static Game game() { return game; }

    /**
     * A new world (under target/test-game), with serverconfig lines and then files (pairs of a path
     * under the game directory and its text) written before it starts.
     */
    public static Game freshWorld(String serverToml, String... files) {
        try {
            if (game == null) {
                game = new Game(Path.of("target", "test-game").toAbsolutePath(), true);
                delete(game.dir);
                game.load();
            } else if (game.server != null) {
                game.stopServer();
            }
            delete(game.worldDir());
            delete(game.dir.resolve("resourcepacks"));
            if (serverToml != null) {
                Path toml = game.worldDir().resolve("serverconfig/selvolin-server.toml");
                Files.createDirectories(toml.getParent());
                Files.writeString(toml, serverToml);
            }
            for (int i = 0; i < files.length; i += 2) write(files[i], files[i + 1]);
            game.startServer();
            return game;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Game freshWorld() { return freshWorld(null); }

    /** Plays console lines and returns what they printed. */
    public static String play(String... lines) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Console console = new Console(game);
            for (String l : lines) console.play(l);
        } finally {
            System.setOut(old);
        }
        String text = out.toString(StandardCharsets.UTF_8);
        old.print(text);
        return text;
    }

    /** Writes a file under the game directory (datapacks, resource packs), making its folders. */
    public static void write(String path, String text) {
        try {
            Path file = game.dir.resolve(path);
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A private field of one of the mod's screens: its own layout, read to know where to click. */
    public static int field(Object screen, String name) {
        try {
            var f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(screen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void delete(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }
}
