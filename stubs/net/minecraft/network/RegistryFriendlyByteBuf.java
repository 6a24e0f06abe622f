// Stand-in for Minecraft's packet buffer: a small byte buffer.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int read;

    public void writeByte(int b) {
        written.write(b);
    }

    public byte readByte() {
        return written.toByteArray()[read++];
    }
}
