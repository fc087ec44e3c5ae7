/* Stand-in for the game's network byte buffer (written from the mod's calls): a netty ByteBuf with the game's varint/utf encodings. */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Unlike the game's buffer, which extends ByteBuf itself, this stub wraps one and offers only the
 * methods listed here.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    /** The bytes not read yet (host helper). */
    public byte[] toByteArray() {
        byte[] b = new byte[source.readableBytes()];
        source.getBytes(source.readerIndex(), b);
        return b;
    }

    public static FriendlyByteBuf of(byte[] bytes) { return new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes)); }

    public int readVarInt() {
        int value = 0, shift = 0;
        while (true) {
            byte b = source.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
            shift += 7;
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
        }
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    public String readUtf() { return readUtf(32767); }

    public String readUtf(int maxLength) {
        int len = readVarInt();
        // The game throws netty's DecoderException for each of these length checks; this stub
        // throws IllegalArgumentException, or IndexOutOfBoundsException when too few bytes remain.
        if (len < 0 || len > maxLength * 3) throw new IllegalArgumentException("String too long: " + len + " bytes");
        if (len > source.readableBytes()) throw new IndexOutOfBoundsException("String of " + len + " bytes, " + source.readableBytes() + " left");
        String s = source.toString(source.readerIndex(), len, StandardCharsets.UTF_8);
        source.skipBytes(len);
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " > " + maxLength);
        return s;
    }

    public FriendlyByteBuf writeUtf(String s) { return writeUtf(s, 32767); }

    public FriendlyByteBuf writeUtf(String s, int maxLength) {
        // The game throws netty's EncoderException here; this stub throws
        // IllegalArgumentException.
        if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " > " + maxLength);
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(b.length);
        source.writeBytes(b);
        return this;
    }

    public FriendlyByteBuf readBytes(byte[] dst) { source.readBytes(dst); return this; }
    public FriendlyByteBuf writeBytes(byte[] src) { source.writeBytes(src); return this; }
    public short readUnsignedByte() { return source.readUnsignedByte(); }
    public byte readByte() { return source.readByte(); }
    public FriendlyByteBuf writeByte(int b) { source.writeByte(b); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeBoolean(boolean b) { source.writeBoolean(b); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeFloat(float f) { source.writeFloat(f); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeInt(int i) { source.writeInt(i); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeLong(long l) { source.writeLong(l); return this; }
    public int readableBytes() { return source.readableBytes(); }

    public UUID readUUID() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf writeUUID(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }
}
