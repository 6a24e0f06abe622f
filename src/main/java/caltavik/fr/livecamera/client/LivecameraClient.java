/*
 * Applies field-of-view values sent by the server to the client's FOV option. The player's own
 * setting is saved before the first override and restored when a value of zero or less arrives or
 * the connection closes. Both triggers hand their work to the client through execute, so apply
 * runs as a task there.
 */
package caltavik.fr.livecamera.client;

import caltavik.fr.livecamera.FovPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

public class LivecameraClient implements ClientModInitializer {

    /** The client’s own FOV before the first override, restored on reset. */
    private static Integer originalFov = null;

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(FovPayload.TYPE, (payload, context) -> {
            Minecraft client = Minecraft.getInstance();
            client.execute(() -> apply(client, payload.fov()));
        });

        // fov == 0 means "restore"; applying it on disconnect resets the FOV
        // when leaving the server.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(() -> apply(client, 0)));
    }

    private static void apply(Minecraft client, int fov) {
        // Any non-positive value resets; if nothing was saved yet, the option is left unchanged.
        if (fov <= 0) {
            if (originalFov != null) {
                client.options.fov().set(originalFov);
                originalFov = null;
            }
            return;
        }
        // Only the first override saves, so after overrides of 90 and then 110 a reset restores
        // the player's own value, not 90.
        if (originalFov == null) {
            originalFov = client.options.fov().get();
        }
        client.options.fov().set(fov);
    }
}
