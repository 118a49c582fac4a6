/*
 * Exercises pulse mode, in which an event chooses a block, an entity type or a player's item by
 * the three target weights and removes all of it, and checks the counts reported, the boss bar,
 * which players are hit and the overload warning. runningPulse resets the config to pulse mode
 * before every test and starts decay, so the next tick fires an event. only forces the kind of
 * target, fill gives each player known stacks, and game.count and game.entities tell what is left
 * in the world. The tests share one game, so the one that adds players removes them again at its
 * end.
 */
package fr.evromex.decaymod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.evromex.decaymod.config.ConfigManager;
import fr.evromex.decaymod.config.DecayConfig;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * With a zero delay every tick that is not draining a purge fires one pulse event. A radius of 48
 * around the player covers every loaded chunk.
 */
class PulseTest {
    /**
     * Built once for the whole class.
     */
    static TestGame game;

    @BeforeAll
    static void start() throws Exception {
        game = TestGame.start();
    }

    @BeforeEach
    void runningPulse() {
        ConfigManager.INSTANCE = new DecayConfig();
        ConfigManager.INSTANCE.activeMode = "pulse";
        ConfigManager.INSTANCE.pulse.timerDelaySeconds = 0;
        ConfigManager.INSTANCE.pulse.scanRadiusBlocks = 48;
        // A budget of a million blocks per tick, so the purges checked here finish well within the
        // 50 ticks the tests allow.
        ConfigManager.INSTANCE.pulse.maxBlocksPerTick = 1_000_000;
        // Defaults are paused, so decay has to be started for any event to fire.
        game.say("neondecay start");
    }

    /** Leaves only the named weight above 0. */
    static void only(String target) {
        // The expected messages in each test below then belong to that kind of target alone.
        ConfigManager.INSTANCE.pulse.blockTargetProbability = target.equals("block") ? 1 : 0;
        ConfigManager.INSTANCE.pulse.entityTargetProbability = target.equals("entity") ? 1 : 0;
        ConfigManager.INSTANCE.pulse.itemTargetProbability = target.equals("item") ? 1 : 0;
    }

    static String idOf(String cleanName) {
        // Turns a shown name back into an id: "GRASS BLOCK" gives "minecraft:grass_block".
        return "minecraft:" + cleanName.toLowerCase().replace(' ', '_');
    }

    /** 64 and 10 diamonds, 32 dirt and a blacklisted totem. */
    static void fill(ServerPlayer player) {
        // All 36 main slots are emptied first so the lost counts are exact.
        for (int slot = 0; slot < 36; slot++) player.getInventory().setItem(slot, ItemStack.EMPTY);
        player.getInventory().setItem(0, TestGame.stack(64, "diamond"));
        player.getInventory().setItem(5, TestGame.stack(10, "diamond"));
        player.getInventory().setItem(6, TestGame.stack(32, "dirt"));
        player.getInventory().setItem(7, TestGame.stack(1, "totem_of_undying"));
    }

    @Test
    void blockPurgeDrainsScanTasksAndReportsTheCount() {
        only("block");
        // The first tick only announces the chosen block by its shown name.
        Matcher initiated = Pattern.compile("GLOBAL PURGE INITIATED: (.+)").matcher(game.say("tick"));
        assertTrue(initiated.find());
        String id = idOf(initiated.group(1));
        // Counted before draining starts, to compare with the purged total.
        int before = game.count(id);
        assertTrue(before > 0);

        // The second tick starts draining the scan, with a red bar while it lasts.
        String drained = game.say("tick");
        assertEquals(BossEvent.BossBarColor.RED, game.player.bossEvents.iterator().next().getColor());
        assertTrue(drained.contains("[Boss bar] Purging Targets..."));
        // At most 50 further ticks until the completion message.
        for (int tick = 0; tick < 50 && !drained.contains("Area Purged"); tick++) drained = game.say("tick");
        // The reported total equals the count before, and none of that block remains.
        assertTrue(drained.contains("[Steve] Area Purged: " + before + "x " + initiated.group(1)), drained);
        assertEquals(0, game.count(id));
    }

    @Test
    void aQueuedPurgeWaitsInAuraModeWhileTheAuraTimerRuns() {
        only("block");
        // This leaves a purge queued but not yet drained.
        assertTrue(game.say("tick").contains("GLOBAL PURGE INITIATED"));
        // With aura active and its delay at 0, aura rounds advance over the next 5 ticks while the
        // queued purge waits.
        ConfigManager.INSTANCE.activeMode = "aura";
        ConfigManager.INSTANCE.aura.timerDelaySeconds = 0;
        int rounds = DecayMod.rounds;
        game.say("tick 5");
        assertTrue(DecayMod.rounds > rounds);
        // Empties the ids those aura events listed so they remove nothing once pulse runs again.
        DecayMod.auraBlacklist.clear();

        // Back in pulse mode the waiting purge drains.
        ConfigManager.INSTANCE.activeMode = "pulse";
        String drained = game.say("tick");
        assertTrue(drained.contains("[Boss bar] Purging Targets..."));
        for (int tick = 0; tick < 50 && !drained.contains("Area Purged"); tick++) drained = game.say("tick");
        assertTrue(drained.contains("Area Purged"));
    }

    @Test
    void entityPurgeRemovesEveryMatchNearTheTargets() {
        only("entity");
        // Keyed by the upper-case name the message prints, so the chosen type can be looked up
        // directly.
        Map<String, Integer> before = Map.of("COW", game.entities("minecraft:cow").size(), "ZOMBIE", game.entities("minecraft:zombie").size());
        Matcher purged = Pattern.compile("Entities Purged: (\\d+)x (.+)").matcher(game.say("tick"));
        assertTrue(purged.find());
        // The purged total equals every cow or zombie there was, and none of that type remains.
        assertEquals(before.get(purged.group(2)), Integer.parseInt(purged.group(1)));
        assertEquals(0, game.entities(idOf(purged.group(2))).size());
    }

    @Test
    void itemPurgeEmptiesEveryStackOfTheChosenItem() {
        only("item");
        fill(game.player);
        Matcher lost = Pattern.compile("- You lost: (\\d+)x (.+)").matcher(game.say("tick"));
        assertTrue(lost.find());
        // The two diamond stacks give 64 + 10 = 74; dirt is a single stack of 32.
        assertEquals(lost.group(2).equals("DIAMOND") ? 74 : 32, Integer.parseInt(lost.group(1)), lost.group());
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = game.player.getInventory().getItem(slot);
            assertFalse(!stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(idOf(lost.group(2))));
        }
        // The blacklisted totem is never taken.
        assertEquals(1, game.player.getInventory().getItem(7).getCount());
    }

    @Test
    void targetsFollowSinglePlayerDimensionAndCapAndTheOverloadWarningShowsOnce() {
        only("item");
        ConfigManager.INSTANCE.usePseudoRandom = false;
        ServerPlayer alex = new ServerPlayer(game.overworld, "Alex");
        // A player in the_nether, a second dimension.
        ServerPlayer nether = new ServerPlayer(new Level(Identifier.parse("the_nether")), "Nether");
        game.join(alex);
        game.join(nether);
        List<ServerPlayer> all = game.server.getPlayerList().getPlayers();

        ConfigManager.INSTANCE.targetSinglePlayer = true;
        // With a single target exactly one player loses items.
        assertEquals(1, losers(all).size());

        ConfigManager.INSTANCE.targetSinglePlayer = false;
        Set<String> sameDimension = losers(all);
        // Without inter-dimension targeting only one dimension is hit: Nether alone, or Steve and
        // Alex together.
        Set<String> expected = sameDimension.contains("Nether") ? Set.of("Nether") : Set.of("Steve", "Alex");
        assertEquals(expected, sameDimension);

        ConfigManager.INSTANCE.globalInterDimension = true;
        // Across dimensions, with the anchors capped at 2 of the 3 players.
        ConfigManager.INSTANCE.maxAnchorPlayers = 2;
        assertEquals(2, losers(all).size());

        // A radius of 512 brings the warning: three lines, as three players are online, on the
        // first event and none on the next.
        ConfigManager.INSTANCE.pulse.scanRadiusBlocks = 512;
        all.forEach(PulseTest::fill);
        String first = game.say("tick");
        assertEquals(3, first.lines().filter(line -> line.contains("OVERLOAD WARNING")).count(), first);
        all.forEach(PulseTest::fill);
        assertFalse(game.say("tick").contains("OVERLOAD WARNING"));
        // Takes Alex and Nether off the shared player list so later tests see only Steve.
        all.removeAll(Arrays.asList(alex, nether));
        alex.discard();
    }

    /** The names of the players who lost items in one event. */
    static Set<String> losers(List<ServerPlayer> players) {
        // Every player is refilled first, so the losses seen come from this event alone.
        players.forEach(PulseTest::fill);
        // A loss line reads "[Name] - You lost: ...", so the name lies between the first character
        // and the ']'.
        return game.say("tick").lines().filter(line -> line.contains("] - You lost: "))
                .map(line -> line.substring(1, line.indexOf(']'))).collect(Collectors.toCollection(HashSet::new));
    }
}
