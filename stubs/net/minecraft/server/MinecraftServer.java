// Stand-in for Minecraft's server: players, a task queue, the two commands the mod runs, and one tick.
package net.minecraft.server;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public MinecraftServer(String... names) {
        for (String name : names) players.add(new ServerPlayer(name));
    }

    public PlayerList getPlayerList() { return new PlayerList(); }
    public Commands getCommands() { return new Commands(); }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(); }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One server tick: the queued tasks, then END_SERVER_TICK. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ServerTickEvents.END_SERVER_TICK.listeners.forEach(l -> l.accept(this));
    }

    public class PlayerList {
        public List<ServerPlayer> getPlayers() { return players; }

        public ServerPlayer getPlayerByName(String name) {
            // Case-sensitive here, unlike Minecraft, which matches names ignoring case.
            for (ServerPlayer p : players) if (p.getGameProfile().name().equals(name)) return p;
            return null;
        }
    }

    public static class CommandSourceStack {
        public CommandSourceStack withSuppressedOutput() { return this; }
    }

    /** Knows "gamemode MODE NAME" and "tp NAME x y z yaw pitch", and prints each command it runs. */
    public class Commands {
        public void performPrefixedCommand(CommandSourceStack source, String command) {
            System.out.println("[server] " + command);
            String[] a = command.trim().split("\\s+");
            // Only gamemode and tp with a player name are understood; anything else is just
            // printed.
            ServerPlayer p = a.length > 2 ? getPlayerList().getPlayerByName(a[a[0].equals("tp") ? 1 : 2]) : null;
            try {
                if (p != null && a[0].equals("gamemode") && a.length == 3) {
                    p.spectator = a[1].equals("spectator");
                } else if (p != null && a[0].equals("tp") && a.length == 7) {
                    p.x = Double.parseDouble(a[2]);
                    p.y = Double.parseDouble(a[3]);
                    p.z = Double.parseDouble(a[4]);
                    p.yRot = Float.parseFloat(a[5]);
                    p.xRot = Float.parseFloat(a[6]);
                } else {
                    System.out.println("[server] unknown command or player");
                }
            } catch (NumberFormatException e) {
                System.out.println("[server] bad number: " + e.getMessage());
            }
        }
    }
}
