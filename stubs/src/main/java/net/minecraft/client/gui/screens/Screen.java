// Stand-in for Minecraft's Screen; the stand-in game draws no screens.
package net.minecraft.client.gui.screens;

public class Screen {
}
