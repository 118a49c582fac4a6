// Stand-in for Minecraft's MinecraftServer: the player list, the command dispatcher and the tick.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.CommandSyntaxException;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayers().size();
    }

    /**
     * Minecraft returns a Commands wrapper, whose getDispatcher() gives this dispatcher; this stub
     * returns it directly.
     */
    public CommandDispatcher<CommandSourceStack> getCommands() {
        return dispatcher;
    }

    /** A syntax error, or an error the command throws, is reported to the source. */
    public void performCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException | RuntimeException e) {
            source.sendFailure(Component.literal(e.getMessage() != null ? e.getMessage() : "An unexpected error occurred: " + e));
        }
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[Server] " + message.getString());
    }

    public void tickServer() {
        // Minecraft also ticks its levels and players here.
        ServerTickEvents.END_SERVER_TICK.forEach(listener -> listener.accept(this));
    }
}
