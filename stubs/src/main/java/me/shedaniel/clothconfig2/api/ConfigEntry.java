// Stand-in for Cloth Config's entry builders and the entries they build, as one class: label,
// value, default, bounds or selections, and the save consumer.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public class ConfigEntry<T> {
    public final Component label;
    private T value;
    private T defaultValue;
    private Comparable<T> min;
    private Comparable<T> max;
    private List<T> selections;
    private Consumer<T> saveConsumer = newValue -> {};

    ConfigEntry(Component label, T value) {
        this.label = label;
        this.value = value;
    }

    public ConfigEntry<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    @SuppressWarnings("unchecked")
    public ConfigEntry<T> setMin(T min) {
        this.min = (Comparable<T>) min;
        return this;
    }

    @SuppressWarnings("unchecked")
    public ConfigEntry<T> setMax(T max) {
        this.max = (Comparable<T>) max;
        return this;
    }

    public ConfigEntry<T> setSelections(List<T> selections) {
        this.selections = selections;
        return this;
    }

    /** Tooltips are not shown by the stand-in. */
    public ConfigEntry<T> setTooltip(Component tooltip) {
        return this;
    }

    public ConfigEntry<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public ConfigEntry<T> build() {
        return this;
    }

    public T getValue() {
        return value;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    /** Refuses a value below the minimum, above the maximum or outside the selections. */
    public boolean setValue(T newValue) {
        if (min != null && min.compareTo(newValue) > 0 || max != null && max.compareTo(newValue) < 0
                || selections != null && !selections.contains(newValue)) return false;
        value = newValue;
        return true;
    }

    void save() {
        saveConsumer.accept(value);
    }
}
