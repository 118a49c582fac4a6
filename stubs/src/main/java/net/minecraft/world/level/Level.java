// Stand-in for Minecraft's Level: a dimension of loaded chunks from y -64 up to 320 (exclusive),
// its entities and a random source.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.AABB;

public class Level {
    private final Identifier dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Random random = new Random();

    public Level(Identifier dimension) {
        this.dimension = dimension;
    }

    public Identifier dimension() {
        return dimension;
    }

    public int getMinY() {
        return -64;
    }

    public int getMaxY() {
        return 320;
    }

    public Random getRandom() {
        return random;
    }

    public void loadChunk(int x, int z) {
        chunks.put(key(x, z), new LevelChunk(this));
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(key(x, z));
    }

    public LevelChunk getChunk(int x, int z) {
        return chunks.get(key(x, z));
    }

    public boolean isLoaded(BlockPos pos) {
        return pos.getY() >= getMinY() && pos.getY() < getMaxY() && hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Air where nothing is loaded. */
    public BlockState getBlockState(BlockPos pos) {
        return isLoaded(pos) ? section(pos).getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15) : Blocks.AIR.defaultBlockState();
    }

    /** The flags only matter to a real client; the stand-in sets the state in its section. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!isLoaded(pos)) return false;
        section(pos).setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        return true;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    /** The entities left in the level whose box meets the given one, less the one excluded. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        entities.removeIf(Entity::isRemoved);
        return entities.stream().filter(e -> e != except && e.getBoundingBox().intersects(box) && predicate.test(e)).collect(Collectors.toList());
    }

    private LevelChunkSection section(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getSections()[(pos.getY() - getMinY()) >> 4];
    }

    private static long key(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }
}
