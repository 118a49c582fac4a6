// Stand-in for Minecraft's ClickEvent: only the kind this mod uses.
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }
}
