// Stand-in for Minecraft's ChatFormatting: the colours and formats this mod uses.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, DARK_RED, GOLD, YELLOW, AQUA, WHITE, GRAY, DARK_GRAY, BOLD, ITALIC
}
