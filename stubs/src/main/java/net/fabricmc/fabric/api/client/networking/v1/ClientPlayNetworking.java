// Stand-in for Fabric API's ClientPlayNetworking: decodes what the stand-in server sends and calls
// the receiver registered for its type.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric's context also offers player() and responseSender().
     */
    public interface Context {
        Minecraft client();
    }

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        // Overwrites an existing receiver; Fabric's returns false and keeps the first.
        RECEIVERS.put(type.id(), handler);
    }

    @SuppressWarnings("unchecked")
    public static void receive(Identifier id, ByteBuf buffer) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null) handler.receive(PayloadTypeRegistry.clientboundPlay().codec(id).decode(buffer), Minecraft::getInstance);
    }
}
