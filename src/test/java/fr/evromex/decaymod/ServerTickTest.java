/*
 * Checks what server ticks do in aura mode: the boss bar timer, the timed aura event that adds one
 * id to DecayMod.auraBlacklist, the removal of listed blocks, stacks and entities near the player,
 * and when the HUD count reaches the client. runningAura gives each test a default config, which
 * is aura mode, starts decay and empties the blacklist. The blacklist is static in DecayMod, so
 * the config reset alone would not clear it.
 */
package fr.evromex.decaymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evromex.decaymod.config.ConfigManager;
import fr.evromex.decaymod.config.DecayConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.BossEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerTickTest {
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start();
    }

    @BeforeEach
    void runningAura() {
        ConfigManager.INSTANCE = new DecayConfig();
        game.say("neondecay start");
        DecayMod.auraBlacklist.clear();
    }

    static ServerBossEvent bar() {
        // The player has one boss bar, the decay bar.
        return game.player.bossEvents.iterator().next();
    }

    @Test
    void timerFillsTheBossBarAndFiresTheAuraEventAtTheDelay() {
        // A zero delay fires at once and restarts the count from 0.
        ConfigManager.INSTANCE.aura.timerDelaySeconds = 0;
        game.say("tick");
        // Taken after the firing tick, so the count below starts from zero.
        int rounds = DecayMod.rounds;
        ConfigManager.INSTANCE.aura.timerDelaySeconds = 5;

        // 5 seconds at 20 ticks a second is 100 ticks, so 50 ticks fill half the bar.
        game.say("tick 50");
        assertEquals(0.5f, bar().getProgress(), 1e-6);
        assertEquals(BossEvent.BossBarColor.GREEN, bar().getColor());
        assertEquals("Time Until Decay", bar().getName().getString());
        // 99 ticks in, the event has not fired yet.
        game.say("tick 49");
        assertEquals(rounds, DecayMod.rounds);
        DecayMod.auraBlacklist.clear();
        // The 100th tick fires: one more round and exactly one new id.
        String event = game.say("tick");
        assertEquals(rounds + 1, DecayMod.rounds);
        assertEquals(1, DecayMod.auraBlacklist.size());
        // Turns the id into the shown name: "minecraft:oak_log" gives "OAK LOG".
        String name = DecayMod.auraBlacklist.iterator().next().replace("minecraft:", "").replace("_", " ").toUpperCase();
        assertTrue(event.contains("[Steve] AURA UPDATED: " + name), event);

        game.say("neondecay pause");
        // Paused, the bar turns white.
        assertTrue(game.say("tick").contains("[Boss bar] Decay Paused (WHITE, "));
    }

    @Test
    void auraRemovesBlacklistedBlocksWithinTheRadiusStacksAndEntities() {
        // A 1000 second delay keeps the aura event from firing and changing the list during this
        // test.
        ConfigManager.INSTANCE.aura.timerDelaySeconds = 1000;
        // Two sand blocks at different distances: the nearer is removed and the farther is kept,
        // which places the radius between them.
        game.setBlock(18, 64, 8, "sand");
        game.setBlock(38, 64, 8, "sand");
        // Unlisted dirt stays while the listed diamonds are taken.
        game.player.getInventory().setItem(0, TestGame.stack(64, "dirt"));
        game.player.getInventory().setItem(1, TestGame.stack(10, "diamond"));
        DecayMod.auraBlacklist.add("minecraft:sand");
        DecayMod.auraBlacklist.add("minecraft:diamond");
        DecayMod.auraBlacklist.add("minecraft:cow");
        // A single tick applies the aura.
        game.say("tick");

        assertTrue(game.overworld.getBlockState(new BlockPos(18, 64, 8)).isAir());
        assertFalse(game.overworld.getBlockState(new BlockPos(38, 64, 8)).isAir());
        assertTrue(game.player.getInventory().getItem(1).isEmpty());
        assertFalse(game.player.getInventory().getItem(0).isEmpty());
        // Of the two cows, only the one within the radius is gone.
        assertEquals(1, game.entities("minecraft:cow").size());
    }

    @Test
    void theCountReachesTheClientAfterTheTickThatChangedIt() {
        game.say("neondecay pause");
        // The tick runs first, and rounds is changed only after it.
        game.say("tick");
        DecayMod.rounds = 7;
        // The HUD still shows the old count until the next tick sends the new one.
        assertFalse(game.say("hud").contains("Rounds: 7"));
        game.say("tick");
        assertTrue(game.say("hud").contains("\"Rounds: 7\""));
    }
}
