/*
 * Checks the client side of the mod through TestGame: the hotkey that prints the web config
 * address, the HUD text and its position, the in-game config screen and a data generation run. All
 * tests share one game started once and the global ConfigManager.INSTANCE, with no reset between
 * tests. The hotkey test restores the current server and the player, and the HUD test restores
 * activeMode, showOverlay and the f3 state. game.say runs one console line and returns what it
 * printed.
 */
package fr.evromex.decaymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evromex.decaymod.config.ConfigManager;

import host.Game;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * Built once for the whole class in start.
     */
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start();
    }

    @Test
    void hotkeyOpensThePageOnTheServerHostOrThisMachine() {
        // Read from the current config, so the expected address follows whatever port the config
        // file set.
        int port = ConfigManager.INSTANCE.webServerPort;
        // With no current server the page address is 127.0.0.1.
        assertEquals("[Browser] http://127.0.0.1:" + port + "\n", game.say("key n"));
        // The host of the joined server is kept, its game port 25565 is dropped, and the web port
        // is appended.
        game.client.setCurrentServer(new Minecraft.ServerData("decay.test:25565"));
        assertEquals("[Browser] http://decay.test:" + port + "\n", game.say("key n"));
        game.client.setCurrentServer(null);
        // With no player the key prints nothing at all.
        game.client.player = null;
        assertEquals("", game.say("key n"));
        game.client.player = game.player;
    }

    @Test
    void hudShowsTheReceivedCountTopRightUnlessHidden() {
        DecayMod.rounds = 3;
        // A tick is needed before hud, since the count reaches the client only after a server
        // tick.
        game.say("tick");
        // Right-aligned: 480 wide, minus "Rounds: 3" at 9 characters of 6 px (54), minus a 10 px
        // margin, gives x = 416.
        assertTrue(game.say("hud").contains("\"Rounds: 3\" at x=" + (480 - 9 * 6 - 10) + " y=10"));
        ConfigManager.INSTANCE.activeMode = "pulse";
        // In pulse mode the HUD shows the decayed total instead, 14000 as 14.0k; "Decayed: 14.0k"
        // is 14 characters, so x = 480 - 84 - 10 = 386.
        DecayMod.totalDeletedCount = 14000;
        game.say("tick");
        assertTrue(game.say("hud").contains("\"Decayed: 14.0k\" at x=" + (480 - 14 * 6 - 10) + " y=10"));

        ConfigManager.INSTANCE.showOverlay = false;
        assertEquals("[HUD] nothing drawn\n", game.say("hud"));
        ConfigManager.INSTANCE.showOverlay = true;
        // With the f3 debug screen open the HUD draws nothing; the second f3 closes it again.
        game.say("f3");
        assertEquals("[HUD] nothing drawn\n", game.say("hud"));
        game.say("f3");
        // Put back to aura, the default mode, for the other tests.
        ConfigManager.INSTANCE.activeMode = "aura";
    }

    @Test
    void configScreenSavesEntriesWithinTheirBounds() throws Exception {
        String screen = game.say("config");
        assertTrue(screen.contains("[Config] General\n") && screen.contains("[Config] Pulse Mode\n") && screen.contains("[Config] Aura Mode\n"));

        // An entry is addressed as Category/Entry label=value; a save updates the config and
        // writes the file.
        assertTrue(game.say("config Aura Mode/Decay Timer (Seconds)=30").contains("saved"));
        assertEquals(30, ConfigManager.INSTANCE.aura.timerDelaySeconds);
        // Pulse keeps its own timer of 60, so the two modes' entries are separate.
        assertEquals(60, ConfigManager.INSTANCE.pulse.timerDelaySeconds);
        assertTrue(Files.readString(TestGame.CONFIG_FILE).contains("\"timerDelaySeconds\": 30"));
        // 4 is outside the entry's range and sideways is not a mode; the asserts below show
        // refused entries change nothing.
        assertTrue(game.say("config Aura Mode/Decay Timer (Seconds)=4").contains("refused"));
        assertTrue(game.say("config General/Active Mode=sideways").contains("refused"));
        assertEquals(30, ConfigManager.INSTANCE.aura.timerDelaySeconds);
        assertEquals("aura", ConfigManager.INSTANCE.activeMode);
    }

    @Test
    void dataGenerationRunsAndWritesNothing() throws Exception {
        // Every path under the working directory, sorted so two snapshots compare in order.
        List<Path> before = files();
        String run = TestGame.capture(() -> {
            try {
                Game.main(new String[] {"--datagen"});
            } catch (Exception e) {
                // Wrapped because a Runnable cannot throw a checked exception.
                throw new IllegalStateException(e);
            }
        });
        assertEquals("[Game] data generation finished\n", run);
        // The same sorted list means the run added and removed no file.
        assertEquals(before, files());
    }

    static List<Path> files() throws Exception {
        try (Stream<Path> walk = Files.walk(Path.of(""))) {
            return walk.sorted().collect(Collectors.toList());
        }
    }
}
