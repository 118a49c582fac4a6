/*
 * Network payload carrying a mode flag and an integer count, typed under the mod's 'sync_count'
 * id.
 */
package fr.evromex.decaymod.network;

import fr.evromex.decaymod.DecayMod;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncCountPayload(boolean isAura, int value) implements CustomPacketPayload {
    public static final Type<SyncCountPayload> TYPE = new Type<>(DecayMod.id("sync_count"));
    /**
     * Encodes isAura then value, and decodes them in that order into the constructor, so both
     * sides must agree on the field order.
     */
    public static final StreamCodec<ByteBuf, SyncCountPayload> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SyncCountPayload::isAura,
            ByteBufCodecs.INT, SyncCountPayload::value,
            SyncCountPayload::new
    );
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
