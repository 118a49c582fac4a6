// Stand-in for Fabric API's FabricDataGenerator. This mod adds no pack or provider to it, so the
// stand-in has no members.
package net.fabricmc.fabric.api.datagen.v1;

public class FabricDataGenerator {
}
