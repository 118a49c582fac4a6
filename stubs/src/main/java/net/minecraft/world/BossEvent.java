// Stand-in for Minecraft's BossEvent: name, colour, overlay and progress.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class BossEvent {
    private Component name;
    private BossBarColor color;
    private float progress = 1.0f;

    public enum BossBarColor {
        GREEN, RED, WHITE
    }

    public enum BossBarOverlay {
        PROGRESS
    }

    /**
     * The id and overlay are dropped here; Minecraft keeps both, with getId() and getOverlay().
     */
    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
    }

    public Component getName() {
        return name;
    }

    public void setName(Component name) {
        this.name = name;
    }

    public BossBarColor getColor() {
        return color;
    }

    public void setColor(BossBarColor color) {
        this.color = color;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
