// Stand-in for the Fabric loader and the game: creates the entrypoints named in fabric.mod.json,
// starts a server with one small overworld and one op player, and reads console words from
// standard input (see README.md).
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntry;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Game {
    /** The overworld's loaded chunks run from -CHUNKS to CHUNKS on both axes. */
    public static final int CHUNKS = 2;
    public final MinecraftServer server = new MinecraftServer();
    public final Level overworld = new Level(Identifier.parse("overworld"));
    public final ServerPlayer player = new ServerPlayer(overworld, "Steve");
    public final Minecraft client = Minecraft.getInstance();
    private final ModMenuApi modMenu;

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--datagen")) {
            // Runs only the fabric-datagen entrypoints; under Fabric, data generation starts the
            // game, so the main entrypoints have already run.
            for (Object entrypoint : entrypoints("fabric-datagen")) {
                ((DataGeneratorEntrypoint) entrypoint).onInitializeDataGenerator(new FabricDataGenerator());
            }
            System.out.println("[Game] data generation finished");
            return;
        }
        Game game = new Game();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                game.run(line.trim());
            } catch (RuntimeException e) {
                System.out.println("[Game] " + e);
            }
        }
        game.stop();
    }

    /** Creates the entrypoints as Fabric does, main then client and modmenu, then starts the server and joins. */
    public Game() throws Exception {
        for (Object entrypoint : entrypoints("main")) ((ModInitializer) entrypoint).onInitialize();
        for (Object entrypoint : entrypoints("client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        modMenu = (ModMenuApi) entrypoints("modmenu").get(0);
        // Fires with DEDICATED although a client runs in the same process; Minecraft's integrated
        // server passes INTEGRATED.
        CommandRegistrationCallback.EVENT.forEach(callback -> callback.register(server.getCommands(), null, Commands.CommandSelection.DEDICATED));
        ServerLifecycleEvents.SERVER_STARTING.forEach(listener -> listener.accept(server));
        buildWorld();
        player.setPos(8.5, 64, 8.5);
        join(player);
        server.getPlayerList().op(player.nameAndId());
        client.player = player;
        int slot = 0;
        for (String stack : List.of("64 dirt", "10 diamond", "32 stone", "1 totem_of_undying", "5 diamond")) {
            String[] countAndId = stack.split(" ");
            player.getInventory().setItem(slot++, stack(Integer.parseInt(countAndId[0]), countAndId[1]));
        }
        System.out.println("[Game] Steve (op) stands at 8 64 8 in the overworld. Type /neondecay help, or see README.md");
    }

    static List<Object> entrypoints(String name) throws Exception {
        List<Object> created = new ArrayList<>();
        try (InputStreamReader json = new InputStreamReader(Game.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Only plain class-name strings work: an object entry with value and adapter, or a
            // Class::member reference, fails here though Fabric accepts both, and a missing key
            // gives a NullPointerException where Fabric finds no entrypoints.
            for (JsonElement className : JsonParser.parseReader(json).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(name)) {
                created.add(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return created;
    }

    /** Bedrock, stone with iron ore, three layers of dirt and grass (sand to the east) up to y 63, an oak trunk, animals and monsters. */
    private void buildWorld() {
        for (int cx = -CHUNKS; cx <= CHUNKS; cx++) {
            for (int cz = -CHUNKS; cz <= CHUNKS; cz++) overworld.loadChunk(cx, cz);
        }
        for (int x = -16 * CHUNKS; x < 16 * (CHUNKS + 1); x++) {
            for (int z = -16 * CHUNKS; z < 16 * (CHUNKS + 1); z++) {
                for (int y = -64; y < 64; y++) {
                    String id = y == -64 ? "bedrock" : y < 60 ? ((x * 7 + y * 13 + z * 5) % 41 == 0 ? "iron_ore" : "stone") : y < 63 ? "dirt" : x >= 32 ? "sand" : "grass_block";
                    setBlock(x, y, z, id);
                }
            }
        }
        for (int y = 64; y < 69; y++) setBlock(14, y, 3, "oak_log");
        for (String spawn : List.of("cow 12 4", "cow -20 -10", "zombie 4 14", "zombie 40 40")) {
            String[] typeAndPlace = spawn.split(" ");
            Entity entity = new Entity(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(typeAndPlace[0])), overworld);
            entity.setPos(Integer.parseInt(typeAndPlace[1]) + 0.5, 64, Integer.parseInt(typeAndPlace[2]) + 0.5);
            overworld.addFreshEntity(entity);
        }
    }

    public void setBlock(int x, int y, int z, String id) {
        overworld.setBlock(new BlockPos(x, y, z), BuiltInRegistries.BLOCK.getValue(Identifier.parse(id)).defaultBlockState(), 3);
    }

    public static ItemStack stack(int count, String itemId) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(itemId)), count);
    }

    public void join(ServerPlayer joining) {
        joining.level().addFreshEntity(joining);
        server.getPlayerList().getPlayers().add(joining);
    }

    /** One console line: a word of the stand-in game, /command as the player, else a console command. */
    public void run(String line) {
        String[] words = line.split(" ", 2);
        String argument = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "" -> { }
            case "tick" -> tick(argument.isEmpty() ? 1 : Integer.parseInt(argument));
            case "key" -> {
                KeyMapping.click(Character.toUpperCase(argument.charAt(0)));
                client.tick();
            }
            case "f3" -> client.getDebugOverlay().toggleOverlay();
            case "hud" -> hud();
            case "slot" -> player.getInventory().selected = Integer.parseInt(argument);
            case "inv" -> {
                for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                    ItemStack stack = player.getInventory().getItem(slot);
                    if (!stack.isEmpty()) System.out.println("[Inventory] slot " + slot + ": " + stack.getCount() + "x " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + (slot == player.getInventory().selected ? " (held)" : ""));
                }
            }
            case "count" -> System.out.println("[World] " + count(argument) + "x " + Identifier.parse(argument) + " in the loaded chunks");
            case "config" -> config(argument);
            default -> {
                boolean asPlayer = line.startsWith("/");
                server.performCommand(new CommandSourceStack(server, asPlayer ? player : null), asPlayer ? line.substring(1) : line);
            }
        }
    }

    /** Each tick: the server tick (which sends its packets), then the client tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Server and client tick in lockstep on one thread; in Minecraft the integrated server
            // runs on its own thread, so their order varies.
            server.tickServer();
            client.tick();
        }
        for (ServerBossEvent bar : player.bossEvents) {
            if (bar.isVisible()) System.out.printf("[Boss bar] %s (%s, %.0f%%)%n", bar.getName().getString(), bar.getColor(), bar.getProgress() * 100);
        }
    }

    private void hud() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        HudElementRegistry.render(graphics, DeltaTracker.ZERO);
        if (graphics.drawn.isEmpty()) System.out.println("[HUD] nothing drawn");
        graphics.drawn.forEach(text -> System.out.println("[HUD] " + text));
    }

    public int count(String blockId) {
        Identifier id = Identifier.parse(blockId);
        int found = 0;
        for (int x = -16 * CHUNKS; x < 16 * (CHUNKS + 1); x++) {
            for (int z = -16 * CHUNKS; z < 16 * (CHUNKS + 1); z++) {
                for (int y = overworld.getMinY(); y < overworld.getMaxY(); y++) {
                    if (BuiltInRegistries.BLOCK.getKey(overworld.getBlockState(new BlockPos(x, y, z)).getBlock()).equals(id)) found++;
                }
            }
        }
        return found;
    }

    /** Opens the config screen from the modmenu entrypoint: lists it, or sets one entry and presses Save. */
    @SuppressWarnings("unchecked")
    private void config(String change) {
        ConfigBuilder.ConfigScreen screen = (ConfigBuilder.ConfigScreen) modMenu.getModConfigScreenFactory().create(new Screen());
        if (change.isEmpty()) {
            System.out.println("[Config] " + screen.title.getString());
            for (ConfigCategory category : screen.categories) {
                System.out.println("[Config] " + category.name);
                category.entries.forEach(entry -> System.out.println("[Config]   " + entry.label.getString() + " = " + entry.getValue() + " (default " + entry.getDefaultValue() + ")"));
            }
            return;
        }
        int slash = change.indexOf('/'), equals = change.indexOf('=');
        String categoryName = change.substring(0, slash), label = change.substring(slash + 1, equals), text = change.substring(equals + 1);
        for (ConfigCategory category : screen.categories) {
            for (ConfigEntry<?> found : category.entries) {
                if (!category.name.equals(categoryName) || !found.label.getString().equals(label)) continue;
                ConfigEntry<Object> entry = (ConfigEntry<Object>) found;
                Object current = entry.getValue();
                Object value = current instanceof Boolean ? Boolean.valueOf(text) : current instanceof Integer ? Integer.valueOf(text)
                        : current instanceof Double ? Double.valueOf(text) : current instanceof List ? new ArrayList<>(Arrays.asList(text.split(","))) : text;
                if (!entry.setValue(value)) {
                    System.out.println("[Config] refused: " + value + " is out of bounds for " + change.substring(0, equals));
                    return;
                }
                screen.save();
                System.out.println("[Config] saved " + change.substring(0, equals) + " = " + value);
                return;
            }
        }
        System.out.println("[Config] no entry " + change.substring(0, equals));
    }

    public void stop() {
        // Only SERVER_STOPPING fires; Fabric also fires SERVER_STOPPED after shutdown, and nothing
        // is saved here.
        ServerLifecycleEvents.SERVER_STOPPING.forEach(listener -> listener.accept(server));
        System.out.println("[Game] server stopped");
    }
}
