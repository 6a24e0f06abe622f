package caltavik.fr.livecamera;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** État central : caméras, config, boucle. Les champs sont accessibles au serveur HTTP web. */
public final class CameraManager {

    public static class Key {
        public double x, y, z;
        public float yaw, pitch;
    }

    /** Camera contient une ou plusieurs positions de travelling. Une seule position = free-cam. */
    public static class Cam {
        public String id;
        public String name;
        public List<Key> keys = new ArrayList<>();
        public double duration = 10.0; // travelling : secondes pour parcourir les positions
        public boolean loop = true;

        // FOV dynamique (0 = désactivé, ne touche pas au FOV)
        public int fovFrom = 0;
        public int fovTo = 0;
        public double fovDuration = 5.0;
        public boolean fovLoop = false;
    }

    public static class Data {
        public List<Cam> cams = new ArrayList<>();
        public String active;
        public String operator; // pseudo du joueur-operateur
    }

    public static class Config {
        public int port = 8765;
        public String token;
        public String streamUrl = ""; // URL du flux visuel (optionnel)
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_FILE =
            FabricLoader.getInstance().getConfigDir().resolve("livecamera.json");
    private static final Path DATA_FILE =
            FabricLoader.getInstance().getConfigDir().resolve("livecamera-cameras.json");

    public static Config config = new Config();
    public static Data data = new Data();
    public static volatile MinecraftServer server;

    private static long tickCount = 0;
    private static long motionStart = 0; // tick d'entrée en caméra (repère l'interpolation)
    private static boolean dirty = true; // forcer la TP après changement de scène
    private static int lastFov = -1;
    private static boolean resetPending = false;

    private CameraManager() {}

    // ---------- Persistance ----------

    public static synchronized void load() {
        try {
            if (Files.exists(CONFIG_FILE)) {
                // A null parse result, such as an empty file, keeps the defaults instead of
                // clearing the config.
                Config c = GSON.fromJson(Files.readString(CONFIG_FILE), Config.class);
                if (c != null) config = c;
            }
            // The generated token is written back at once, so it stays the same across restarts.
            if (config.token == null || config.token.isBlank()) {
                config.token = UUID.randomUUID().toString().replace("-", "");
            }
            Files.writeString(CONFIG_FILE, GSON.toJson(config)); // persiste la config et le token généré

            if (Files.exists(DATA_FILE)) {
                Data d = GSON.fromJson(Files.readString(DATA_FILE), Data.class);
                if (d != null) data = d;
            }
        } catch (IOException | RuntimeException e) {
            // A file that cannot be read stops the start, so no save overwrites it with defaults.
            throw new IllegalStateException("Erreur de chargement Livecamera", e);
        }
    }

    public static synchronized void save() {
        try {
            Files.writeString(DATA_FILE, GSON.toJson(data));
        } catch (IOException e) {
            Livecamera.LOGGER.error("Erreur de sauvegarde Livecamera", e);
        }
    }

    // ---------- État exporté vers l'UI ----------

    public static synchronized String stateJson(MinecraftServer s) {
        JsonObject o = new JsonObject();
        o.add("cams", GSON.toJsonTree(data.cams));
        o.addProperty("active", data.active);
        o.addProperty("operator", data.operator);
        o.addProperty("streamUrl", config.streamUrl);
        JsonArray players = new JsonArray();
        if (s != null) {
            try {
                for (ServerPlayer p : s.getPlayerList().getPlayers()) {
                    players.add(p.getGameProfile().name());
                }
            } catch (RuntimeException ignored) {
            }
        }
        o.add("players", players);
        return GSON.toJson(o);
    }

    // ---------- Opérations ----------

    /** Crée ou met à jour les réglages d'une caméra. Les keys ne sont remplacées que si fournies. */
    public static synchronized void upsert(Cam in) {
        if (in == null || in.id == null) return;
        Cam existing = find(in.id);
        if (existing == null) {
            data.cams.add(in);
        } else {
            existing.name = in.name != null ? in.name : existing.name;
            // Durations are floored at 0.5 s so the tick divisor never reaches zero. New cams
            // added below skip these floors and rely on the same floor in tick.
            existing.duration = Math.max(0.5, in.duration);
            existing.loop = in.loop;
            existing.fovFrom = in.fovFrom;
            existing.fovTo = in.fovTo;
            existing.fovDuration = Math.max(0.5, in.fovDuration);
            existing.fovLoop = in.fovLoop;
            motionStart = tickCount; // repart au point d'entrée
            lastFov = -1; // ré-applique le FOV dès le prochain tick
            // A missing or empty keys list keeps the existing path, so updating settings never
            // wipes the captured positions.
            if (in.keys != null && !in.keys.isEmpty()) existing.keys = in.keys;
        }
        markChanged();
    }

    public static synchronized void delete(String id) {
        data.cams.removeIf(c -> c.id.equals(id));
        if (id.equals(data.active)) data.active = null;
        markChanged();
    }

    public static synchronized void setActive(String id) {
        data.active = (id != null && !id.isBlank()) ? id : null;
        // Clearing the active scene sends FOV 0 once, on the next tick, and only while an operator
        // is set.
        if (data.active == null) resetPending = true; // un tick remettra le FOV à défaut
        motionStart = tickCount;
        lastFov = -1;
        dirty = true;
        save();
    }

    public static synchronized void setOperator(String name) {
        data.operator = (name != null && !name.isBlank()) ? name : null;
        lastFov = -1;
        dirty = true;
        save();
    }

    /** Capture la position+regard du joueur operateur et l'ajoute à une caméra. */
    public static void capture(String name, boolean append) {
        MinecraftServer s = server;
        if (s == null) return;
        // Player state is read on the server thread. The lock is taken inside the task, so callers
        // from the web thread do not block.
        s.execute(() -> {
            synchronized (CameraManager.class) {
                if (data.operator == null) return;
                ServerPlayer p = s.getPlayerList().getPlayerByName(data.operator);
                if (p == null) return;
                Key k = new Key();
                k.x = p.getX();
                k.y = p.getY();
                k.z = p.getZ();
                k.yaw = p.getYRot();
                k.pitch = p.getXRot();

                // The slug lowercases the name and folds runs of other characters into one dash,
                // so "My Cam!" becomes "my-cam". If nothing is left it falls back to cam-N, where
                // N is the first free number from the count plus one.
                String id = slug(name);
                Cam c = find(id);
                if (c == null) {
                    c = new Cam();
                    c.id = id;
                    c.name = name;
                    data.cams.add(c);
                }
                // Without append, the camera is reduced to this single position, which makes it a
                // fixed camera.
                if (!append) c.keys.clear();
                c.keys.add(k);
                markChanged();
            }
        });
    }

    // ---------- Boucle principale ----------

    public static synchronized void tick(MinecraftServer s) {
        tickCount++;
        if (data.operator == null) return;

        // Aucune caméra active : rend à l'opérateur le FOV par défaut (une seule fois)
        if (data.active == null) {
            if (resetPending) {
                ServerPlayer op = s.getPlayerList().getPlayerByName(data.operator);
                if (op != null) sendFov(op, 0);
                resetPending = false;
            }
            return;
        }

        Cam c = find(data.active);
        // A scene with no keys leaves the operator untouched, including the FOV.
        if (c == null || c.keys.isEmpty()) return;

        ServerPlayer p = s.getPlayerList().getPlayerByName(data.operator);
        if (p == null) return;

        // --- FOV : envoyé à chaque changement, + réaffirmation toutes les 2s ---
        int fov = currentFov(c);
        // The FOV is resent every 40 ticks (2 s) as well as on change, so a client that missed a
        // packet or joined late catches up.
        if (fov != lastFov || tickCount % 40 == 0) {
            sendFov(p, fov);
            lastFov = fov;
        }

        // --- Position / regard
        if (c.keys.size() == 1) {
            // Caméra fixe : on (ré)applique au changement de scène puis toutes les secondes.
            if (dirty || tickCount % 20 == 0) {
                apply(s, p, c.keys.get(0));
                dirty = false;
            }
            return;
        }

        // Travelling : interpolation suavisée (smoothstep) selon le temps écoulé
        double durationTicks = Math.max(0.5, c.duration) * 20.0;
        // Progress counts from motionStart, so any upsert or scene change restarts the path at its
        // first key. With a duration of 10 s (200 ticks), 100 elapsed ticks give t=0.5.
        double t = (tickCount - motionStart) / durationTicks;
        if (c.loop) {
            // Ping-pong over two periods: t=1.3 becomes 0.7, so the travelling runs back to the
            // first key instead of jumping to it.
            t = t % 2.0;
            if (t > 1.0) t = 2.0 - t; // aller-retour
        } else {
            t = Math.min(t, 1.0);
        }
        apply(s, p, sample(c.keys, t));
    }

    private static void apply(MinecraftServer s, ServerPlayer p, Key k) {
        String name = p.getGameProfile().name();
        // The operator is switched to spectator before the teleport, so the camera path can cross
        // blocks.
        if (!p.isSpectator()) run(s, "gamemode spectator " + name);
        run(s, String.format(Locale.ROOT, "tp %s %.3f %.3f %.3f %.2f %.2f",
                name, k.x, k.y, k.z, k.yaw, k.pitch));
    }

    private static void run(MinecraftServer s, String cmd) {
        // Commands run from the server source with output suppressed, so repeated teleports do not
        // flood the chat or log.
        s.getCommands().performPrefixedCommand(s.createCommandSourceStack().withSuppressedOutput(), cmd);
    }

    // ---------- FOV dynamique ----------

    /** Valeur de FOV (0 = défaut) portée par la scène en cours, ping-pong optionnel entre fovFrom/fovTo. */
    private static int currentFov(Cam c) {
        // A fovFrom of 0 or below means the FOV is left alone. A fovTo of 0 or below means a
        // constant fovFrom.
        if (c.fovFrom <= 0) return 0; // désactivé : on ne touche pas au FOV
        int a = clampFov(c.fovFrom);
        int b = c.fovTo > 0 ? clampFov(c.fovTo) : a;
        if (a == b) return a;
        double durationTicks = Math.max(0.5, c.fovDuration) * 20.0;
        double t = (tickCount - motionStart) / durationTicks;
        if (c.fovLoop) {
            t = t % 2.0;
            if (t > 1.0) t = 2.0 - t;
        } else {
            t = Math.min(t, 1.0);
        }
        t = t * t * (3.0 - 2.0 * t); // suavisation
        // Clamp first and interpolate after, so the result stays within 30..110. From 60 to 90 at
        // half time: 60 + 30*0.5 = 75.
        return (int) Math.round(a + (b - a) * t);
    }

    private static int clampFov(int v) {
        return Math.max(30, Math.min(110, v));
    }

    private static void sendFov(ServerPlayer p, int fov) {
        if (ServerPlayNetworking.canSend(p, FovPayload.TYPE)) {
            ServerPlayNetworking.send(p, new FovPayload(fov));
        }
    }

    private static Key sample(List<Key> keys, double t) {
        int segs = keys.size() - 1;
        double pos = Math.max(0.0, Math.min(1.0, t)) * segs;
        // The index is capped at segs-1 so that t=1 lands at the end of the last segment instead
        // of reading past the list. With 3 keys and t=1, pos is 2, i is 1 and f is 1.
        int i = Math.min((int) Math.floor(pos), segs - 1);
        double f = pos - i;
        // Smoothstep eases each segment in and out, so the speed drops to zero at every key.
        double e = f * f * (3.0 - 2.0 * f); // smoothstep

        Key a = keys.get(i), b = keys.get(i + 1), r = new Key();
        r.x = a.x + (b.x - a.x) * e;
        r.y = a.y + (b.y - a.y) * e;
        r.z = a.z + (b.z - a.z) * e;
        r.yaw = (float) (a.yaw + angleDelta(a.yaw, b.yaw) * e);
        r.pitch = (float) (a.pitch + (b.pitch - a.pitch) * e);
        return r;
    }

    /** Plus courte différence signée entre deux angles. */
    private static double angleDelta(double from, double to) {
        // Adding 540 keeps the remainder positive for deltas down to -540. From 350 to 10 gives
        // (20+540)%360-180 = 20, so yaw turns 20 degrees through 360 instead of 340 back.
        return ((to - from + 540.0) % 360.0) - 180.0;
    }

    // ---------- Utilitaires ----------

    private static Cam find(String id) {
        // A null id never matches, because c.id is the receiver. A cam with a null id would throw
        // here.
        for (Cam c : data.cams) if (c.id.equals(id)) return c;
        return null;
    }

    private static String slug(String name) {
        String s = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
        if (!s.isEmpty()) return s;
        int n = data.cams.size() + 1;
        while (find("cam-" + n) != null) n++; // premier cam-N libre
        return "cam-" + n;
    }

    private static void markChanged() {
        dirty = true;
        save();
    }
}
