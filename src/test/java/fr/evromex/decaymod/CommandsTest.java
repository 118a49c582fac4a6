/*
 * Runs the neondecay commands through TestGame and the server's command dispatcher, and checks
 * both what they print and what they save. freshConfig gives every test a default
 * ConfigManager.INSTANCE, while the config file keeps whatever the last save wrote, so configFile
 * reads back what the test's own commands saved. Asserting on the parsed file proves a command
 * saved its change, not only changed memory. A line without a leading slash runs as the server
 * console and one with a slash as the player Steve, as the expected [Server] and [Steve] prefixes
 * show.
 */
package fr.evromex.decaymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evromex.decaymod.config.ConfigManager;
import fr.evromex.decaymod.config.DecayConfig;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start();
    }

    @BeforeEach
    void freshConfig() {
        // Resets only memory; the file is left as the previous test wrote it.
        ConfigManager.INSTANCE = new DecayConfig();
    }

    static DecayConfig configFile() throws Exception {
        // The same Gson instance ConfigManager saves with, so every field name matches the file.
        return ConfigManager.GSON.fromJson(Files.readString(TestGame.CONFIG_FILE), DecayConfig.class);
    }

    @Test
    void pauseAndStartSetIsPausedInTheFile() throws Exception {
        // The console runs start, and the saved file then has isPaused false.
        assertTrue(game.say("neondecay start").contains("[Server] Neon Decay: STARTED!"));
        assertFalse(configFile().isPaused);
        // The leading slash runs the command as Steve.
        assertTrue(game.say("/neondecay pause").contains("[Steve] Neon Decay: PAUSED."));
        assertTrue(configFile().isPaused);
    }

    @Test
    void blacklistAddsTheHeldBlockAndItemOnceAndOnlyForAPlayerHoldingSomething() throws Exception {
        // Hotbar slot 0 holds the dirt this test expects; slot 8 is expected empty further down.
        game.player.getInventory().selected = 0;
        assertTrue(game.say("/neondecay blacklist").contains("[Steve] Blacklisted: minecraft:dirt"));
        // The default active mode is aura, so dirt goes into aura's block and item lists and not
        // into pulse's.
        assertTrue(configFile().aura.blockBlacklist.contains("minecraft:dirt"));
        assertTrue(configFile().aura.itemBlacklist.contains("minecraft:dirt"));
        assertFalse(configFile().pulse.itemBlacklist.contains("minecraft:dirt"));

        // A second run finds dirt listed already and adds nothing.
        assertTrue(game.say("/neondecay blacklist").contains("minecraft:dirt is already blacklisted in active mode."));
        // Without the slash the console runs it, and a source with no player is refused.
        assertTrue(game.say("neondecay blacklist").contains("[Server] Only players can use this command!"));
        game.player.getInventory().selected = 8;
        assertTrue(game.say("/neondecay blacklist").contains("You must hold an item or block in your main hand!"));
    }

    @Test
    void applyConfigWritesTheProfileAutoConfigShowsAndRefusesBadInput() throws Exception {
        // Keeps every sendSuccess message as a Component so the click events of each line can be
        // read.
        List<Component> shown = new ArrayList<>();
        // A source with no player whose sendSuccess collects instead of printing.
        game.server.performCommand(new CommandSourceStack(game.server, null) {
            @Override
            public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
                shown.add(message.get());
            }
        }, "neondecay autoconfig");
        assertTrue(shown.get(1).getString().startsWith("Hardware: " + Runtime.getRuntime().availableProcessors() + " Cores"));
        for (int profile = 1; profile <= 3; profile++) {
            Component line = shown.get(2 + profile);
            // Pulls the block budget and the radius out of a label of the form "(N blk/t, r=R)".
            Matcher numbers = Pattern.compile("\\((\\d+) blk/t, r=(\\d+)\\)").matcher(line.getString());
            assertTrue(numbers.find(), line.getString());
            // The second sibling of a profile line carries the click, which must run applyconfig
            // with that profile's number.
            String click = ((ClickEvent.RunCommand) line.getSiblings().get(1).getStyle().clickEvent()).command();
            assertEquals("/neondecay applyconfig " + profile, click);

            // Runs the click's command as Steve.
            assertTrue(game.say(click).contains("Config Profile " + profile + " Applied!"));
            DecayConfig saved = configFile();
            int radius = Integer.parseInt(numbers.group(2));
            assertEquals(Integer.parseInt(numbers.group(1)), saved.pulse.maxBlocksPerTick);
            // Aura copies pulse's block budget.
            assertEquals(saved.pulse.maxBlocksPerTick, saved.aura.maxBlocksPerTick);
            assertEquals(radius, saved.pulse.scanRadiusBlocks);
            // Aura uses a quarter of pulse's radius, never below 16: r=512 gives 128, and r=40
            // gives 10, raised to 16.
            assertEquals(Math.max(16, radius / 4), saved.aura.scanRadiusBlocks);
            // Only profile 1 works across dimensions with 0 anchor players, and only profile 3
            // targets a single player.
            assertEquals(profile == 1, saved.globalInterDimension);
            assertEquals(profile == 3, saved.targetSinglePlayer);
            assertEquals(profile == 1 ? 0 : 1, saved.maxAnchorPlayers);
        }
        assertEquals("/neondecay applyconfig 2", ((ClickEvent.RunCommand) shown.get(6).getStyle().clickEvent()).command());

        // The integer argument's bound of 3 rejects 4 before the command runs.
        assertTrue(game.say("neondecay applyconfig 4").contains("[Server] Integer must not be more than 3, found 4"));
        // Alex is not an operator, so the command's requirement hides it and the dispatcher
        // answers as if it did not exist.
        ServerPlayer notOp = new ServerPlayer(game.overworld, "Alex");
        game.join(notOp);
        String refused = TestGame.capture(() -> game.server.performCommand(new CommandSourceStack(game.server, notOp), "neondecay start"));
        // Removed so the other tests see only Steve online.
        game.server.getPlayerList().getPlayers().remove(notOp);
        assertTrue(refused.startsWith("[Alex] Unknown or incomplete command"), refused);
        // The refused start leaves the default isPaused true.
        assertTrue(ConfigManager.INSTANCE.isPaused);
    }

    @Test
    void savedConfigLoadsBackAndAnUnreadableFileKeepsTheConfig() throws Exception {
        // Changes a top-level field, a field in a mode section and a nested list, then saves them.
        ConfigManager.INSTANCE.activeMode = "pulse";
        ConfigManager.INSTANCE.pulse.scanRadiusBlocks = 99;
        ConfigManager.INSTANCE.aura.itemBlacklist.add("minecraft:diamond");
        ConfigManager.saveConfig();
        // Back to defaults, so the asserts below can only pass if loadConfig read the values from
        // the file.
        ConfigManager.INSTANCE = new DecayConfig();
        ConfigManager.loadConfig();
        assertEquals("pulse", ConfigManager.INSTANCE.activeMode);
        assertEquals(99, ConfigManager.INSTANCE.pulse.scanRadiusBlocks);
        assertTrue(ConfigManager.INSTANCE.aura.itemBlacklist.contains("minecraft:diamond"));

        DecayConfig loaded = ConfigManager.INSTANCE;
        // JSON cut short makes Gson throw; loadConfig logs it and keeps the same object.
        Files.writeString(TestGame.CONFIG_FILE, "{\"activeMode\": ");
        ConfigManager.loadConfig();
        assertSame(loaded, ConfigManager.INSTANCE);
    }
}
