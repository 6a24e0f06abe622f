/*
 * Wires the mod into the server lifecycle: cameras load at initialization, the FOV payload is
 * registered for clientbound play, the web server runs between start and stopping, and
 * CameraManager.tick runs after every server tick.
 */
package caltavik.fr.livecamera;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Point d'entrée serveur : orchestre la boucle, le serveur web et le canal FOV. */
public class Livecamera implements ModInitializer {

    public static final String MOD_ID = "livecamera";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // An unreadable file throws here and aborts initialization, before any save can overwrite
        // it.
        CameraManager.load();
        PayloadTypeRegistry.clientboundPlay().register(FovPayload.TYPE, FovPayload.CODEC);

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            CameraManager.server = server;
            WebServer.start();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            WebServer.stop();
            CameraManager.save();
            // With the reference cleared, capture returns without queueing work.
            CameraManager.server = null;
        });
        ServerTickEvents.END_SERVER_TICK.register(CameraManager::tick);
    }
}
