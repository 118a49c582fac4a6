// Stand-in for Minecraft's PlayerList: the players online and the ops.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<NameAndId> ops = new HashSet<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public void op(NameAndId player) {
        ops.add(player);
    }

    /**
     * Name and UUID must match; Minecraft checks UUID only.
     */
    public boolean isOp(NameAndId player) {
        return ops.contains(player);
    }
}
