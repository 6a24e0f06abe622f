// Stand-in for Fabric API's server networking: the launcher's one client stands behind every player.
package net.fabricmc.fabric.api.networking.v1;

import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return PayloadTypeRegistry.CODECS.containsKey(type) && ClientPlayNetworking.RECEIVERS.containsKey(type);
    }

    /** Encodes the payload with its registered codec, decodes it back and hands it to the client's receiver. */
    @SuppressWarnings("unchecked")
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec =
                (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.CODECS.get(payload.type());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        ((BiConsumer<CustomPacketPayload, Object>) ClientPlayNetworking.RECEIVERS.get(payload.type())).accept(codec.decode(buf), null);
    }
}
