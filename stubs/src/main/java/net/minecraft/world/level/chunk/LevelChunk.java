// Stand-in for Minecraft's LevelChunk: a column of 16-high sections from the level's bottom up.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk {
    private final LevelChunkSection[] sections;
    private final int minSection;

    public LevelChunk(Level level) {
        minSection = level.getMinY() >> 4;
        sections = new LevelChunkSection[(level.getMaxY() - level.getMinY()) >> 4];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public int getSectionYFromSectionIndex(int index) {
        return index + minSection;
    }
}
