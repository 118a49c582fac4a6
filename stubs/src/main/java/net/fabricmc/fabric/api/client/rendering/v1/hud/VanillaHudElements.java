// Stand-in for Fabric API's VanillaHudElements: only the id this mod names.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier MISC_OVERLAYS = Identifier.parse("misc_overlays");
}
