package fr.evromex.decaymod;

import host.Game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/**
 * The stand-in game as the start runs it, on a fresh config file, with what a console line prints
 * captured and echoed.
 */
class TestGame extends Game {
    static final Path CONFIG_FILE = Path.of("config", "decay-mod.json");

    TestGame() throws Exception {
    }

    static TestGame start() throws Exception {
        Files.deleteIfExists(CONFIG_FILE);
        return new TestGame();
    }

    /** The entities of that type anywhere in the overworld. */
    List<Entity> entities(String id) {
        return overworld.getEntities(null, new AABB(-64, -64, -64, 64, 320, 64),
                entity -> BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString().equals(id));
    }

    String say(String line) {
        return capture(() -> run(line));
    }

    static String capture(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(console);
        }
        console.print(printed.toString(StandardCharsets.UTF_8));
        return printed.toString(StandardCharsets.UTF_8);
    }
}
