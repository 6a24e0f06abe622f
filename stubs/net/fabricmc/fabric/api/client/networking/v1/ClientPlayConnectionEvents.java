// Stand-in for Fabric API's client connection events: listeners take a handler and the client.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    public static final Event<BiConsumer<Object, Minecraft>> DISCONNECT = new Event<>();
}
