// Stand-in for Minecraft's client: the player in a world, the current server entry, the debug
// screen, the window, a font and the tasks queued for the client thread.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.world.entity.Entity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** Null while no world is open. */
    public Entity player;
    public final Font font = new Font();
    private ServerData currentServer;
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Null in singleplayer. */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData server) {
        currentServer = server;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public Window getWindow() {
        return window;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the queued tasks, then the end-of-tick listeners. */
    public void tick() {
        while (!tasks.isEmpty()) tasks.poll().run();
        ClientTickEvents.END_CLIENT_TICK.forEach(listener -> listener.accept(this));
    }

    public static class ServerData {
        public final String ip;

        public ServerData(String ip) {
            this.ip = ip;
        }
    }

    public static class DebugScreenOverlay {
        private boolean shown;

        public boolean showDebugScreen() {
            return shown;
        }

        public void toggleOverlay() {
            shown = !shown;
        }
    }

    public static class Window {
        public int getGuiScaledWidth() {
            return 480;
        }
    }

    /** Every character is 6 pixels wide. */
    public static class Font {
        public int width(String text) {
            return text.length() * 6;
        }
    }
}
