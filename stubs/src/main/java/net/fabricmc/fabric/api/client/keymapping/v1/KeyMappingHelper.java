// Stand-in for Fabric API's KeyMappingHelper. The stand-in KeyMapping binds its key when it is
// made, so registering only hands it back.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        return keyMapping;
    }
}
