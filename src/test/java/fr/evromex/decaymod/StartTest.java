/*
 * Checks what TestGame.start leaves behind: a config file written with the defaults, a first tick
 * showing the paused boss bar full, a HUD round count of 0, and the five lines of help.
 */
package fr.evromex.decaymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StartTest {
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start();
    }

    @Test
    void startUpWritesTheConfigAndRegistersCommandsTickAndPayload() throws Exception {
        // start deleted the file, so the mod's own start-up wrote this one.
        assertTrue(Files.readString(TestGame.CONFIG_FILE).contains("\"activeMode\": \"aura\""));
        String tick = game.say("tick");
        assertTrue(tick.contains("[Boss bar] Decay Paused (WHITE, 100%)"), tick);
        assertTrue(game.say("hud").contains("\"Rounds: 0\""));
    }

    @Test
    void helpAnswersFiveLines() {
        String help = game.say("neondecay help");
        // Exactly five console lines, the header first.
        assertEquals(5, help.lines().filter(line -> line.startsWith("[Server] ")).count(), help);
        assertTrue(help.startsWith("[Server] === Neon Decay Help ==="));
    }
}
