// Stand-in for the host (Fabric Loader and a Minecraft server with one client): loads the mod and runs it.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

public final class Launcher {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = start(args.length > 0 ? args : new String[] {"Steve"});
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            String command = line;
            server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
        }
        ClientPlayConnectionEvents.DISCONNECT.listeners.forEach(l -> l.accept(null, Minecraft.getInstance()));
        ServerLifecycleEvents.SERVER_STOPPING.listeners.forEach(l -> l.accept(server));
        System.exit(0);
    }

    /** Runs the entrypoints that fabric.mod.json names, creates the server with these players and fires SERVER_STARTED. */
    public static MinecraftServer start(String... players) throws Exception {
        // Only plain class names are read here; Fabric Loader also takes adapter objects and
        // "Class::member" references.
        JsonObject entrypoints = JsonParser.parseReader(new InputStreamReader(
                Launcher.class.getResourceAsStream("/fabric.mod.json"))).getAsJsonObject().getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        MinecraftServer server = new MinecraftServer(players);
        ServerLifecycleEvents.SERVER_STARTED.listeners.forEach(l -> l.accept(server));
        return server;
    }
}
