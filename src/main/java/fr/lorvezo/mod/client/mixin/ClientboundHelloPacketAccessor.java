/*
 * Exposes the hello packet's private publicKey field so the handshake hook can read the raw key
 * bytes.
 */
package fr.lorvezo.mod.client.mixin;

import net.minecraft.network.protocol.login.ClientboundHelloPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientboundHelloPacket.class)
public interface ClientboundHelloPacketAccessor {
    @Accessor("publicKey")
    byte[] janus$publicKey();
}
