// Stand-in for Minecraft's PalettedContainer: 4096 values stored as indices into a palette that
// only grows, so it may still hold a value that no position has any more.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final List<T> palette = new ArrayList<>();
    private final short[] indices = new short[4096];

    public PalettedContainer(T initial) {
        palette.add(initial);
    }

    public T get(int index) {
        return palette.get(indices[index]);
    }

    public T getAndSet(int index, T value) {
        T old = get(index);
        int id = palette.indexOf(value);
        if (id < 0) {
            id = palette.size();
            palette.add(value);
        }
        indices[index] = (short) id;
        return old;
    }

    public boolean maybeHas(Predicate<T> predicate) {
        return palette.stream().anyMatch(predicate);
    }
}
