// Stand-in for Minecraft's BuiltInRegistries: a small set of vanilla ids, enough for the stand-in
// world and this mod's default blacklists.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /**
     * Minecraft's block, item and entity type registries return a default value for an unknown id;
     * these give null.
     */
    public static final Registry<Block> BLOCK = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<EntityType> ENTITY_TYPE = new Registry<>();

    static {
        for (String id : List.of("air", "cave_air", "void_air")) BLOCK.register(id, new Block(true));
        for (String id : List.of("bedrock", "stone", "dirt", "grass_block", "iron_ore", "sand", "oak_log", "command_block", "barrier")) {
            ITEM.register(id, new BlockItem(BLOCK.register(id, new Block(false))));
        }
        for (String id : List.of("totem_of_undying", "diamond")) ITEM.register(id, new Item());
        for (String id : List.of("player", "cow", "zombie", "ender_dragon", "wither", "end_crystal")) ENTITY_TYPE.register(id, new EntityType());
    }
}
