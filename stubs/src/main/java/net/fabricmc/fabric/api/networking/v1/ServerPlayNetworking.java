// Stand-in for Fabric API's ServerPlayNetworking: encodes the payload through its registered codec
// into a Netty buffer and hands the bytes to the stand-in client when it plays as that player.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        ByteBuf buffer = Unpooled.buffer();
        PayloadTypeRegistry.clientboundPlay().codec(payload.type().id()).encode(buffer, payload);
        if (Minecraft.getInstance().player == player) ClientPlayNetworking.receive(payload.type().id(), buffer);
    }
}
