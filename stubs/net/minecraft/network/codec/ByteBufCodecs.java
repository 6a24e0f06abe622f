// Stand-in for Minecraft's codecs: a var-int, 7 bits a byte, the high bit set while more follow.
package net.minecraft.network.codec;

import net.minecraft.network.RegistryFriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        public Integer decode(RegistryFriendlyByteBuf buf) {
            int value = 0, shift = 0;
            byte b;
            do {
                b = buf.readByte();
                value |= (b & 0x7F) << shift;
                shift += 7;
            } while (b < 0);
            return value;
        }

        public void encode(RegistryFriendlyByteBuf buf, Integer value) {
            int v = value;
            for (; (v & ~0x7F) != 0; v >>>= 7) buf.writeByte(v & 0x7F | 0x80);
            buf.writeByte(v);
        }
    };
}
