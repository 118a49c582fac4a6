// Stand-in for Minecraft's GuiGraphicsExtractor: records the text drawn in one frame.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class GuiGraphicsExtractor {
    public final List<String> drawn = new ArrayList<>();

    public void text(Minecraft.Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(String.format("\"%s\" at x=%d y=%d color=%08X%s", text, x, y, color, shadow ? " shadow" : ""));
    }
}
