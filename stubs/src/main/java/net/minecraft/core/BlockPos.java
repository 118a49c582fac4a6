// Stand-in for Minecraft's BlockPos: only the members this mod calls.
package net.minecraft.core;

import java.util.Iterator;

public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public double distSqr(BlockPos other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Every position of the box, both corners included, x first, then z, then y. */
    public static Iterable<BlockPos> betweenClosed(BlockPos min, BlockPos max) {
        // Minecraft accepts corners in either order and reuses one mutable position; this stub
        // needs min ≤ max and yields fresh positions.
        long width = max.x - min.x + 1, depth = max.z - min.z + 1, size = width * depth * (max.y - min.y + 1);
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return index < size;
            }

            @Override
            public BlockPos next() {
                long i = index++;
                return new BlockPos(min.x + (int) (i % width), min.y + (int) (i / (width * depth)), min.z + (int) (i / width % depth));
            }
        };
    }
}
