/* Stand-in for Fabric API's client login networking (written from the mod's calls): query receivers by channel. */
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.channel.ChannelFutureListener;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public final class ClientLoginNetworking {
    private static final Map<Identifier, LoginQueryRequestHandler> GLOBAL = new ConcurrentHashMap<>();

    private ClientLoginNetworking() {}

    public static boolean registerGlobalReceiver(Identifier channel, LoginQueryRequestHandler handler) {
        return GLOBAL.putIfAbsent(channel, handler) == null;
    }

    /** The receiver for a channel, or null (host side of the dispatch). */
    public static LoginQueryRequestHandler receiver(Identifier channel) { return GLOBAL.get(channel); }

    @FunctionalInterface
    public interface LoginQueryRequestHandler {
        /** A null or null-completed future means "not understood". */
        CompletableFuture<FriendlyByteBuf> receive(Minecraft client, ClientHandshakePacketListenerImpl handler,
                                                   FriendlyByteBuf buf, Consumer<ChannelFutureListener> callbacksConsumer);
    }
}
