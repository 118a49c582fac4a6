// Stand-in for Minecraft's LevelChunkSection: 16 x 16 x 16 block states.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(Blocks.AIR.defaultBlockState());
    private int nonAirCount;

    public boolean hasOnlyAir() {
        return nonAirCount == 0;
    }

    public PalettedContainer<BlockState> getStates() {
        return states;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(y << 8 | z << 4 | x);
    }

    /**
     * Minecraft returns the previous state here; this stub returns nothing.
     */
    public void setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = states.getAndSet(y << 8 | z << 4 | x, state);
        nonAirCount += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
    }
}
