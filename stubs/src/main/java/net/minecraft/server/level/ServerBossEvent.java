// Stand-in for Minecraft's ServerBossEvent: a boss bar with its visibility and the players it is
// shown to.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private boolean visible = true;

    public ServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addPlayer(ServerPlayer player) {
        player.bossEvents.add(this);
    }

    public void removePlayer(ServerPlayer player) {
        player.bossEvents.remove(this);
    }
}
