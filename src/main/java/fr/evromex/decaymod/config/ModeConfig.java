/*
 * Holds the tunable settings for one decay mode as public mutable fields with defaults;
 * DecayConfig keeps one instance per mode and changes only its scan radius.
 */
package fr.evromex.decaymod.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ModeConfig {

    public int timerDelaySeconds = 60;
    public int scanRadiusBlocks = 32;

    public boolean deleteInventoryItems = true;
    public boolean deleteBlocks = true;
    public boolean deleteEntities = true;
    public int maxBlocksPerTick = 5000;

    /**
     * The defaults weight blocks at 0.85, items at 0.10 and entities at 0.05, which together make
     * 1.0.
     */
    public double blockTargetProbability = 0.85;
    public double itemTargetProbability = 0.10;
    public double entityTargetProbability = 0.05;

    /**
     * Growable copies of Arrays.asList, so /neondecay blacklist can add to them.
     */
    public List<String> blockBlacklist = new ArrayList<>(Arrays.asList(
            "minecraft:bedrock",
            "minecraft:end_portal",
            "minecraft:end_portal_frame",
            "minecraft:command_block",
            "minecraft:barrier"
    ));
    /**
     * Entries use the same namespaced 'namespace:path' id form as the block list, and this list is
     * likewise a growable ArrayList.
     */
    public List<String> entityBlacklist = new ArrayList<>(Arrays.asList(
            "minecraft:ender_dragon",
            "minecraft:wither",
            "minecraft:end_crystal"
    ));
    public List<String> itemBlacklist = new ArrayList<>(Arrays.asList(
            "minecraft:totem_of_undying"
    ));
}
