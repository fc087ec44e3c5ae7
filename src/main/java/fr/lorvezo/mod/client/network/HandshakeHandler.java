/*
 * Answers the Janus server's login-phase query on the handshake channel. The server's protocol
 * number and version are read first and stored by starting a server session. A protocol other than
 * 32 is only logged as a warning. In every case a reply is built with a fixed field order:
 * protocol, mod version, item base, item count, block-state base, block-item base and a control
 * value. That order must match whatever the server reads.
 */
package fr.lorvezo.mod.client.network;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.block.JanusBlocks;
import fr.lorvezo.mod.client.JanusServerSession;
import fr.lorvezo.mod.item.JanusItems;

import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.networking.v1.FriendlyByteBufs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Répond au handshake login du serveur Janus.
 *
 * Échange (protocole 32) : le serveur émet {@code varint protocole} + {@code String version} ; le client
 * répond avec son protocole, sa version de mod, la base et le nombre d'items, les bases de blocs (état / item)
 * et une valeur de contrôle.
 */
public final class HandshakeHandler {

    private HandshakeHandler() {
    }

    /** Branche le receveur sur {@link JanusProtocol#HANDSHAKE_CHANNEL}. */
    public static void register() {
        // A global receiver applies to every login that receives a query on this channel,
        // whichever server is being joined.
        ClientLoginNetworking.registerGlobalReceiver(JanusProtocol.HANDSHAKE_CHANNEL, HandshakeHandler::onHandshake);
    }

    /**
     * Reçoit la requête, initialise la session, et retourne la réponse adressée au serveur.
     */
    private static CompletableFuture<FriendlyByteBuf> onHandshake(
        Minecraft client,
        ClientHandshakePacketListenerImpl handler,
        FriendlyByteBuf request,
        Consumer<ChannelFutureListener> listenerAdder
    ) {
        // Requête serveur : varint(protocole) + UTF(version)
        int serverProtocol = request.readVarInt();
        String serverVersion = request.readUtf();

        // The session starts before the protocol check, so the server's version and protocol are
        // recorded even when they do not match.
        JanusServerSession.begin(serverVersion, serverProtocol);

        // Le serveur et ce mod doivent parler le même protocole.
        String modVersion = JanusMod.version();
        // A mismatch only changes the log level; the reply below is still sent, and it is the
        // server that accepts or refuses.
        if (serverProtocol == JanusProtocol.PROTOCOL_VERSION) {
            JanusMod.LOGGER.info(
                "Serveur Janus {} (protocole {}) : handshake, reponse mod {}",
                serverVersion, serverProtocol, modVersion);
        } else {
            JanusMod.LOGGER.warn(
                "Serveur Janus {} au protocole {} alors que ce mod parle le protocole {} : le serveur va probablement refuser la connexion",
                serverVersion, serverProtocol, JanusProtocol.PROTOCOL_VERSION);
        }

        // Réponse mod.
        FriendlyByteBuf answer = FriendlyByteBufs.create();
        // The client always declares 32, never an echo of serverProtocol.
        answer.writeVarInt(JanusProtocol.PROTOCOL_VERSION);
        answer.writeUtf(modVersion);
        answer.writeVarInt(JanusItems.baseId()); // base de la couche item
        answer.writeVarInt(JanusItems.POOL_SIZE); // nombre d'items exposés
        answer.writeVarInt(JanusBlocks.baseStateId()); // base des états-bloc
        answer.writeVarInt(JanusBlocks.baseItemId()); // base des items de blocs
        answer.writeVarInt(2048); // valeur de contrôle
        // The future is already complete, so the reply goes out without waiting on any other work.
        return CompletableFuture.completedFuture(answer);
    }
}
