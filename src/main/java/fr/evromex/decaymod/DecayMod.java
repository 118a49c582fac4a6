/*
 * Runs a timed decay game on the server: it loads settings, registers an operator-only command
 * tree, and hooks one handler to the end of every server tick. Each tick advances a shared timer
 * unless the game is paused or a pulse-mode purge queue is still draining. When the timer fills,
 * triggerGlobalDecayEvent either adds a random registry id to the aura blacklist (aura mode) or
 * picks target players and one block, entity or item type to remove around them (pulse mode).
 * Pulse block purges become BlockScanTask entries in a FIFO queue that the tick handler drains
 * under a per-tick cap, while aura mode removes blacklisted blocks, items and entities near every
 * player on every tick. All state is static and shared by the command handlers, the tick handler
 * and the helpers: the timer, the counters, the queue, the recent-category memory, the
 * last-deleted ids and one boss bar. The handler sends a count to clients only when that count or
 * the mode changes.
 */
package fr.evromex.decaymod;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import fr.evromex.decaymod.config.ConfigManager;
import fr.evromex.decaymod.config.ModeConfig;
import fr.evromex.decaymod.network.SyncCountPayload;
import fr.evromex.decaymod.network.WebConfigServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for the mod; all work is set up in onInitialize and driven by the registered
 * callbacks, which share the static fields below.
 */
public class DecayMod implements ModInitializer {
    public static final String MOD_ID = "decay-mod";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Ticks counted since the last decay event. It is reset to 0 when an event fires, and it holds
     * its value while paused or purging, so the timer resumes where it stopped.
     */
    private static int tickCounter = 0;
    /**
     * Running total of removed blocks, entities and item counts from pulse events; the tick
     * handler sends it to clients while in pulse mode.
     */
    public static int totalDeletedCount = 0;
    /**
     * Starts at -1, which differs from the 0 that both synced counters start at, so the first tick
     * always sends a packet.
     */
    private static int lastSyncedCount = -1;
    private static boolean lastSyncedAura;
    /**
     * Set once the overload warning has been broadcast; nothing in this class resets it, so the
     * warning appears at most once while the class is loaded.
     */
    private static boolean hasShownOverloadWarning = false;

    /**
     * Entity type id of the most recent pulse entity purge; with usePseudoRandom on,
     * getValidEntities leaves this type out of the next round.
     */
    private static String lastDeletedEntity = "";
    /**
     * Item id of the most recent item purge, used by getValidItemSlots in the same way as
     * lastDeletedEntity.
     */
    private static String lastDeletedItem = "";

    /**
     * A single boss bar shared by all players. The tick handler sets its colour, name, progress
     * and visibility every tick and adds or removes every online player.
     */
    private static final ServerBossEvent decayBossBar = new ServerBossEvent(
            UUID.randomUUID(),
            Component.literal("Time Until Decay"),
            BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarOverlay.PROGRESS
    );

    /**
     * One pending block purge around one player. The iterator walks every position of a box and is
     * consumed a little on each tick, so a single task can span many ticks. blocksDeleted is kept
     * for the summary message sent when the iterator runs out.
     */
    private static class BlockScanTask {
        Level level;
        Iterator<BlockPos> iterator;
        String targetBlockId;
        ServerPlayer targetPlayer;
        int blocksDeleted = 0;

        BlockScanTask(Level level, Iterator<BlockPos> iterator, String targetBlockId, ServerPlayer player) {
            this.level = level;
            this.iterator = iterator;
            this.targetBlockId = targetBlockId;
            this.targetPlayer = player;
        }
    }
    /**
     * Only the head task is worked on; the tick handler moves to the next task only after the
     * head's iterator is exhausted, so tasks run one after another in the order they were queued.
     */
    private static final Queue<BlockScanTask> scannerQueue = new LinkedList<>();
    /**
     * Block categories of the last block purges, oldest first, kept at no more than MEMORY_SIZE
     * entries by findRandomValidBlock.
     */
    private static final LinkedList<String> recentCategories = new LinkedList<>();
    private static final int MEMORY_SIZE = 10;

    /**
     * Number of aura events that got past the weight check and chose an id; sent to clients while
     * in aura mode.
     */
    public static int rounds = 0;
    /**
     * Ids that aura mode removes on every tick. Block, item and entity type ids share this one
     * set, and the tick pass checks each kind against it.
     */
    public static final Set<String> auraBlacklist = new HashSet<>();

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Neon Decay Mod backend...");

        // Loaded first because the command handlers and the tick handler read
        // ConfigManager.INSTANCE.
        ConfigManager.loadConfig();

        // Ties the web config server's lifetime to the game server: it is started as the server
        // starts and stopped as it stops.
        ServerLifecycleEvents.SERVER_STARTING.register(WebConfigServer::start);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> WebConfigServer.stop());

        // The sync payload type has to be registered for clientbound play before the tick handler
        // passes it to ServerPlayNetworking.send.
        PayloadTypeRegistry.clientboundPlay().register(SyncCountPayload.TYPE, SyncCountPayload.CODEC);

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Allowed when the source has no player (console or command blocks) or when the player
            // is an operator.
            dispatcher.register(Commands.literal("neondecay")
                    .requires(source -> source.getPlayer() == null || source.getServer().getPlayerList().isOp(source.getPlayer().nameAndId()))
                    .then(Commands.literal("start").executes(context -> {
                        // Only the flag changes; tickCounter is left alone, so a start after a
                        // pause continues the countdown instead of restarting it.
                        ConfigManager.INSTANCE.isPaused = false;
                        ConfigManager.saveConfig();

                        context.getSource().sendSuccess(() -> Component.literal("Neon Decay: STARTED!").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), true);
                        return 1;
                    }))
                    .then(Commands.literal("pause").executes(context -> {
                        ConfigManager.INSTANCE.isPaused = true;
                        ConfigManager.saveConfig();

                        context.getSource().sendSuccess(() -> Component.literal("Neon Decay: PAUSED.").withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
                        return 1;
                    }))
                    .then(Commands.literal("help").executes(context -> {
                        CommandSourceStack source = context.getSource();
                        source.sendSuccess(() -> Component.literal("=== Neon Decay Help ===").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),false);
                        source.sendSuccess(() -> Component.literal("/neondecay start : Starts the decay timer").withStyle(ChatFormatting.YELLOW),false);
                        source.sendSuccess(() -> Component.literal("/neondecay pause : Pauses the decay timer").withStyle(ChatFormatting.YELLOW),false);
                        source.sendSuccess(() -> Component.literal("/neondecay blacklist : Adds the held item/block to the active mode blacklist").withStyle(ChatFormatting.YELLOW),false);
                        source.sendSuccess(() -> Component.literal("/neondecay autoconfig : Generates optimal config profiles based on hardware & player count").withStyle(ChatFormatting.YELLOW),false);
                        return 1;
                    }))
                    .then(Commands.literal("blacklist").executes(context -> {
                        CommandSourceStack source = context.getSource();
                        ServerPlayer player = source.getPlayer();

                        // Sources without a player, such as the console, have no main hand to
                        // read.
                        if (player == null) {
                            source.sendFailure(Component.literal("Only players can use this command!"));
                            return 0;
                        }

                        ItemStack handItem = player.getMainHandItem();
                        if (handItem.isEmpty()) {
                            source.sendFailure(Component.literal("You must hold an item or block in your main hand!"));
                            return 0;
                        }

                        // Entries go into the lists of whichever mode is active at the moment, so
                        // the other mode's blacklist is left unchanged.
                        boolean isAura = ConfigManager.INSTANCE.activeMode.equalsIgnoreCase("aura");
                        ModeConfig activeConfig = isAura ? ConfigManager.INSTANCE.aura : ConfigManager.INSTANCE.pulse;

                        // Registry id of the held item, for example "minecraft:oak_log" for an oak
                        // log.
                        String itemId = BuiltInRegistries.ITEM.getKey(handItem.getItem()).toString();
                        boolean added = false;

                        // Blocks are blacklisted both as block and as item
                        if (handItem.getItem() instanceof BlockItem blockItem) {
                            String blockId = BuiltInRegistries.BLOCK.getKey(blockItem.getBlock()).toString();
                            if (!activeConfig.blockBlacklist.contains(blockId)) {
                                activeConfig.blockBlacklist.add(blockId);
                                added = true;
                            }
                        }

                        // The contains checks keep each list free of duplicates; added becomes
                        // true if either list gained an entry.
                        if (!activeConfig.itemBlacklist.contains(itemId)) {
                            activeConfig.itemBlacklist.add(itemId);
                            added = true;
                        }

                        // The config is saved only when something changed. The command returns 1
                        // even when the id was already listed; only the message differs.
                        if (added) {
                            ConfigManager.saveConfig();
                            source.sendSuccess(() -> Component.literal("Blacklisted: " + itemId).withStyle(ChatFormatting.GREEN), true);
                        } else {
                            source.sendFailure(Component.literal(itemId + " is already blacklisted in active mode."));
                        }
                        return 1;
                    }))
                    .then(Commands.literal("applyconfig")
                            .then(Commands.argument("mode", IntegerArgumentType.integer(1, 3))
                                    .executes(context -> {
                                        // IntegerArgumentType.integer(1, 3) rejects anything
                                        // outside 1 to 3 before this runs, so one of the three
                                        // branches below always applies.
                                        int mode = IntegerArgumentType.getInteger(context, "mode");

                                        Runtime runtime = Runtime.getRuntime();
                                        // The player count is held at 1 or more so the square and
                                        // cube roots below never divide by zero on an empty
                                        // server.
                                        int playerCount = Math.max(1, context.getSource().getServer().getPlayerCount());
                                        int cores = runtime.availableProcessors();
                                        // Maximum heap in whole gigabytes, rounded down and held
                                        // at 1 or more. For example, 8 cores and a 4 GB heap give
                                        // baseSpeed 4*1500 + 8*500 = 10000 and baseRadius 32 + 4*8
                                        // + 8*2 = 80.
                                        long maxRamGB = Math.max(1, runtime.maxMemory() / (1024 * 1024 * 1024));

                                        double baseSpeed = (maxRamGB * 1500L) + (cores * 500);
                                        double baseRadius = 32L + (maxRamGB * 8L) + (cores * 2);

                                        // These values stay in use only when no branch matches,
                                        // which the argument range rules out.
                                        int speed = 5000; // Default
                                        int radius = 32;  // Default

                                        // FULL profile: the load is players * 1.3. With 10 players
                                        // the load is 13; 10000 / sqrt(13) ≈ 2773 blocks per tick
                                        // and 80 / cbrt(13) ≈ 34 radius. Speed is clamped to
                                        // 500..25000 and radius to 16..128.
                                        if (mode == 1) {
                                            double load = playerCount * 1.3;
                                            speed = Math.max(500, Math.min((int)(baseSpeed / Math.sqrt(load)), 25000));
                                            radius = Math.max(16, Math.min((int)(baseRadius / Math.cbrt(load)), 128));
                                            ConfigManager.INSTANCE.globalInterDimension = true;
                                            ConfigManager.INSTANCE.targetSinglePlayer = false;
                                            ConfigManager.INSTANCE.maxAnchorPlayers = 0;
                                        } else if (mode == 2) {
                                            int optPlayers = Math.max(1, playerCount / 2);
                                            speed = Math.max(500, Math.min((int)(baseSpeed / Math.sqrt(optPlayers)), 25000));
                                            radius = Math.max(16, Math.min((int)(baseRadius / Math.cbrt(optPlayers)), 128));
                                            ConfigManager.INSTANCE.globalInterDimension = false;
                                            ConfigManager.INSTANCE.targetSinglePlayer = false;
                                            ConfigManager.INSTANCE.maxAnchorPlayers = optPlayers;
                                        } else if (mode == 3) {
                                            speed = Math.max(500, Math.min((int)baseSpeed, 25000));
                                            radius = Math.max(16, Math.min((int)baseRadius, 128));
                                            ConfigManager.INSTANCE.globalInterDimension = false;
                                            ConfigManager.INSTANCE.targetSinglePlayer = true;
                                            ConfigManager.INSTANCE.maxAnchorPlayers = 1;
                                        }

                                        // Both modes get the same deletion speed. The aura radius
                                        // is a quarter of the pulse radius with a minimum of 16,
                                        // for example 80 / 4 = 20, because the aura pass runs on
                                        // every tick.
                                        ConfigManager.INSTANCE.pulse.maxBlocksPerTick = speed;
                                        ConfigManager.INSTANCE.pulse.scanRadiusBlocks = radius;
                                        ConfigManager.INSTANCE.aura.maxBlocksPerTick = speed;
                                        ConfigManager.INSTANCE.aura.scanRadiusBlocks = Math.max(16, radius / 4);

                                        ConfigManager.saveConfig();
                                        context.getSource().sendSuccess(() -> Component.literal("Neon Decay: Config Profile " + mode + " Applied!").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), true);
                                        return 1;
                                    })
                            )
                    )
                    .then(Commands.literal("autoconfig").executes(context -> {
                        // Computes the same three profiles as applyconfig without changing any
                        // setting, and offers clickable lines that run applyconfig. Because the
                        // formulas are duplicated, both places must change together to keep the
                        // preview matching what is applied.
                        CommandSourceStack source = context.getSource();
                        Runtime runtime = Runtime.getRuntime();

                        int playerCount = Math.max(1, source.getServer().getPlayerCount());
                        int optPlayers = Math.max(1, playerCount / 2);
                        int cores = runtime.availableProcessors();
                        long maxRamGB = Math.max(1, runtime.maxMemory() / (1024 * 1024 * 1024));

                        double baseSpeed = (maxRamGB * 1500L) + (cores * 500);
                        double baseRadius = 32L + (maxRamGB * 8L) + (cores * 2);

                        double load1 = playerCount * 1.3;
                        int s1 = Math.max(500, Math.min((int)(baseSpeed / Math.sqrt(load1)), 25000));
                        int r1 = Math.max(16, Math.min((int)(baseRadius / Math.cbrt(load1)), 128));

                        int s2 = Math.max(500, Math.min((int)(baseSpeed / Math.sqrt(optPlayers)), 25000));
                        int r2 = Math.max(16, Math.min((int)(baseRadius / Math.cbrt(optPlayers)), 128));

                        int s3 = Math.max(500, Math.min((int)baseSpeed, 25000));
                        int r3 = Math.max(16, Math.min((int)baseRadius, 128));

                        source.sendSuccess(() -> Component.literal("=== Neon Auto-Config ===").withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD), false);
                        source.sendSuccess(() -> Component.literal(String.format("Hardware: %d Cores | %dGB RAM | %d Online", cores, maxRamGB, playerCount)).withStyle(ChatFormatting.GRAY), false);
                        source.sendSuccess(() -> Component.literal("Select a profile to apply:").withStyle(ChatFormatting.WHITE), false);

                        source.sendSuccess(() -> Component.literal("1. [FULL] ").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                                .append(Component.literal(String.format("All Players, Inter-Dim (%d blk/t, r=%d)", s1, r1)).withStyle(ChatFormatting.GRAY))
                                .append(Component.literal(" [APPLY]").withStyle(style -> style.withColor(ChatFormatting.AQUA).withBold(true)
                                        .withClickEvent(new ClickEvent.RunCommand("/neondecay applyconfig 1"))
                                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to apply FULL load"))))), false);

                        source.sendSuccess(() -> Component.literal("2. [OPTIMIZED] ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                                .append(Component.literal(String.format("%d Players, Single-Dim (%d blk/t, r=%d)", optPlayers, s2, r2)).withStyle(ChatFormatting.GRAY))
                                .append(Component.literal(" [APPLY]").withStyle(style -> style.withColor(ChatFormatting.AQUA).withBold(true)
                                        .withClickEvent(new ClickEvent.RunCommand("/neondecay applyconfig 2"))
                                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to apply OPTIMIZED load"))))), false);

                        source.sendSuccess(() -> Component.literal("3. [SINGLE] ").withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD)
                                .append(Component.literal(String.format("1 Player, Single-Dim (%d blk/t, r=%d)", s3, r3)).withStyle(ChatFormatting.GRAY))
                                .append(Component.literal(" [APPLY]").withStyle(style -> style.withColor(ChatFormatting.AQUA).withBold(true)
                                        .withClickEvent(new ClickEvent.RunCommand("/neondecay applyconfig 3"))
                                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Click to apply SINGLE load"))))), false);

                        // The recommended button runs profile 2, the same command as the OPTIMIZED
                        // line.
                        source.sendSuccess(() -> Component.literal("\n► [APPLY BEST] ◄")
                                .withStyle(style -> style.withColor(ChatFormatting.GREEN).withBold(true)
                                        .withClickEvent(new ClickEvent.RunCommand("/neondecay applyconfig 2"))
                                        .withHoverEvent(new HoverEvent.ShowText(Component.literal("Applies the Optimized configuration")))), false);

                        return 1;
                    }))
            );
        });

        // Runs after every server tick and handles, in order: the timer, the aura pass, queue
        // draining or boss bar colours, boss bar membership, and client sync.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            boolean isAura = ConfigManager.INSTANCE.activeMode.equalsIgnoreCase("aura");
            // Mode and config are read again on each tick, so a mode switch takes effect on the
            // next tick.
            ModeConfig activeConfig = isAura ? ConfigManager.INSTANCE.aura : ConfigManager.INSTANCE.pulse;
            // This is read once at the start of the tick. While any scan task is queued in pulse
            // mode the decay timer stays frozen, so a new event cannot start until the queue drains.
            boolean isPurging = !isAura && !scannerQueue.isEmpty();

            if (!ConfigManager.INSTANCE.isPaused && !isPurging) {
                // The counter is increased before the comparison, so with maxTicks 1200 the event
                // fires on the 1200th counted tick.
                tickCounter++;
                // Seconds are converted at 20 ticks per second; a 60 second delay gives 1200
                // ticks.
                int maxTicks = activeConfig.timerDelaySeconds * 20;

                // Update the BossBar progress if visible
                if (ConfigManager.INSTANCE.showTimerBossBar) {
                    // Progress falls from 1 toward 0; at 600 of 1200 ticks it is 1 - 0.5 = 0.5. It
                    // is not updated while paused or purging, so the bar holds its last value.
                    decayBossBar.setProgress(1.0f - ((float) tickCounter / maxTicks));
                }

                // Using >= instead of == means that if the delay is lowered below the current
                // count, the event fires on the next counted tick.
                if (tickCounter >= maxTicks) {
                    tickCounter = 0;
                    triggerGlobalDecayEvent(server, isAura, activeConfig);
                }
            }

            // Unlike pulse events, this removal runs on every tick for every player as long as
            // aura mode is active, not paused, and at least one id is blacklisted.
            if (isAura && !ConfigManager.INSTANCE.isPaused && !auraBlacklist.isEmpty()) {
                int radius = activeConfig.scanRadiusBlocks;
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {

                    if (activeConfig.deleteBlocks) {
                        Level level = player.level();
                        BlockPos center = player.blockPosition();
                        // The radius is converted to a chunk radius, rounding up; radius 20 gives
                        // 2, so a 5 by 5 square of chunks is checked around the player's chunk.
                        int chunkRadius = (int) Math.ceil(radius / 16.0);
                        // An arithmetic shift by 4 gives the chunk coordinate, rounding toward
                        // negative infinity, so -1 maps to chunk -1 and not 0.
                        int centerChunkX = center.getX() >> 4;
                        int centerChunkZ = center.getZ() >> 4;

                        for (int cx = centerChunkX - chunkRadius; cx <= centerChunkX + chunkRadius; cx++) {
                            for (int cz = centerChunkZ - chunkRadius; cz <= centerChunkZ + chunkRadius; cz++) {
                                // hasChunk keeps the scan to chunks already loaded, so it does not
                                // trigger loading or generation.
                                if (level.hasChunk(cx, cz)) {
                                    LevelChunk chunk = level.getChunk(cx, cz);
                                    LevelChunkSection[] sections = chunk.getSections();

                                    for (int i = 0; i < sections.length; i++) {
                                        LevelChunkSection section = sections[i];
                                        if (section.hasOnlyAir()) continue;

                                        // Skip sections whose palette cannot hold any blacklisted block
                                        boolean sectionContainsBlacklistedBlock = section.getStates().maybeHas(state -> {
                                            if (state.isAir()) return false;
                                            String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
                                            return auraBlacklist.contains(id);
                                        });

                                        if (!sectionContainsBlacklistedBlock) continue;

                                        // Turns the section index into the section's Y coordinate
                                        // and then multiplies by 16 to get the world Y of its
                                        // lowest layer.
                                        int sectionYBase = chunk.getSectionYFromSectionIndex(i) << 4;
                                        for (int x = 0; x < 16; x++) {
                                            for (int y = 0; y < 16; y++) {
                                                for (int z = 0; z < 16; z++) {
                                                    BlockState localState = section.getBlockState(x, y, z);
                                                    if (localState.isAir()) continue;
                                                    String id = BuiltInRegistries.BLOCK.getKey(localState.getBlock()).toString();
                                                    if (auraBlacklist.contains(id)) {
                                                        int worldX = (cx << 4) + x;
                                                        int worldY = sectionYBase + y;
                                                        int worldZ = (cz << 4) + z;
                                                        double distSq = center.distSqr(new BlockPos(worldX, worldY, worldZ));
                                                        // The chunk loop covers a square, and this trims it
                                                        // to a sphere around the player's block; with radius
                                                        // 20 a block is removed only if its squared distance
                                                        // is 400 or less.
                                                        if (distSq <= (radius * radius)) {
                                                            // Flag 3 combines 1 (notify neighbours) and 2 (send
                                                            // the change to clients), so neighbouring blocks
                                                            // react to the removal.
                                                            level.setBlock(new BlockPos(worldX, worldY, worldZ), Blocks.AIR.defaultBlockState(), 3);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (activeConfig.deleteInventoryItems) {
                        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                            ItemStack stack = player.getInventory().getItem(i);
                            if (stack.isEmpty()) continue;
                            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                            // Setting the count to 0 empties the stack in place without replacing
                            // the slot's object.
                            if (auraBlacklist.contains(id)) stack.setCount(0);
                        }
                    }

                    if (activeConfig.deleteEntities) {
                        // The entity area is a cube around the player's bounding box, not the
                        // sphere used for blocks. getEntities excludes the player passed as its
                        // first argument.
                        AABB box = player.getBoundingBox().inflate(radius);
                        player.level().getEntities(player, box, e ->
                                auraBlacklist.contains(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString())
                        ).forEach(Entity::discard);
                    }
                }
            }

            // The queue drains only in pulse mode. If the mode is switched to aura with tasks
            // still queued, they stay queued until pulse mode returns, and the aura timer runs.
            if (isPurging) {
                // Turn the BossBar Red and lock it to 100% while purging
                decayBossBar.setColor(BossEvent.BossBarColor.RED);
                decayBossBar.setName(Component.literal("Purging Targets..."));
                decayBossBar.setProgress(1.0f);

                // Work cap for one tick: visiting a position costs 1 and each deletion costs 30
                // more. The loop also stops after maxBlocksPerTick deletions or when the queue
                // empties, whichever comes first.
                int budget = 5_000_000;
                int maxDeletionsPerTick = activeConfig.maxBlocksPerTick;
                int deletedThisTick = 0;
                // Only the head is processed; when its iterator runs out, the loop moves on to the
                // next task within the same tick while budget remains.
                BlockScanTask currentTask = scannerQueue.peek();

                while (budget > 0 && currentTask != null && deletedThisTick < maxDeletionsPerTick) {
                    if (currentTask.iterator.hasNext()) {
                        BlockPos pos = currentTask.iterator.next();
                        budget--;

                        // Positions in unloaded chunks are skipped and never revisited, because
                        // the iterator has already moved past them.
                        if (currentTask.level.isLoaded(pos)) {
                            BlockState state = currentTask.level.getBlockState(pos);
                            String blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
                            if (blockId.equals(currentTask.targetBlockId)) {
                                // Flags 2 | 16 send the change to clients but leave out flag 1, so
                                // neighbours are not notified, and 16 also skips neighbour shape
                                // updates; this differs from flag 3 in the aura pass.
                                currentTask.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2 | 16);
                                totalDeletedCount++;
                                currentTask.blocksDeleted++;
                                deletedThisTick++;
                                budget -= 30;
                            }
                        }
                    } else {
                        // Builds a display name by removing the "minecraft:" prefix, turning
                        // underscores into spaces and upper-casing; "minecraft:oak_log" becomes
                        // "OAK LOG". Ids from other namespaces keep their prefix.
                        String cleanName = currentTask.targetBlockId.replace("minecraft:", "").replace("_", " ").toUpperCase();
                        currentTask.targetPlayer.sendSystemMessage(
                                Component.literal("Area Purged: ").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                                        .append(Component.literal(currentTask.blocksDeleted + "x " + cleanName).withStyle(ChatFormatting.GOLD))
                        );
                        LOGGER.info("Decay Event: Finished purging {}x '{}' near Player '{}'", currentTask.blocksDeleted, currentTask.targetBlockId, currentTask.targetPlayer.getName().getString());
                        // The finished task is removed only here, after its summary is sent and
                        // logged.
                        scannerQueue.poll();
                        currentTask = scannerQueue.peek();
                    }
                }
            } else {
                // When not purging, revert to neutral colors
                if (ConfigManager.INSTANCE.isPaused) {
                    // White and grey mark a paused timer; green is the normal countdown look.
                    decayBossBar.setColor(BossEvent.BossBarColor.WHITE);
                    decayBossBar.setName(Component.literal("Decay Paused").withStyle(ChatFormatting.GRAY, ChatFormatting.BOLD));
                } else {
                    decayBossBar.setColor(BossEvent.BossBarColor.GREEN);
                    decayBossBar.setName(Component.literal("Time Until Decay"));
                }
            }

            // Handle BossBar Visibility & Player Assignment
            if (ConfigManager.INSTANCE.showTimerBossBar) {
                // Every online player is added again on each tick, so players who joined since the
                // last tick also see the bar.
                decayBossBar.setVisible(true);
                server.getPlayerList().getPlayers().forEach(decayBossBar::addPlayer);
            } else {
                decayBossBar.setVisible(false);
                server.getPlayerList().getPlayers().forEach(decayBossBar::removePlayer);
            }

            // Aura mode syncs rounds and pulse mode syncs totalDeletedCount. A packet is sent only
            // when the value or the mode changes.
            int currentValue = isAura ? rounds : totalDeletedCount;
            if (currentValue != lastSyncedCount || isAura != lastSyncedAura) {
                SyncCountPayload payload = new SyncCountPayload(isAura, currentValue);
                // The same payload object is sent to every online player.
                server.getPlayerList().getPlayers().forEach(p -> ServerPlayNetworking.send(p, payload));
                lastSyncedCount = currentValue;
                lastSyncedAura = isAura;
            }
        });
    }

    /**
     * Picks a target category by weighted roll. A category that is switched off gets weight 0 and
     * cannot be chosen. For example, weights of 0.5, 0.3 and 0.2 pick blocks for rolls below 0.5,
     * entities below 0.8 and items otherwise. If every weight is 0 the event does nothing,
     * although tickCounter has already been reset.
     */
    private static void triggerGlobalDecayEvent(MinecraftServer server, boolean isAura, ModeConfig config) {
        if (isAura) {
            double blockW = config.deleteBlocks ? config.blockTargetProbability : 0;
            double entityW = config.deleteEntities ? config.entityTargetProbability : 0;
            double itemW = config.deleteInventoryItems ? config.itemTargetProbability : 0;

            double totalWeight = blockW + entityW + itemW;
            if (totalWeight <= 0) return;
            // Incremented only after the weight check, so an event with no enabled category is not
            // counted as a round.
            rounds ++;

            double roll = Math.random() * totalWeight;
            String chosenId = "";

            // Candidates are every registered block except blacklisted ones and the three air
            // variants, chosen uniformly by registry key and not by what is nearby.
            if (roll < blockW) {
                List<Identifier> keys = BuiltInRegistries.BLOCK.keySet().stream()
                        .filter(k -> {
                            String id = k.toString();
                            return !config.blockBlacklist.contains(id) && !id.equals("minecraft:air") && !id.equals("minecraft:cave_air") && !id.equals("minecraft:void_air");
                        }).toList();
                chosenId = keys.get(new Random().nextInt(keys.size())).toString();
            } else if (roll < blockW + entityW) {
                // Player entities are always left out, so aura mode does not add the player type
                // to its removal set.
                List<Identifier> keys = BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                        .filter(k -> !k.toString().equals("minecraft:player"))
                        .filter(k -> !config.entityBlacklist.contains(k.toString())).toList();
                chosenId = keys.get(new Random().nextInt(keys.size())).toString();
            } else {
                List<Identifier> keys = BuiltInRegistries.ITEM.keySet().stream()
                        .filter(k -> !config.itemBlacklist.contains(k.toString())).toList();
                chosenId = keys.get(new Random().nextInt(keys.size())).toString();
            }

            // Adding an id that is already in the set leaves the set unchanged, but the round is
            // still counted and the announcement is still sent.
            auraBlacklist.add(chosenId);
            String cleanName = chosenId.replace("minecraft:", "").replace("_", " ").toUpperCase();
            String[] suffixes = {" is now decaying.", " has been claimed by the Void.", " is crumbling to dust.", " will be eradicated.", " can no longer exist.", " is fading from reality."};
            // Math.random() * 6 truncated gives an index from 0 to 5, one for each suffix.
            String randomSuffix = suffixes[(int) (Math.random() * suffixes.length)];
            Component message = Component.empty()
                    .append(Component.literal("AURA UPDATED: ").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                    .append(Component.literal(cleanName + randomSuffix).withStyle(ChatFormatting.WHITE));
            server.getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(message));

        } else {
            List<ServerPlayer> allPlayers = server.getPlayerList().getPlayers();
            // With nobody online the pulse event is skipped; the timer has already restarted.
            if (allPlayers.isEmpty()) return;

            List<ServerPlayer> targetPlayers = new ArrayList<>(allPlayers);
            // The anchor is chosen uniformly from all online players. Its level and position are
            // used for the dimension filter, the height estimate and block sampling.
            ServerPlayer anchorPlayer = allPlayers.get(new Random().nextInt(allPlayers.size()));

            // Single-player targeting takes precedence, and both the dimension filter and the cap
            // below are then ignored.
            if (ConfigManager.INSTANCE.targetSinglePlayer) {
                targetPlayers.clear();
                targetPlayers.add(anchorPlayer);
            } else {
                if (!ConfigManager.INSTANCE.globalInterDimension) {
                    targetPlayers = allPlayers.stream()
                            .filter(p -> p.level().dimension() == anchorPlayer.level().dimension())
                            .collect(Collectors.toList());
                }
                // A cap of 0 means no limit. Otherwise the list is shuffled and cut to the first N
                // players, so the anchor may fall outside the targets while still deciding which
                // block is sampled.
                if (ConfigManager.INSTANCE.maxAnchorPlayers > 0 && targetPlayers.size() > ConfigManager.INSTANCE.maxAnchorPlayers) {
                    Collections.shuffle(targetPlayers);
                    targetPlayers = targetPlayers.subList(0, ConfigManager.INSTANCE.maxAnchorPlayers);
                }
            }

            int radius = config.scanRadiusBlocks;
            // Estimate of the pulse scan load. With radius 32 and height 384, one player costs
            // 64*64*384 = 1,572,864 positions, so 100,000,000 allows 63 players. At 70 players the
            // suggested radius is sqrt(100000000 / (384*4*70)) ≈ 30.
            long height = anchorPlayer.level().getMaxY() - anchorPlayer.level().getMinY();
            long volumePerPlayer = (long) Math.pow(radius * 2, 2) * height;
            long totalVolume = volumePerPlayer * targetPlayers.size();
            long capacity = 100_000_000L;

            // The warning goes to every online player, not only the targets, and is shown once
            // because of hasShownOverloadWarning.
            if (totalVolume > capacity && !hasShownOverloadWarning) {
                int idealRadius = (int) Math.sqrt((double) capacity / (height * 4L * targetPlayers.size()));
                int maxPlayers = (int) (capacity / Math.max(1L, volumePerPlayer));
                Component warning = Component.literal(String.format("OVERLOAD WARNING - Ideal config: %d blocks. Max concurrent players: %d", idealRadius, Math.max(1, maxPlayers)))
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
                allPlayers.forEach(p -> p.sendSystemMessage(warning));
                hasShownOverloadWarning = true;
                LOGGER.warn("Overload predictive warning triggered!");
            }

            double blockW = config.deleteBlocks ? config.blockTargetProbability : 0;
            double entityW = config.deleteEntities ? config.entityTargetProbability : 0;
            double itemW = config.deleteInventoryItems ? config.itemTargetProbability : 0;

            double totalWeight = blockW + entityW + itemW;
            // Unlike the aura branch, nothing has been counted at this point, so returning here
            // leaves every counter unchanged.
            if (totalWeight <= 0) return;

            double roll = Math.random() * totalWeight;

            if (roll < blockW) {
                // The block type is sampled only around the anchor, and then that same id is
                // purged around every target player in each player's own level.
                String globalTargetBlock = findRandomValidBlock(anchorPlayer, anchorPlayer.level(), config);
                if (globalTargetBlock != null) {
                    String cleanName = globalTargetBlock.replace("minecraft:", "").replace("_", " ").toUpperCase();
                    Component message = Component.literal("GLOBAL PURGE INITIATED: ").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                            .append(Component.literal(cleanName).withStyle(ChatFormatting.GOLD));
                    targetPlayers.forEach(p -> p.sendSystemMessage(message));

                    for (ServerPlayer player : targetPlayers) {
                        // One task is queued per target. From the next tick the queue is not
                        // empty, so in pulse mode the timer stays frozen until all of these tasks
                        // finish.
                        queueBlockPurge(player.level(), player, globalTargetBlock, radius);
                    }
                } else {
                    targetPlayers.forEach(p -> p.sendSystemMessage(Component.literal("The Void spared your world... no valid blocks found.").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)));
                }

            } else if (roll < blockW + entityW) {
                // Candidates are pooled across all targets, so a type with more nearby entities is
                // more likely to be chosen; an entity near two targets appears in the pool twice.
                List<Entity> allValidEntities = new ArrayList<>();
                for (ServerPlayer player : targetPlayers) {
                    allValidEntities.addAll(getValidEntities(player, config));
                }

                if (!allValidEntities.isEmpty()) {
                    // The type comes from one randomly sampled entity, and then every valid entity
                    // of that type near each target is purged.
                    Entity sample = allValidEntities.get(new Random().nextInt(allValidEntities.size()));
                    String globalTargetEntity = BuiltInRegistries.ENTITY_TYPE.getKey(sample.getType()).toString();

                    int totalKilled = 0;
                    for (ServerPlayer player : targetPlayers) {
                        totalKilled += executeEntityPurge(player, globalTargetEntity, config);
                    }
                    // Recorded after purging so that, with usePseudoRandom, the next round
                    // excludes this type.
                    lastDeletedEntity = globalTargetEntity;

                    // totalKilled is added to the synced total only once, after all targets have
                    // been processed.
                    totalDeletedCount += totalKilled;
                    String cleanName = globalTargetEntity.replace("minecraft:", "").replace("_", " ").toUpperCase();
                    Component message = Component.literal("Entities Purged: ").withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
                            .append(Component.literal(totalKilled + "x " + cleanName).withStyle(ChatFormatting.GOLD));
                    targetPlayers.forEach(p -> p.sendSystemMessage(message));

                } else {
                    targetPlayers.forEach(p -> p.sendSystemMessage(Component.literal("The Void spared the living... no valid entities found.").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)));
                }

            } else {
                // The inventory purge runs if at least one target has a slot that is not excluded;
                // players without one are skipped inside executeIndividualItemPurge.
                boolean hasItems = false;
                for (ServerPlayer player : targetPlayers) {
                    if (!getValidItemSlots(player, config).isEmpty()) {
                        hasItems = true;
                    }
                }

                if (hasItems) {
                    Component alertMessage = Component.literal("INVENTORY PURGE INITIATED!").withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
                    targetPlayers.forEach(p -> p.sendSystemMessage(alertMessage));

                    for (ServerPlayer player : targetPlayers) {
                        // Each player loses an item type sampled from their own inventory, so
                        // different players may lose different items.
                        executeIndividualItemPurge(player, config);
                    }
                } else {
                    targetPlayers.forEach(p -> p.sendSystemMessage(Component.literal("The Void found nothing to steal in your pockets...").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)));
                }
            }
        }
    }

    /**
     * Only builds and queues the task; no blocks are read here. The box spans 2*radius+1 columns
     * in X and Z (65 by 65 for radius 32, both ends inclusive) and runs from getMinY to getMaxY()
     * - 1. The iterator is consumed later by the tick handler.
     */
    private static void queueBlockPurge(Level level, ServerPlayer player, String targetBlockId, int radius) {
        BlockPos center = player.blockPosition();
        BlockPos min = new BlockPos(center.getX() - radius, level.getMinY(), center.getZ() - radius);
        BlockPos max = new BlockPos(center.getX() + radius, level.getMaxY() - 1, center.getZ() + radius);

        LOGGER.info("Decay Event: Queueing mass purge of Block '{}' near Player '{}'", targetBlockId, player.getName().getString());
        scannerQueue.add(new BlockScanTask(level, BlockPos.betweenClosed(min, max).iterator(), targetBlockId, player));
    }

    /**
     * Re-collects the valid entities around this player, keeps those whose type id equals
     * targetEntityId, and returns how many were removed (0 if none matched).
     */
    private static int executeEntityPurge(ServerPlayer player, String targetEntityId, ModeConfig config) {
        List<Entity> validEntities = getValidEntities(player, config);
        int count = 0;

        List<Entity> targets = new ArrayList<>();
        for (Entity e : validEntities) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString().equals(targetEntityId)) {
                targets.add(e);
            }
        }
        if (targets.isEmpty()) return 0;

        // When the chosen type is the player type, only one random matching player is killed,
        // through kill and not discard. getEntities excludes the scanning player, so the victim is
        // always someone else.
        if (targetEntityId.equals("minecraft:player")) {
            Entity unluckyPlayer = targets.get(player.getRandom().nextInt(targets.size()));
            unluckyPlayer.kill(player.level());
            count = 1;
        } else {
            for (Entity e : targets) {
                // Every other type is removed outright with discard, and each removed entity is
                // counted.
                e.discard();
                count++;
            }
        }
        return count;
    }

    /**
     * Samples one valid slot, then empties every valid slot holding the same item id; count sums
     * the stack sizes, so stacks of 64 and 10 give 74.
     */
    private static void executeIndividualItemPurge(ServerPlayer player, ModeConfig config) {
        List<Integer> validSlots = getValidItemSlots(player, config);
        if (validSlots.isEmpty()) return;

        int sampleSlot = validSlots.get(player.getRandom().nextInt(validSlots.size()));
        ItemStack sampleStack = player.getInventory().getItem(sampleSlot);
        String targetItemId = BuiltInRegistries.ITEM.getKey(sampleStack.getItem()).toString();

        // Set before the loop and shared across players. With usePseudoRandom on, the next target
        // in the same event already has this id excluded when its own slots are gathered.
        lastDeletedItem = targetItemId;
        int count = 0;
        for (int slot : validSlots) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(targetItemId)) {
                count += stack.getCount();
                player.getInventory().setItem(slot, ItemStack.EMPTY);
            }
        }

        totalDeletedCount += count;
        String cleanName = targetItemId.replace("minecraft:", "").replace("_", " ").toUpperCase();

        player.sendSystemMessage(
                Component.literal("- You lost: ").withStyle(ChatFormatting.GRAY)
                        .append(Component.literal(count + "x " + cleanName).withStyle(ChatFormatting.RED))
        );
    }

    /**
     * Groups block ids by substring, and the first match wins, so order matters: "sandstone" and
     * "redstone_ore" both match "stone" before the sand or ore checks are reached. An id that
     * matches nothing is returned lower-cased as its own category.
     */
    private static String getBlockCategory(String blockId) {
        String id = blockId.toLowerCase();
        if (id.contains("stone") || id.contains("diorite") || id.contains("granite") || id.contains("andesite") || id.contains("deepslate") || id.contains("tuff")) return "STONE_FAMILY";
        if (id.contains("dirt") || id.contains("grass_block") || id.contains("podzol") || id.contains("mycelium") || id.contains("mud")) return "DIRT_FAMILY";
        if (id.contains("log") || id.contains("wood") || id.contains("planks")) return "WOOD_FAMILY";
        if (id.contains("leaves")) return "LEAVES_FAMILY";
        if (id.contains("sand") || id.contains("gravel")) return "GRAVITY_FAMILY";
        if (id.contains("ore")) return "ORE_FAMILY";
        return id;
    }

    /**
     * Takes 1000 random samples in a square of side 2*radius around the player over the full level
     * height, skipping unloaded positions, air and blacklisted ids. Each distinct id is kept once,
     * so a rare block is as likely to be chosen as a common one. The result is null if nothing
     * qualifies. scanRadiusBlocks must be positive, because nextInt needs a positive bound.
     */
    private static String findRandomValidBlock(ServerPlayer player, Level level, ModeConfig config) {
        List<String> foundUniqueBlocks = new ArrayList<>();
        int radius = config.scanRadiusBlocks;
        for (int i = 0; i < 1000; i++) {
            // nextInt(radius * 2) - radius gives offsets from -radius to radius - 1.
            int rx = player.blockPosition().getX() + level.getRandom().nextInt(radius * 2) - radius;
            int ry = level.getMinY() + level.getRandom().nextInt(level.getMaxY() - level.getMinY());
            int rz = player.blockPosition().getZ() + level.getRandom().nextInt(radius * 2) - radius;
            BlockPos pos = new BlockPos(rx, ry, rz);
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) {
                String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
                if (!config.blockBlacklist.contains(id)) {
                    String category = getBlockCategory(id);
                    // With usePseudoRandom on, blocks in recently purged categories are skipped.
                    // If every sample falls into such a category, the method returns null and
                    // targets see the "spared" message.
                    if (ConfigManager.INSTANCE.usePseudoRandom && recentCategories.contains(category)) continue;
                    if (!foundUniqueBlocks.contains(id)) foundUniqueBlocks.add(id);
                }
            }
        }
        if (foundUniqueBlocks.isEmpty()) return null;
        String chosenBlock = foundUniqueBlocks.get(level.getRandom().nextInt(foundUniqueBlocks.size()));
        String chosenCategory = getBlockCategory(chosenBlock);
        // The chosen category is recorded whether or not usePseudoRandom is on, and only if it is
        // new. After the 11th distinct entry, poll removes the oldest so the list holds ten.
        if (!recentCategories.contains(chosenCategory)) {
            recentCategories.add(chosenCategory);
            if (recentCategories.size() > MEMORY_SIZE) recentCategories.poll();
        }
        return chosenBlock;
    }

    /**
     * Returns the entities inside the player's box grown by scanRadiusBlocks on each axis,
     * excluding the player, blacklisted types and, with usePseudoRandom on, the last purged type.
     * Other players are included unless their type is blacklisted.
     */
    private static List<Entity> getValidEntities(ServerPlayer player, ModeConfig config) {
        Level level = player.level();
        int radius = config.scanRadiusBlocks;
        AABB scanBox = player.getBoundingBox().inflate(radius, radius, radius);
        return level.getEntities(player, scanBox, entity -> {
            String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString();
            if (config.entityBlacklist.contains(entityId)) return false;
            if (ConfigManager.INSTANCE.usePseudoRandom && entityId.equals(lastDeletedEntity)) return false;
            return true;
        });
    }

    /**
     * Returns indices of non-empty slots across the whole inventory container whose item is not
     * blacklisted and, with usePseudoRandom on, is not the last purged item.
     */
    private static List<Integer> getValidItemSlots(ServerPlayer player, ModeConfig config) {
        List<Integer> validSlots = new ArrayList<>();
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.isEmpty()) continue;
            String itemId = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            if (config.itemBlacklist.contains(itemId)) continue;
            if (ConfigManager.INSTANCE.usePseudoRandom && itemId.equals(lastDeletedItem)) continue;
            validSlots.add(i);
        }
        return validSlots;
    }

    /**
     * Builds an id in this mod's namespace; id("sync") gives "decay-mod:sync".
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
