// Stand-in for Minecraft's BlockState.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/**
 * Keeps only its block and an air flag, with none of the block properties a Minecraft block state
 * carries.
 */
public class BlockState {
    private final Block block;
    private final boolean air;

    public BlockState(Block block, boolean air) {
        this.block = block;
        this.air = air;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return air;
    }
}
