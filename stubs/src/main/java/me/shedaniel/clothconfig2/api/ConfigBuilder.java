// Stand-in for Cloth Config's ConfigBuilder. The screen it builds lists its categories and saves.
package me.shedaniel.clothconfig2.api;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigBuilder {
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();
    private Component title = Component.empty();
    private Runnable savingRunnable = () -> {};

    public static ConfigBuilder create() {
        return new ConfigBuilder();
    }

    /** The stand-in game draws no screens, so there is none to return to. */
    public ConfigBuilder setParentScreen(Screen parent) {
        return this;
    }

    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilder();
    }

    public ConfigCategory getOrCreateCategory(Component name) {
        return categories.computeIfAbsent(name.getString(), ConfigCategory::new);
    }

    public Screen build() {
        return new ConfigScreen(title, categories.values(), savingRunnable);
    }

    public static class ConfigScreen extends Screen {
        public final Component title;
        public final Collection<ConfigCategory> categories;
        private final Runnable savingRunnable;

        ConfigScreen(Component title, Collection<ConfigCategory> categories, Runnable savingRunnable) {
            this.title = title;
            this.categories = categories;
            this.savingRunnable = savingRunnable;
        }

        /** The Save button: every entry's save consumer, then the saving runnable. */
        public void save() {
            categories.forEach(category -> category.entries.forEach(ConfigEntry::save));
            savingRunnable.run();
        }
    }
}
