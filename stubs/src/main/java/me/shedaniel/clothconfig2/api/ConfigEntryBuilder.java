// Stand-in for Cloth Config's ConfigEntryBuilder: only the entry kinds this mod starts.
package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Each start method returns the entry itself, where Cloth Config returns a separate builder type
 * for each entry kind.
 */
public class ConfigEntryBuilder {
    public ConfigEntry<String> startStringDropdownMenu(Component label, String value) {
        return new ConfigEntry<>(label, value);
    }

    public ConfigEntry<Boolean> startBooleanToggle(Component label, boolean value) {
        return new ConfigEntry<>(label, value);
    }

    public ConfigEntry<Integer> startIntSlider(Component label, int value, int min, int max) {
        return new ConfigEntry<>(label, value).setMin(min).setMax(max);
    }

    public ConfigEntry<Integer> startIntField(Component label, int value) {
        return new ConfigEntry<>(label, value);
    }

    public ConfigEntry<Double> startDoubleField(Component label, double value) {
        return new ConfigEntry<>(label, value);
    }

    /** The entry edits its own copy of the list. */
    public ConfigEntry<List<String>> startStrList(Component label, List<String> value) {
        return new ConfigEntry<>(label, new ArrayList<>(value));
    }
}
