/* Host framing between the stand-in game client and the stand-in game server: int length, u8 type, body. */
package host.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import net.minecraft.network.FriendlyByteBuf;

public final class Frames {
    // client -> server
    public static final int LOGIN_START = 0, LOGIN_REPLY = 1, PLAY = 2, COMMAND = 3, STATUS_REQUEST = 4,
            CONTAINER_CLOSE = 5;
    // server -> client
    public static final int HELLO = 10, LOGIN_QUERY = 11, LOGIN_SUCCESS = 12, PLAY_S = 13, DISCONNECT = 14,
            STATUS_RESPONSE = 15, OPEN_SCREEN = 16, LOADING = 17,
            ADD_PLAYER = 30;
    /** A vanilla play packet the stand-in reduces to one line: "chat TEXT", "air N", "effect ID|none", "spawn NAME". */
    public static final int GAME = 20;

    private Frames() {}

    public record Frame(int type, FriendlyByteBuf body) {}

    public static void write(DataOutputStream out, int type, byte[] body) throws IOException {
        synchronized (out) {
            out.writeInt(body.length + 1);
            out.writeByte(type);
            out.write(body);
            out.flush();
        }
    }

    /** The next frame, or null when the other side closed the link. */
    public static Frame read(DataInputStream in) throws IOException {
        int len;
        try {
            len = in.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (len < 1 || len > (1 << 24)) throw new IOException("Bad frame length " + len);
        int type = in.readUnsignedByte();
        byte[] body = new byte[len - 1];
        in.readFully(body);
        return new Frame(type, FriendlyByteBuf.of(body));
    }
}
