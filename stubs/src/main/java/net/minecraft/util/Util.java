// Stand-in for Minecraft's Util: the platform opens an address by printing it, in place of a browser.
package net.minecraft.util;

import java.net.URI;

public final class Util {
    public enum OS {
        LINUX;

        public void openUri(URI uri) {
            System.out.println("[Browser] " + uri);
        }
    }

    public static OS getPlatform() {
        return OS.LINUX;
    }
}
