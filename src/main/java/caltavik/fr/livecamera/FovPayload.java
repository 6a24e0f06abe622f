/*
 * Carries one integer FOV from server to client, where 0 means the default and CameraManager
 * otherwise sends a value clamped to 30 through 110.
 */
package caltavik.fr.livecamera;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Paquet custom serveur→client : applique un FOV verrouillé au joueur-operateur (0 = défaut). */
public record FovPayload(int fov) implements CustomPacketPayload {

    public static final Type<FovPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("livecamera", "fov"));

    /**
     * The value travels as a VarInt, so any FOV from 0 to 110 fits in one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FovPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, FovPayload::fov, FovPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
