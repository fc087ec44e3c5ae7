/*
 * Captures the server's public key from the login hello packet and exposes it through
 * ServerKeyHolder. The packet's field is read via ClientboundHelloPacketAccessor.
 */
package fr.lorvezo.mod.client.mixin;

import fr.lorvezo.mod.client.auth.ServerKeyHolder;

import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.protocol.login.ClientboundHelloPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientHandshakePacketListenerImpl.class)
public abstract class ClientHandshakeKeyMixin implements ServerKeyHolder {
    /**
     * Volatile makes the stored key visible to readers on other threads. It stays null until the
     * first hello packet is handled.
     */
    @Unique private volatile byte[] janus$serverKey;

    @Inject(method = "handleHello", at = @At("HEAD"))
    private void janus$rememberKey(ClientboundHelloPacket packet, CallbackInfo ci) {
        // The key is stored at the head, before vanilla handling of the packet, and a later hello
        // packet replaces it.
        janus$serverKey = ((ClientboundHelloPacketAccessor) packet).janus$publicKey();
    }

    @Override
    public byte[] janus$serverKey() {
        return janus$serverKey;
    }
}
