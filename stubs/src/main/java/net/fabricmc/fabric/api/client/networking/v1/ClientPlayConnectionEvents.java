/* Stand-in for Fabric API's client play connection events (written from the mod's calls). */
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

/**
 * Each invoker forwards its arguments to every listener registered on its event, in registration
 * order.
 */
public final class ClientPlayConnectionEvents {
    private ClientPlayConnectionEvents() {}

    public static final Event<Init> INIT = Event.create(l -> (h, c) -> l.forEach(x -> x.onPlayInit(h, c)));
    public static final Event<Join> JOIN = Event.create(l -> (h, s, c) -> l.forEach(x -> x.onPlayReady(h, s, c)));
    public static final Event<Disconnect> DISCONNECT = Event.create(l -> (h, c) -> l.forEach(x -> x.onPlayDisconnect(h, c)));

    @FunctionalInterface
    public interface Init { void onPlayInit(ClientPacketListener handler, Minecraft client); }

    @FunctionalInterface
    public interface Join { void onPlayReady(ClientPacketListener handler, PacketSender sender, Minecraft client); }

    @FunctionalInterface
    public interface Disconnect { void onPlayDisconnect(ClientPacketListener handler, Minecraft client); }
}
