/*
 * Answers the server's login-phase authentication challenge. It checks the challenge version,
 * reads a 32-byte nonce and binds it to a hash of the server key taken from the encrypted
 * connection. JanusAccount then signs the result off the client thread. The reply is either status
 * 0 with certificate and signature, or status 1 with a readable message, so the server always
 * receives a well-formed answer.
 */
package fr.lorvezo.mod.client.auth;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;

import io.netty.channel.ChannelFutureListener;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.networking.v1.FriendlyByteBufs;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;

// Compte Janus : réponse au défi d'authentification du serveur.
public final class AuthHandler {

    private AuthHandler() {}

    public static void register() {
        ClientLoginNetworking.registerGlobalReceiver(JanusProtocol.AUTH_CHANNEL, AuthHandler::onChallenge);
    }

    private static CompletableFuture<FriendlyByteBuf> onChallenge(
            final Minecraft client,
            final ClientHandshakePacketListenerImpl handler,
            final FriendlyByteBuf buf,
            final Consumer<ChannelFutureListener> listenerAdder) {

        // Only challenge version 1 is understood. Any other version gets an error reply before the
        // nonce is read.
        final int version = buf.readVarInt();
        if (version != 1) {
            return CompletableFuture.completedFuture(
                    error("Version du défi de compte inconnue (" + version + ") : mets le mod à jour."));
        }
        final byte[] nonce = new byte[32];
        buf.readBytes(nonce);

        // The handler is cast to ServerKeyHolder, so it must implement that interface at runtime.
        // A null key means the connection was not encrypted, and no proof is sent.
        final byte[] serverKey = ((ServerKeyHolder) handler).janus$serverKey();
        if (serverKey == null) {
            return CompletableFuture.completedFuture(
                    error("Le serveur n'a pas chiffré la connexion : identité non transmise."));
        }

        final byte[] message;
        // The signed message is the 18-byte ASCII label, a zero byte, the 32-byte nonce and the
        // 32-byte SHA-256 of the server key, 83 bytes in all. This ties the signature to this
        // challenge and this server key.
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(JanusProtocol.AUTH_DOMAIN.getBytes(StandardCharsets.US_ASCII));
            out.write(0);
            out.write(nonce);
            out.write(MessageDigest.getInstance("SHA-256").digest(serverKey));
            message = out.toByteArray();
        } catch (final Exception e) {
            return CompletableFuture.completedFuture(error("Erreur interne du mod : " + e));
        }

        // HTTP + signature bloquent : faits hors du thread client.
        return JanusAccount.prove(message).handle((proof, failed) -> {
            if (failed != null) {
                // Async failures usually arrive wrapped in CompletionException, and it is the
                // inner cause that carries the message meant for the player.
                final Throwable cause = failed instanceof CompletionException
                        && failed.getCause() != null ? failed.getCause() : failed;
                JanusMod.LOGGER.warn("Compte Janus : {}", cause.getMessage());
                return error(cause.getMessage());
            }
            final FriendlyByteBuf answer = FriendlyByteBufs.create();
            // Success layout: status 0, the certificate string capped at 4096 characters, then the
            // signature length as a VarInt followed by the signature bytes.
            answer.writeVarInt(0);
            answer.writeUtf(proof.certificate(), 4096);
            answer.writeVarInt(proof.signature().length);
            answer.writeBytes(proof.signature());
            return answer;
        });
    }

    private static FriendlyByteBuf error(final String message) {
        final FriendlyByteBuf answer = FriendlyByteBufs.create();
        answer.writeVarInt(1);
        answer.writeUtf(message == null ? "Erreur inconnue" : message, 4096);
        return answer;
    }
}
