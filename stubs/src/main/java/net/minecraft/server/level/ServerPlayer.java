// Stand-in for Minecraft's ServerPlayer: a player entity with a name, an inventory, chat and the
// boss bars shown to it.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Entity {
    private final NameAndId profile;
    private final Inventory inventory = new Inventory();
    public final Set<ServerBossEvent> bossEvents = new LinkedHashSet<>();

    public ServerPlayer(Level level, String name) {
        super(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("player")), level);
        profile = new NameAndId(UUID.randomUUID(), name);
    }

    public NameAndId nameAndId() {
        return profile;
    }

    public Component getName() {
        return Component.literal(profile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(inventory.selected);
    }

    /** Prints the message as this player's chat shows it. */
    public void sendSystemMessage(Component message) {
        System.out.println("[" + profile.name() + "] " + message.getString());
    }
}
