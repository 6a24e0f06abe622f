// Stand-in for Fabric API's client networking: it keeps the client's receiver for each payload type.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    public static final Map<CustomPacketPayload.Type<?>, BiConsumer<?, Object>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends CustomPacketPayload> void registerGlobalReceiver(
            CustomPacketPayload.Type<T> type, BiConsumer<T, Object> receiver) {
        // Replaces an existing receiver, unlike Fabric, which keeps it and returns false.
        RECEIVERS.put(type, receiver);
    }
}
