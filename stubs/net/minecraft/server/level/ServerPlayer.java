// Stand-in for Minecraft's server player: name, position, look and game mode.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

public class ServerPlayer {
    private final GameProfile profile;
    public double x, y, z;
    public float yRot, xRot;
    public boolean spectator;

    public ServerPlayer(String name) {
        profile = new GameProfile(name);
    }

    public GameProfile getGameProfile() { return profile; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public boolean isSpectator() { return spectator; }
}
