/* Stand-in for Fabric API's client login connection events (written from the mod's calls). */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;

/**
 * Each invoker passes the handshake listener and client to every listener registered on its event,
 * in registration order.
 */
public final class ClientLoginConnectionEvents {
    private ClientLoginConnectionEvents() {}

    public static final Event<Init> INIT = Event.create(l -> (h, c) -> l.forEach(x -> x.onLoginStart(h, c)));
    public static final Event<QueryStart> QUERY_START = Event.create(l -> (h, c) -> l.forEach(x -> x.onLoginQueryStart(h, c)));
    public static final Event<Disconnect> DISCONNECT = Event.create(l -> (h, c) -> l.forEach(x -> x.onLoginDisconnect(h, c)));

    @FunctionalInterface
    public interface Init { void onLoginStart(ClientHandshakePacketListenerImpl handler, Minecraft client); }

    @FunctionalInterface
    public interface QueryStart { void onLoginQueryStart(ClientHandshakePacketListenerImpl handler, Minecraft client); }

    @FunctionalInterface
    public interface Disconnect { void onLoginDisconnect(ClientHandshakePacketListenerImpl handler, Minecraft client); }
}
