package caltavik.fr.livecamera;

import static org.junit.jupiter.api.Assertions.*;

import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests share CameraManager's static state and one host, and WebServerTest reuses start.
 */
class CameraManagerTest {
    static MinecraftServer server;
    static ServerPlayer steve;

    /** One started host for the whole JVM, as the launcher starts it. */
    @BeforeAll
    static synchronized void start() throws Exception {
        // Launcher.start runs the mod's initializers, so the guard keeps them from running twice.
        if (server == null) server = Launcher.start("Steve", "Alex");
        steve = server.getPlayerList().getPlayerByName("Steve");
        CameraManager.setOperator("Steve");
        CameraManager.setActive(null);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) server.tick();
    }

    /**
     * One tick after capturing, then the lookup goes by display name; cam() goes by id, e.g.
     * "Saved" gives "saved".
     */
    static CameraManager.Cam capture(String name, boolean append, double x, float yaw) {
        steve.x = x;
        steve.yRot = yaw;
        CameraManager.capture(name, append);
        ticks(1);
        return CameraManager.data.cams.stream().filter(c -> c.name.equals(name)).findFirst().orElseThrow();
    }

    static CameraManager.Cam cam(String id) {
        return CameraManager.data.cams.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    @Test
    void loadKeepsTokenAndCameras() throws Exception {
        // Works on the real config folder under the working directory.
        Path file = Path.of("config/livecamera.json");
        Files.deleteIfExists(file);
        // With no file, load writes one holding the token it generates.
        CameraManager.config = new CameraManager.Config();
        CameraManager.load();
        String token = CameraManager.config.token;
        assertTrue(Files.readString(file).contains(token));
        CameraManager.config = new CameraManager.Config();
        capture("Saved", false, 5, 0);
        // Clearing the data and loading again must restore the camera saved at x = 5.
        CameraManager.data = new CameraManager.Data();
        CameraManager.load();
        assertEquals(token, CameraManager.config.token);
        assertEquals(5, cam("saved").keys.get(0).x);
        // Truncated JSON makes load throw; save then rewrites a valid file for later runs.
        Files.writeString(Path.of("config/livecamera-cameras.json"), "{\"cams\": [");
        assertThrows(IllegalStateException.class, CameraManager::load);
        CameraManager.save();
    }

    @Test
    void fixedCameraPutsOperatorInSpectatorThere() {
        capture("Fixe", false, 12.5, 45);
        steve.x = 0;
        CameraManager.setActive("fixe");
        ticks(1);
        assertTrue(steve.isSpectator());
        assertEquals(12.5, steve.getX());
        assertEquals(45, steve.getYRot());
    }

    @Test
    void travellingTakesShortestTurnAndStopsWithoutLoop() {
        // From yaw 170 to -170 the short turn is 20 degrees through 180. With duration 1, 10 ticks
        // reach the middle: x 5, yaw 180. Once loop is off, 25 more ticks end at x 10 and yaw 190,
        // which is -170.
        capture("Travel", false, 0, 170);
        CameraManager.Cam cam = capture("Travel", true, 10, -170);
        cam.duration = 1;
        CameraManager.setActive("travel");
        ticks(10);
        assertEquals(5, steve.getX(), 1e-3);
        assertEquals(180, (steve.getYRot() + 360) % 360, 1e-2);
        cam.loop = false;
        ticks(25);
        assertEquals(10, steve.getX(), 1e-3);
        assertEquals(190, (steve.getYRot() + 360) % 360, 1e-2);
    }

    @Test
    void fovFollowsCameraAndIsRestored() {
        CameraManager.Cam cam = capture("Zoom", false, 0, 0);
        cam.fovFrom = 60;
        cam.fovTo = 90;
        CameraManager.setActive("zoom");
        ticks(1);
        // FOV starts at fovFrom; 50 ticks later it is 75, halfway to 90.
        assertEquals(60, Minecraft.getInstance().options.fov().get());
        ticks(49);
        assertEquals(75, Minecraft.getInstance().options.fov().get());
        // Clearing the active camera puts back 70, the FOV held before.
        CameraManager.setActive("");
        ticks(1);
        assertEquals(70, Minecraft.getInstance().options.fov().get());
        CameraManager.setActive("zoom");
        ticks(1);
        assertEquals(60, Minecraft.getInstance().options.fov().get());
        // A client disconnect restores it too.
        ClientPlayConnectionEvents.DISCONNECT.listeners.forEach(l -> l.accept(null, Minecraft.getInstance()));
        assertEquals(70, Minecraft.getInstance().options.fov().get());
    }
}
