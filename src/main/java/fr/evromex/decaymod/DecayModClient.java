/*
 * Client side of the mod, which ties a key binding, a network receiver, a HUD element and a Cloth
 * Config screen together. Pressing the bound key opens the web config page in the browser, at the
 * current server's host and the port from ConfigManager.INSTANCE. SyncCountPayload packets
 * overwrite two static fields on the client thread, and the HUD element reads those fields every
 * frame to draw a counter in the top-right corner. The config screen starts from the values in
 * ConfigManager.INSTANCE and writes each edited value back into it through save consumers, then
 * asks ConfigManager to save.
 */
package fr.evromex.decaymod;

import com.mojang.blaze3d.platform.InputConstants;

import fr.evromex.decaymod.config.ConfigManager;
import fr.evromex.decaymod.config.ModeConfig;
import fr.evromex.decaymod.network.SyncCountPayload;

import java.net.URI;
import java.util.Arrays;
import java.util.Locale;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

/**
 * Holds only static state shared between the packet receiver (writer) and the HUD renderer
 * (reader), so there is one counter per client no matter how often the entry point is built.
 */
@Environment(EnvType.CLIENT)
public class DecayModClient implements ClientModInitializer {
    
    // Variables mises à jour en temps réel par le réseau
    private static int displayValue = 0;
    /**
     * Picks the HUD label: true shows the raw value as a round count, false shows it as a
     * compacted decayed count. Both fields keep their last value until the next packet arrives.
     */
    private static boolean isAuraMode = true;

    // Formateur intelligent pour escalader en kilos ou méga la valeur rendue (ex: 14000 -> 14k)
    private static String formatCompact(int count) {
        // Values under 1000, including zero and negatives, are printed as-is because the logarithm
        // below needs a positive count and would give no valid suffix index.
        if (count < 1000) return String.valueOf(count);
        // The base-1000 logarithm, truncated, counts the thousands groups: 14000 gives
        // log(14000)/log(1000) ≈ 1.38, so exp = 1.
        int exp = (int) (Math.log(count) / Math.log(1000));
        // exp is at least 1 here, so exp - 1 indexes the suffix string from 'k' upward; 2500000
        // gives exp = 2 and 'M'.
        char suffix = "kMGT".charAt(exp - 1);
        // Locale.US forces a dot as the decimal separator; 14000 is printed as "14.0k" and 2500000
        // as "2.5M".
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), suffix);
    }

    @Override
    public void onInitializeClient() {
        // The key sits in its own category under the mod's id. It defaults to N and can be rebound
        // in the controls screen.
        KeyMapping.Category decayCategory = KeyMapping.Category.register(DecayMod.id("keys"));
        KeyMapping openWebConfigKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.decaymod.open_web_config",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_N, // Touche par défaut (N)
                decayCategory
        ));

        // Écoute l'appui sur la touche à chaque tick du client
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick() évite que l'action se répète en boucle si on laisse appuyé
            while (openWebConfigKey.consumeClick()) {
                // Only acts while in a world. Each queued press opens the page once, and presses
                // made in menus are still drained without effect.
                if (client.player != null) {
                    // Récupère le port défini dans la config
                    int port = ConfigManager.INSTANCE.webServerPort;

                    // With no current server entry, as in singleplayer, the page is looked for on
                    // the local machine.
                    String targetIp = "127.0.0.1";
                    if (client.getCurrentServer() != null) {
                        // Capte l'adresse du serveur distant où vous jouez (récupérée dans la liste serveurs)
                        targetIp = client.getCurrentServer().ip;
                        
                        // On nettoie le port du serveur s'il y en a un, ex: 1.2.3.4:25565 -> 1.2.3.4
                        if (targetIp.contains(":")) {
                            // Keeps only the host part before the first colon, so the game port is
                            // dropped and the web port from the config is used instead.
                            targetIp = targetIp.split(":")[0];
                        }
                    }

                    // Ouvre l'URL dans le navigateur web par défaut de l'utilisateur
                    Util.getPlatform().openUri(URI.create("http://" + targetIp + ":" + port));
                }
            }
        });
        System.out.println("Neon Decay Mod Client UI & Network loaded!");

        // Reçoit la maj du comptage depuis le Serveur
        ClientPlayNetworking.registerGlobalReceiver(SyncCountPayload.TYPE, (payload, context) -> {
            // On procède à la mise à jour sur le thread principal du client
            context.client().execute(() -> {
                // Both fields are written together inside execute, so the HUD drawn on the same
                // thread never shows the mode of one packet with the value of another.
                isAuraMode = payload.isAura();
                displayValue = payload.value();
            });
        });

        // Dessine l'interface juste après le calque Misc Overlays
        HudElementRegistry.attachElementAfter(VanillaHudElements.MISC_OVERLAYS, DecayMod.id("decay_counter"), (GuiGraphicsExtractor guiGraphics, DeltaTracker tickCounter) -> {
            
            // Vérifie que le HUD optionnel soit activé dans le Cloth Config !
            if (!ConfigManager.INSTANCE.showOverlay) return;
            
            // The HUD callback only receives the graphics context and the tick counter, so the
            // client is fetched from the singleton.
            Minecraft client = Minecraft.getInstance();
            
            // Ne PAS dessiner pendant le F3
            if (client.getDebugOverlay().showDebugScreen()) return;

            // Prépare le texte
            String text = isAuraMode 
                    ? "Rounds: " + displayValue 
                    : "Decayed: " + formatCompact(displayValue);
                    
            // Right-aligns the text: with a scaled width of 480 and a text width of 60, x = 480 -
            // 60 - 10 = 410, so the text ends 10 pixels from the edge. Because the width is
            // recomputed every frame, the text stays aligned when the value grows or the window is
            // resized.
            int width = client.getWindow().getGuiScaledWidth();
            int textWidth = client.font.width(text);
            
            // Place en haut à droite (Décalage en X pour ne pas toucher le bord, et position en Y fixe)
            int x = width - textWidth - 10;
            int y = 10;

            // Injecte le texte en blanc avec ombrage standard Minecaft (shadow = true)
            // The colour is ARGB: opaque white.
            guiGraphics.text(client.font, text, x, y, 0xFFFFFFFF, true);
        });
    }

    // La méthode appelée par Mod Menu pour le GUI
    public static Screen createConfigScreen(Screen parent) {
        // The parent screen is shown again when this screen closes.
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.literal("Neon Decay Configuration"));

        // The save consumers below only change fields of the in-memory ConfigManager.INSTANCE.
        // This runnable then hands the updated values to ConfigManager.saveConfig.
        builder.setSavingRunnable(() -> ConfigManager.saveConfig()); 

        // One entry builder is shared by the General category and both mode categories.
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // --- General Category ---
        ConfigCategory general = builder.getOrCreateCategory(Component.literal("General"));

        // The choice is stored as the plain string "aura" or "pulse". The HUD label does not read
        // it: it follows the mode sent by the server in each packet.
        general.addEntry(entryBuilder.startStringDropdownMenu(Component.literal("Active Mode"), ConfigManager.INSTANCE.activeMode)
                .setDefaultValue("aura")
                .setSelections(Arrays.asList("aura", "pulse"))
                .setTooltip(Component.literal("Switch between continuous Aura vaporization or Bulk Pulse deletion."))
                .setSaveConsumer(newValue -> ConfigManager.INSTANCE.activeMode = newValue)
                .build());

        // Each entry starts from the current field value. setDefaultValue only sets what the reset
        // button restores, so resetting this toggle turns pausing on.
        general.addEntry(entryBuilder.startBooleanToggle(Component.literal("Pause Mod"), ConfigManager.INSTANCE.isPaused)
                .setDefaultValue(true)
                .setTooltip(Component.literal("Stops the decay timer without restarting the server."))
                .setSaveConsumer(newValue -> ConfigManager.INSTANCE.isPaused = newValue)
                .build());

        // The slider limits the stored value to the range 0 to 20 inclusive.
        general.addEntry(entryBuilder.startIntSlider(Component.literal("Max Anchor Players"), ConfigManager.INSTANCE.maxAnchorPlayers, 0, 20)
                .setDefaultValue(0)
                .setSaveConsumer(newValue -> ConfigManager.INSTANCE.maxAnchorPlayers = newValue)
                .build());

        general.addEntry(entryBuilder.startBooleanToggle(Component.literal("Target Single Player"), ConfigManager.INSTANCE.targetSinglePlayer)
                .setDefaultValue(false)
                .setSaveConsumer(newValue -> ConfigManager.INSTANCE.targetSinglePlayer = newValue)
                .build());

        general.addEntry(entryBuilder.startBooleanToggle(Component.literal("Global Inter-Dimension"), ConfigManager.INSTANCE.globalInterDimension)
                .setDefaultValue(false)
                .setSaveConsumer(newValue -> ConfigManager.INSTANCE.globalInterDimension = newValue)
                .build());

        general.addEntry(entryBuilder.startBooleanToggle(Component.literal("Pseudo-Random Selection"), ConfigManager.INSTANCE.usePseudoRandom)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> ConfigManager.INSTANCE.usePseudoRandom = newValue)
                .build());

        general.addEntry(entryBuilder.startBooleanToggle(Component.literal("Show Timer Bossbar"), ConfigManager.INSTANCE.showTimerBossBar)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> ConfigManager.INSTANCE.showTimerBossBar = newValue)
                .build());
        
        general.addEntry(entryBuilder.startBooleanToggle(Component.literal("Show Deleted HUD"), ConfigManager.INSTANCE.showOverlay)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> ConfigManager.INSTANCE.showOverlay = newValue)
                .build());

        // --- Categories Pulse & Aura ---
        buildModeCategory(builder, entryBuilder, "Pulse Mode", ConfigManager.INSTANCE.pulse);
        // General, Pulse Mode and Aura Mode are created in this order, and the two mode categories
        // are built from their own ModeConfig objects.
        buildModeCategory(builder, entryBuilder, "Aura Mode", ConfigManager.INSTANCE.aura);

        // Returns the built screen to the caller, which shows it.
        return builder.build();
    }

    /**
     * Builds one category of identical entries for a single ModeConfig. Every save consumer
     * captures that mode object, so the Pulse and Aura categories never write into each other's
     * settings. The three target-weight fields accept 0 to 100, and their defaults add up to 1.0
     * (0.85 + 0.05 + 0.1).
     */
    private static void buildModeCategory(ConfigBuilder builder, ConfigEntryBuilder entryBuilder, String categoryName, ModeConfig mode) {
        ConfigCategory category = builder.getOrCreateCategory(Component.literal(categoryName));

        // Only a lower bound of 5 seconds is enforced; the field sets no upper limit.
        category.addEntry(entryBuilder.startIntField(Component.literal("Decay Timer (Seconds)"), mode.timerDelaySeconds)
                .setDefaultValue(60)
                .setMin(5)
                .setSaveConsumer(newValue -> mode.timerDelaySeconds = newValue)
                .build());

        // The slider limits the radius to 16 to 256 blocks.
        category.addEntry(entryBuilder.startIntSlider(Component.literal("Scan Radius (Blocks)"), mode.scanRadiusBlocks, 16, 256)
                .setDefaultValue(32)
                .setSaveConsumer(newValue -> mode.scanRadiusBlocks = newValue)
                .build());

        // The slider limits the rate to 500 to 30000 blocks per tick.
        category.addEntry(entryBuilder.startIntSlider(Component.literal("Purge Speed (Blocks/Tick)"), mode.maxBlocksPerTick, 500, 30000)
                .setDefaultValue(5000)
                .setSaveConsumer(newValue -> mode.maxBlocksPerTick = newValue)
                .build());

        // Each delete toggle enables one kind of target for this mode and defaults to on.
        category.addEntry(entryBuilder.startBooleanToggle(Component.literal("Delete Blocks"), mode.deleteBlocks)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> mode.deleteBlocks = newValue)
                .build());

        category.addEntry(entryBuilder.startBooleanToggle(Component.literal("Delete Entities"), mode.deleteEntities)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> mode.deleteEntities = newValue)
                .build());

        category.addEntry(entryBuilder.startBooleanToggle(Component.literal("Delete Inventory Items"), mode.deleteInventoryItems)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> mode.deleteInventoryItems = newValue)
                .build());

        // Proba Blocs
        category.addEntry(entryBuilder.startDoubleField(Component.literal("Block Target Weight"), mode.blockTargetProbability)
                .setDefaultValue(0.85)
                .setMin(0.0).setMax(100.0)
                .setSaveConsumer(newValue -> mode.blockTargetProbability = newValue)
                .build());

        // Proba Entités
        category.addEntry(entryBuilder.startDoubleField(Component.literal("Entity Target Weight"), mode.entityTargetProbability)
                .setDefaultValue(0.05)
                .setMin(0.0).setMax(100.0)
                .setSaveConsumer(newValue -> mode.entityTargetProbability = newValue)
                .build());

        // Proba Items
        category.addEntry(entryBuilder.startDoubleField(Component.literal("Item Target Weight"), mode.itemTargetProbability)
                .setDefaultValue(0.1)
                .setMin(0.0).setMax(100.0)
                .setSaveConsumer(newValue -> mode.itemTargetProbability = newValue)
                .build());

        // Blacklists
        category.addEntry(entryBuilder.startStrList(Component.literal("Block Blacklist"), mode.blockBlacklist)
                .setDefaultValue(Arrays.asList("minecraft:bedrock", "minecraft:end_portal", "minecraft:end_portal_frame", "minecraft:command_block", "minecraft:barrier"))
                .setSaveConsumer(newValue -> mode.blockBlacklist = newValue)
                .build());

        // Entries are namespaced ids such as "minecraft:wither". The save consumer replaces the
        // whole list with the edited one.
        category.addEntry(entryBuilder.startStrList(Component.literal("Entity Blacklist"), mode.entityBlacklist)
                .setDefaultValue(Arrays.asList("minecraft:ender_dragon", "minecraft:wither", "minecraft:end_crystal"))
                .setSaveConsumer(newValue -> mode.entityBlacklist = newValue)
                .build());

        // Resetting restores a list that holds only the totem of undying.
        category.addEntry(entryBuilder.startStrList(Component.literal("Item Blacklist"), mode.itemBlacklist)
                .setDefaultValue(Arrays.asList("minecraft:totem_of_undying"))
                .setSaveConsumer(newValue -> mode.itemBlacklist = newValue)
                .build());
    }
}
