/* Stand-in for the game's server status pinger (written from the mod's calls): a status request over the stand-in link. */
package net.minecraft.client.multiplayer;

import host.server.Frames;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.server.network.EventLoopGroupHolder;

public class ServerStatusPinger {
    private final List<Socket> open = new CopyOnWriteArrayList<>();

    /** Asks the server for its status (blocking, on the caller's thread); onResponse runs once it answered. */
    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onResponse,
                           EventLoopGroupHolder loop) throws UnknownHostException {
        ServerAddress address = ServerAddress.parseString(data.ip);
        long start = System.nanoTime();
        Socket socket = new Socket();
        open.add(socket);
        try {
            socket.connect(new InetSocketAddress(address.getHost(), address.getPort()), 3000);
            socket.setSoTimeout(3000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            Frames.write(out, Frames.STATUS_REQUEST, new byte[0]);
            Frames.Frame reply = Frames.read(new DataInputStream(socket.getInputStream()));
            if (reply != null && reply.type() == Frames.STATUS_RESPONSE) {
                data.motd = reply.body().readUtf();
                data.ping = (System.nanoTime() - start) / 1_000_000L;
                onPersistentDataChange.run();
                onResponse.run();
            }
        } catch (UnknownHostException e) {
            throw e;
        } catch (Exception e) {
            data.ping = -1;
        } finally {
            open.remove(socket);
            try { socket.close(); } catch (Exception ignored) {}
        }
    }

    public void tick() {
        // Answers are delivered on the pinging thread; nothing is left to poll here.
    }

    public void removeAll() {
        for (Socket s : open) {
            try { s.close(); } catch (Exception ignored) {}
        }
        open.clear();
    }
}
