/*
 * Defines the two payload records that share the UI channel, one for each direction, each with a
 * hand-written codec keyed by a leading unsigned byte. It registers them with Fabric, along with a
 * receiver that dispatches server messages to forms, HUD state, screens and the mirrored view.
 * Decoding checks every length before it allocates or reads. Two kinds act during decoding itself:
 * 6 is inflated and becomes kind 5, and 7 arms the reconnect countdown. The send helpers build
 * ClientMessage values with 0, null or -1 in unused fields, and write encodes only what each kind
 * needs.
 */
package fr.lorvezo.mod.client.network;

import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.client.hud.HudState;
import fr.lorvezo.mod.client.hud.ScreenState;
import fr.lorvezo.mod.client.menu.ReconnectState;
import fr.lorvezo.mod.client.ui.FormManager;
import fr.lorvezo.mod.client.world.WorldView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Enregistrement des payloads du canal d'interface ({@link JanusProtocol#UI_CHANNEL}).
 * Codecs manuels.
 *
 * <p>Payload SERVEUR → CLIENT : message d'UI typé par le premier octet — {@code 0} = formulaire
 * ({@code [varInt formId][String json]}), {@code 1} = fermeture serveur, {@code 2} = définir une image HUD,
 * {@code 3} = layout HUD, {@code 4} = lignes HUD, {@code 5} = écrans, {@code 6} = les mêmes écrans
 * compressés (deflate), {@code 7} = reconnexion ({@code [varInt secondes][String texte]}),
 * {@code 8} / {@code 9} = vue miroir activée / désactivée.
 * Payload CLIENT → SERVEUR : réponse de formulaire ({@code [0][varInt formId][optional String json][optional u8 motif]}),
 * clic de bouton d'écran ({@code [1][String bouton]}), clic dans un écran ({@code [2][varInt slot]}),
 * saisie de texte ({@code [3][varInt slot][String texte]}), demande d'ouverture de l'inventaire ({@code [4]}).
 */
public final class UiPayloads {

    private UiPayloads() {
    }

    /** Enregistre les deux directions côté client et branche le receveur serveur→client. */
    public static void register() {
        // Both directions are registered on the client because both records use the same channel
        // id; each registry maps that id to its own codec.
        PayloadTypeRegistry.clientboundPlay().register(ServerMessage.TYPE, ServerMessage.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ClientMessage.TYPE, ClientMessage.CODEC);

        ClientPlayNetworking.registerGlobalReceiver(ServerMessage.TYPE, (message, ctx) -> {
            // Kind 6 never reaches this switch as 6, since read already turned it into 5. Kind 7
            // falls into default, but its effect already took place when the message was decoded.
            switch (message.kind()) {
                case JanusProtocol.UI_S2C_OPEN_FORM -> FormManager.open(ctx.client(), message.formId(), message.json());
                case JanusProtocol.UI_S2C_CLOSE_FORM -> FormManager.closeFromServer(ctx.client());
                case JanusProtocol.UI_S2C_HUD_IMAGE -> HudState.defineImage(message.key(), message.bytes());
                case JanusProtocol.UI_S2C_HUD_LAYOUT -> HudState.setLayout(message.json());
                case JanusProtocol.UI_S2C_HUD_LINES -> HudState.setLines(message.lines());
                case JanusProtocol.UI_S2C_SCREEN_DEFINE -> ScreenState.setScreens(message.json());
                case JanusProtocol.UI_S2C_WORLD_VIEW_MIRROR -> WorldView.set(ctx.client(), true);
                case JanusProtocol.UI_S2C_WORLD_VIEW_NORMAL -> WorldView.set(ctx.client(), false);
                default -> { /* type inconnu : ignoré */ }
            }
        });
    }

    /** Envoie la réponse d'un formulaire (cancelReason = -1 pour soumis, sinon le motif). */
    public static void sendFormResponse(int formId, String json, int cancelReason) {
        // With -1 the encoder writes a false flag and no reason byte; a submitted form passes its
        // JSON, while a cancelled one may pass null.
        ClientPlayNetworking.send(new ClientMessage(JanusProtocol.UI_C2S_FORM_RESPONSE, formId, json, cancelReason, null));
    }

    /** Envoie le clic du bouton d'un écran. */
    public static void sendScreenButton(String buttonKey) {
        // The key travels in the key field; formId stays 0 and is not written for this kind.
        ClientPlayNetworking.send(new ClientMessage(JanusProtocol.UI_C2S_SCREEN_BUTTON, 0, null, -1, buttonKey));
    }

    /** Envoie le clic d'un joueur dans l'écran ouvert. */
    public static void sendScreenClick(int serial) {
        // The serial is carried in formId, which the kind-2 encoder writes as a single varint.
        ClientPlayNetworking.send(new ClientMessage(JanusProtocol.UI_C2S_SCREEN_CLICK, serial, null, -1, null));
    }

    /** Demande au serveur d'ouvrir l'inventaire du joueur. */
    public static void sendOpenInventory() {
        ClientPlayNetworking.send(new ClientMessage(JanusProtocol.UI_C2S_OPEN_INVENTORY, 0, null, -1, null));
    }

    /**
     * Envoie le texte saisi dans un champ d'écran, tronqué à {@link #SCREEN_FIELD_MAX} caractères
     * ({@code null} devient une chaîne vide).
     */
    public static void sendScreenInput(int serial, String text) {
        // For example, a 200-character entry keeps only its first 150 characters; the decoder for
        // kind 3 accepts up to 160.
        String t = text == null ? "" : text.length() > SCREEN_FIELD_MAX ? text.substring(0, SCREEN_FIELD_MAX) : text;
        ClientPlayNetworking.send(new ClientMessage(JanusProtocol.UI_C2S_SCREEN_INPUT, serial, null, -1, t));
    }

    /** Longueur maximale du texte envoyé pour un champ d'écran. */
    private static final int SCREEN_FIELD_MAX = 150;

    /** Message serveur → client, typé par un octet en tête. */
    public record ServerMessage(
        int       kind,
        int       formId,
        String    json,
        String    key,
        byte[]    bytes,
        List<String> lines
    ) implements CustomPacketPayload {

        public static final Type<ServerMessage> TYPE =
            new Type<>(JanusProtocol.UI_CHANNEL);

        public static final StreamCodec<RegistryFriendlyByteBuf, ServerMessage> CODEC =
            CustomPacketPayload.codec(ServerMessage::write, ServerMessage::read);

        private static ServerMessage read(FriendlyByteBuf buf) {
            // The kind is read as an unsigned byte, 0 to 255; kinds with no body (1, 8, 9 and any
            // unknown value) fall to default.
            int k = buf.readUnsignedByte();
            switch (k) {
                // Formulaire : formId puis JSON.
                case JanusProtocol.UI_S2C_OPEN_FORM -> {
                    int id = buf.readVarInt();
                    // The 204800 limit caps the string length the reader will accept, so an
                    // oversized form fails to decode instead of being kept.
                    String json = buf.readUtf(JanusProtocol.UI_FORM_JSON_MAX);
                    return new ServerMessage(k, id, json, null, null, null);
                }
                // Image HUD : clé puis octets de taille bornée.
                case JanusProtocol.UI_S2C_HUD_IMAGE -> {
                    String key = buf.readUtf(64);
                    int len = buf.readVarInt();
                    // The length is checked before the array is allocated, so a negative or huge
                    // varint throws instead of allocating; for example, 300000 is refused.
                    if (len < 0 || len > 204800) {
                        throw new IllegalArgumentException("image HUD trop grosse");
                    }
                    byte[] b = new byte[len];
                    buf.readBytes(b);
                    return new ServerMessage(k, 0, null, key, b, null);
                }
                case JanusProtocol.UI_S2C_HUD_LAYOUT, JanusProtocol.UI_S2C_SCREEN_DEFINE -> {
                    return new ServerMessage(k, 0, buf.readUtf(204800), null, null, null);
                }
                case JanusProtocol.UI_S2C_HUD_LINES -> {
                    int n = buf.readVarInt();
                    // At most 256 lines of at most 4096 characters each are accepted, and the list
                    // is presized to the checked count.
                    if (n < 0 || n > 256) {
                        throw new IllegalArgumentException("trop de lignes HUD");
                    }
                    List<String> lines = new ArrayList<>(n);
                    for (int i = 0; i < n; i++) {
                        lines.add(buf.readUtf(4096));
                    }
                    return new ServerMessage(k, 0, null, null, null, lines);
                }
                // `5` mais compressé (deflate du JSON) : [varInt taille brute][varInt taille compressée][octets].
                case JanusProtocol.UI_S2C_SCREEN_DEFINE_Z -> {
                    int rawLen = buf.readVarInt();
                    int zLen = buf.readVarInt();
                    // The raw size is capped at 8388608 bytes and the compressed size at 204800,
                    // both before any allocation, because inflate allocates rawLen bytes up front.
                    if (rawLen < 0 || rawLen > JanusProtocol.UI_SCREENS_JSON_MAX || zLen < 0 || zLen > 204800) {
                        throw new IllegalArgumentException("écrans compressés : tailles invalides");
                    }
                    byte[] z = new byte[zLen];
                    buf.readBytes(z);
                    // The record is built with kind 5, so the receiver and write treat it exactly
                    // like uncompressed screens; encoding it again produces plain kind 5.
                    return new ServerMessage(JanusProtocol.UI_S2C_SCREEN_DEFINE, 0, inflate(z, rawLen), null, null, null);
                }
                // Reconnexion : arme le compte à rebours dès la lecture.
                case JanusProtocol.UI_S2C_RECONNECT -> {
                    int seconds = buf.readVarInt();
                    String reason = buf.readUtf(1024);
                    // Arming happens at decode time, which is why the receiver's switch needs no
                    // case for kind 7.
                    ReconnectState.arm(Minecraft.getInstance(), seconds, reason);
                    return new ServerMessage(k, seconds, reason, null, null, null);
                }
                default -> {
                    // The message keeps its original kind, so the receiver still sees 8 or 9 and
                    // ignores any other value.
                    return new ServerMessage(k, 0, null, null, null, null);
                }
            }
        }

        /** Décompresse un deflate à taille attendue : contenu tronqué ou invalide donnent une IAE. */
        private static String inflate(byte[] z, int rawLen) {
            Inflater inflater = new Inflater();
            try {
                inflater.setInput(z);
                // The output buffer has exactly rawLen bytes, so at most rawLen bytes are produced
                // and any further inflated data is never read.
                byte[] out = new byte[rawLen];
                int produced = 0;
                // Example: with rawLen 1000, calls that yield 600 and then 400 bytes stop the loop
                // at 1000; a stream that finishes after 600 leaves produced short.
                while (produced < rawLen && !inflater.finished()) {
                    int n = inflater.inflate(out, produced, rawLen - produced);
                    // A zero return while the inflater wants more input or a dictionary means no
                    // progress is possible, so the loop stops instead of spinning.
                    if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        break;
                    }
                    produced += n;
                }
                // Any shortfall, whether from an early end of stream or from running out of input,
                // becomes an IllegalArgumentException.
                if (produced != rawLen) {
                    throw new IllegalArgumentException("écrans compressés : contenu tronqué");
                }
                return new String(out, StandardCharsets.UTF_8);
            } catch (DataFormatException e) {
                throw new IllegalArgumentException("écrans compressés : données invalides", e);
            } finally {
                // end() releases the inflater's native resources on every path, including the
                // exception paths.
                inflater.end();
            }
        }

        private void write(FriendlyByteBuf buf) {
            // The byte written here is read back with readUnsignedByte, so kind must stay in
            // 0..255.
            buf.writeByte(kind);
            switch (kind) {
                case JanusProtocol.UI_S2C_OPEN_FORM -> {
                    buf.writeVarInt(formId);
                    buf.writeUtf(json, JanusProtocol.UI_FORM_JSON_MAX);
                }
                case JanusProtocol.UI_S2C_HUD_IMAGE -> {
                    buf.writeUtf(key, 64);
                    // A length prefix lets read check the size before allocating, the counterpart
                    // of the check in read.
                    buf.writeVarInt(bytes.length);
                    buf.writeBytes(bytes);
                }
                case JanusProtocol.UI_S2C_HUD_LAYOUT, JanusProtocol.UI_S2C_SCREEN_DEFINE -> buf.writeUtf(json, 204800);
                case JanusProtocol.UI_S2C_HUD_LINES -> {
                    buf.writeVarInt(lines.size());
                    for (String line : lines) {
                        buf.writeUtf(line, 4096);
                    }
                }
                case JanusProtocol.UI_S2C_RECONNECT -> {
                    // Seconds and reason are written from formId and json, in the order read
                    // expects.
                    buf.writeVarInt(formId);
                    buf.writeUtf(json, 1024);
                }
                default -> { }
            }
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Message client → serveur. */
    public record ClientMessage(
        int       kind,
        int       formId,
        String    json,
        int       cancelReason,
        // texte saisi ou clé de bouton ; null pour les autres messages
        String    key
    ) implements CustomPacketPayload {

        public static final Type<ClientMessage> TYPE =
            new Type<>(JanusProtocol.UI_CHANNEL);

        public static final StreamCodec<RegistryFriendlyByteBuf, ClientMessage> CODEC =
            CustomPacketPayload.codec(ClientMessage::write, ClientMessage::read);

        private static ClientMessage read(FriendlyByteBuf buf) {
            // Kinds 1 to 4 are tested explicitly; 0 and every unknown kind fall through to the
            // form-response layout at the end.
            int kind = buf.readUnsignedByte();
            if (kind == JanusProtocol.UI_C2S_SCREEN_BUTTON) {
                // clé de bouton d'écran
                return new ClientMessage(kind, 0, null, -1, buf.readUtf(MAX_BUTTON_KEY));
            }
            if (kind == JanusProtocol.UI_C2S_SCREEN_CLICK) {
                // clic dans l'écran ouvert : juste le slot
                return new ClientMessage(kind, buf.readVarInt(), null, -1, null);
            }
            if (kind == JanusProtocol.UI_C2S_OPEN_INVENTORY) {
                return new ClientMessage(kind, 0, null, -1, null);
            }
            // saisie de texte : slot puis texte borné
            if (kind == JanusProtocol.UI_C2S_SCREEN_INPUT) {
                // The bound of 160 lets through any text trimmed to SCREEN_FIELD_MAX on the
                // sending side.
                return new ClientMessage(kind, buf.readVarInt(), null, -1, buf.readUtf(160));
            }
            int formId = buf.readVarInt();
            // A boolean flag marks whether JSON follows; when it is absent, json stays null.
            String json = buf.readBoolean() ? buf.readUtf() : null;
            // A second flag marks a reason byte; when it is absent, cancelReason becomes -1,
            // matching the sender's convention for a submitted form.
            int cancel = buf.readBoolean() ? buf.readUnsignedByte() : -1;
            return new ClientMessage(kind, formId, json, cancel, null);
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeByte(kind);
            if (kind == JanusProtocol.UI_C2S_SCREEN_BUTTON) {
                buf.writeUtf(key, MAX_BUTTON_KEY);
                return;
            }
            if (kind == JanusProtocol.UI_C2S_SCREEN_CLICK) {
                buf.writeVarInt(formId);
                return;
            }
            if (kind == JanusProtocol.UI_C2S_OPEN_INVENTORY) {
                return;
            }
            if (kind == JanusProtocol.UI_C2S_SCREEN_INPUT) {
                buf.writeVarInt(formId);
                buf.writeUtf(key, 160);
                return;
            }
            // This is the layout read expects for kind 0 and any unknown kind: varint id, an
            // optional JSON string and an optional reason byte.
            buf.writeVarInt(formId);
            buf.writeBoolean(json != null);
            if (json != null) {
                buf.writeUtf(json);
            }
            // Any non-negative reason is flagged and written as one byte; -1 writes only a false
            // flag.
            buf.writeBoolean(cancelReason >= 0);
            if (cancelReason >= 0) {
                buf.writeByte(cancelReason);
            }
        }

        /** Longueur maximale d'une clé de bouton. */
        private static final int MAX_BUTTON_KEY = 64;

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
