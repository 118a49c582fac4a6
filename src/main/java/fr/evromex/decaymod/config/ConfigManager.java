package fr.evromex.decaymod.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import fr.evromex.decaymod.DecayMod;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Keeps the config in config/decay-mod.json under the game's working directory.
 */
public class ConfigManager {
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_FILE = Path.of("config", "decay-mod.json");

    public static DecayConfig INSTANCE = new DecayConfig();

    /**
     * Writes the defaults when there is no file. Gson builds the config through its constructor,
     * so fields an older file lacks keep their defaults. A file that can't be read keeps the
     * defaults too.
     */
    public static void loadConfig() {
        if (!Files.exists(CONFIG_FILE)) {
            saveConfig();
            return;
        }
        try (Reader reader = Files.newBufferedReader(CONFIG_FILE)) {
            DecayConfig loaded = GSON.fromJson(reader, DecayConfig.class);
            if (loaded != null) INSTANCE = loaded;
        } catch (IOException | JsonParseException e) {
            DecayMod.LOGGER.error("Could not read {}, keeping the defaults", CONFIG_FILE, e);
        }
    }

    public static void saveConfig() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            Files.writeString(CONFIG_FILE, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            DecayMod.LOGGER.error("Could not write {}", CONFIG_FILE, e);
        }
    }
}
