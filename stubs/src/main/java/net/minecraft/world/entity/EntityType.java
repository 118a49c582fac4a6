// Stand-in for Minecraft's EntityType: its id lives in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

public class EntityType {
}
