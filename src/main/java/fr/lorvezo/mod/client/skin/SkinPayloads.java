/*
 * Carries appearance and emote messages from the server to the client and routes them to their
 * handlers. ServerMessage's codec turns the wire bytes into a record through read, and write emits
 * the same layout in the same order, so the two must change together. The first unsigned byte is
 * the kind, and it decides how much follows the UUID. Once register has run, its receiver hands
 * kind 0 to BedrockSkins.define, kind 1 to BedrockSkins.remove and kind 2 to EmoteAnimator.start.
 */
package fr.lorvezo.mod.client.skin;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Le canal d'apparence : 0 définit une apparence, 1 la retire, 2 lance une emote.
 */
public final class SkinPayloads {
    private SkinPayloads() {
    }

    /**
     * Une texture animée : son type, le nombre d'images empilées
     * verticalement dans l'image, le drapeau d'expression
     * (1 = yeux qui clignent, autre = défilement continu), le nom de sa
     * géométrie et son image.
     */
    public record Animation(int type, float frames, int expression, String geometryName, byte[] png) {
    }

    /**
     * One record serves every kind; fields a kind does not carry get empty arrays, empty strings,
     * an empty list or zero rather than null, so handlers can call length or isEmpty on them
     * directly.
     */
    public record ServerMessage(
            int kind,
            UUID uuid,
            boolean slim,
            byte[] png,
            String geometryName,
            String geometryJson,
            byte[] capePng,
            List<Animation> animations,
            String emoteId,
            int emoteTicks
    ) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ServerMessage> TYPE = new CustomPacketPayload.Type<>(JanusProtocol.SKIN_CHANNEL);
        /**
         * Both lambdas delegate to read and write below, which keep the byte layout in one place.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessage> CODEC = CustomPacketPayload.codec(
                (message, buf) -> message.write(buf),
                buf -> read(buf)
        );

        private static ServerMessage read(FriendlyByteBuf buf) {
            int kind = buf.readUnsignedByte();
            UUID uuid = buf.readUUID();
            // Emote: the id is read with a 256-character limit, then the duration in ticks as a
            // VarInt; EmoteAnimator treats zero or less as 60 ticks.
            if (kind == 2) {
                String emoteId = buf.readUtf(256);
                int ticks = buf.readVarInt();
                return new ServerMessage(kind, uuid, false, new byte[0], "", "", new byte[0], List.of(), emoteId, ticks);
            }
            // Kind 1 and any unknown kind carry nothing after the UUID.
            if (kind != 0) {
                return new ServerMessage(kind, uuid, false, new byte[0], "", "", new byte[0], List.of(), "", 0);
            }
            boolean slim = buf.readBoolean();
            // Every byte block is preceded by its length as a VarInt, and the array is sized from
            // it before filling; a cape block of length 0 means no cape.
            byte[] png = new byte[buf.readVarInt()];
            buf.readBytes(png);
            String geometryName = buf.readUtf(256);
            byte[] geometry = new byte[buf.readVarInt()];
            buf.readBytes(geometry);
            byte[] cape = new byte[buf.readVarInt()];
            buf.readBytes(cape);
            // Each animation entry holds a type byte, the frame count as a float, an expression
            // byte, a geometry name of at most 256 characters and a length-prefixed PNG.
            int animCount = buf.readVarInt();
            List<Animation> animations = new ArrayList<>();
            for (int i = 0; i < animCount; i++) {
                int type = buf.readUnsignedByte();
                float frames = buf.readFloat();
                int expression = buf.readUnsignedByte();
                String animGeometry = buf.readUtf(256);
                byte[] animPng = new byte[buf.readVarInt()];
                buf.readBytes(animPng);
                animations.add(new Animation(type, frames, expression, animGeometry, animPng));
            }
            // The geometry JSON travels as raw UTF-8 bytes with a VarInt length rather than as a
            // length-limited string, and is decoded back to text here.
            return new ServerMessage(kind, uuid, slim, png, geometryName, new String(geometry, StandardCharsets.UTF_8), cape, animations, "", 0);
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeByte(kind);
            buf.writeUUID(uuid);
            if (kind == 2) {
                buf.writeUtf(emoteId);
                buf.writeVarInt(emoteTicks);
                return;
            }
            // Kind 1 and unknown kinds stop after the UUID, matching read.
            if (kind != 0) {
                return;
            }
            buf.writeBoolean(slim);
            buf.writeVarInt(png.length);
            buf.writeBytes(png);
            buf.writeUtf(geometryName);
            byte[] geometry = geometryJson.getBytes(StandardCharsets.UTF_8);
            buf.writeVarInt(geometry.length);
            buf.writeBytes(geometry);
            buf.writeVarInt(capePng.length);
            buf.writeBytes(capePng);
            buf.writeVarInt(animations.size());
            for (Animation animation : animations) {
                // writeByte keeps the low 8 bits, and read gets them back with readUnsignedByte,
                // so type and expression survive the round trip for values 0 to 255.
                buf.writeByte(animation.type());
                buf.writeFloat(animation.frames());
                buf.writeByte(animation.expression());
                buf.writeUtf(animation.geometryName());
                buf.writeVarInt(animation.png().length);
                buf.writeBytes(animation.png());
            }
        }

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public static void register() {
        // The payload type and its codec are registered for the clientbound play phase first, so
        // the receiver below is bound to a known type.
        PayloadTypeRegistry.clientboundPlay().register(ServerMessage.TYPE, ServerMessage.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(ServerMessage.TYPE, (message, context) -> {
            switch (message.kind()) {
                case 0 -> {
                    BedrockSkins.define(message.uuid(), message.slim(), message.png(), message.geometryName(), message.geometryJson(), message.capePng(), message.animations());
                    JanusMod.LOGGER.info("Apparence recue pour {} ({} o d'image, geometrie {}, cape {}, {} texture(s) animee(s))",
                            message.uuid(), message.png().length, message.geometryName().isEmpty() ? "standard" : message.geometryName(), message.capePng().length > 0 ? "oui" : "non", message.animations().size());
                }
                case 1 -> BedrockSkins.remove(message.uuid());
                case 2 -> EmoteAnimator.start(message.uuid(), message.emoteId(), message.emoteTicks());
                // Unknown kinds reach the client decoded but are ignored.
                default -> {
                }
            }
        });
    }
}
