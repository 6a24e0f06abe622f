// Stand-in for Fabric API's payload registry: it keeps the codec of each clientbound type.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
    static final Map<CustomPacketPayload.Type<?>, StreamCodec<RegistryFriendlyByteBuf, ?>> CODECS = new ConcurrentHashMap<>();

    public static PayloadTypeRegistry clientboundPlay() {
        return new PayloadTypeRegistry();
    }

    public <T extends CustomPacketPayload> void register(
            CustomPacketPayload.Type<T> type, StreamCodec<RegistryFriendlyByteBuf, T> codec) {
        // Overwrites a repeated type, unlike Fabric, which throws.
        CODECS.put(type, codec);
    }
}
