package fr.lorvezo.mod.client.camera;

import fr.lorvezo.mod.JanusProtocol;
import fr.lorvezo.mod.client.JanusServerSession;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Effets de cinematique cote client : fondu colore, champ de vision anime avec easing, secousses.
 *
 * <p>Le fondu se dessine en element de HUD, ajoute en fin de pile.</p>
 *
 * <p>Proto sur le canal "camera". Octet de tête :</p>
 * <ul>
 *   <li>1 FADE : u8 R, u8 G, u8 B, f32 fade_in, f32 hold, f32 fade_out (secondes)</li>
 *   <li>2 FOV : f32 (&lt;= 0 = FOV d'origine), f32 duration, u8 easing</li>
 *   <li>3 SHAKE : f32 intensity, f32 duration, u8 (0 = position, sinon rotation)</li>
 *   <li>4 RESET : tout remettre a son etat normal</li>
 * </ul>
 */
public final class CameraFx {

    public static final int MSG_FADE = 1;
    public static final int MSG_FOV = 2;
    public static final int MSG_SHAKE = 3;
    public static final int MSG_RESET = 4;

    private static long fadeStart = -1;
    private static float fadeIn, fadeHold, fadeOut;
    private static int fadeRgb;

    private static float fovFrom = -1, fovTo = -1;
    private static long fovStart;
    private static float fovSeconds;
    private static int fovEase;
    /** Dernier FOV effectif en jeu : le point de depart d'une prochaine transition FOV. */
    private static float lastFov = -1;

    private static long shakeStart = -1;
    private static float shakeIntensity, shakeSeconds;
    private static boolean shakeRotation;

    private CameraFx() { }

    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(Message.TYPE, Message.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(Message.TYPE, Message.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(Message.TYPE, (payload, context) -> handle(payload.raw()));

        // Chaque connexion repart d'un etat normal ; sur un serveur Janus, on envoie un message
        // vide au serveur.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            reset();
            if (JanusServerSession.isOnJanusServer()) {
                ClientPlayNetworking.send(new Message(new byte[0]));
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(CameraFx::reset));

        // Le fondu est un simple aplat colore, ajoute en fin de pile, donc par dessus le HUD.
        HudElementRegistry.addLast(JanusProtocol.id("camera_fade"), (graphics, delta) -> {
            float alpha = fadeAlpha();
            if (alpha <= 0f) {
                return;
            }
            int argb = ((int) (alpha * 255) << 24) | (fadeRgb & 0xFFFFFF);
            graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), argb);
        });
    }

    public static void reset() {
        fadeStart = -1;
        fovTo = fovFrom = -1;
        lastFov = -1;
        shakeStart = -1;
    }

    /** Lit un float big-endian a la position donnee. */
    private static float readFloat(byte[] b, int offset) {
        return Float.intBitsToFloat(((b[offset] & 0xFF) << 24) | ((b[offset + 1] & 0xFF) << 16)
                | ((b[offset + 2] & 0xFF) << 8) | (b[offset + 3] & 0xFF));
    }

    private static void handle(byte[] data) {
        if (data.length < 1) {
            return;
        }
        long now = System.currentTimeMillis();
        switch (data[0]) {
            case MSG_FADE -> {
                if (data.length < 16) {
                    return;
                }
                fadeRgb = ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
                fadeIn = readFloat(data, 4);
                fadeHold = readFloat(data, 8);
                fadeOut = readFloat(data, 12);
                fadeStart = now;
            }
            case MSG_FOV -> {
                if (data.length < 10) {
                    return;
                }
                float target = readFloat(data, 1);
                fovSeconds = readFloat(data, 5);
                fovEase = data[9] & 0xFF;
                // On demarre la transition de la ou on est vraiment, pas d'une valeur arbitraire :
                // sinon un changement de FOV en cours de route aurait un saut visible.
                fovFrom = lastFov;
                fovTo = target > 0 ? target : -1;
                fovStart = now;
            }
            case MSG_SHAKE -> {
                if (data.length < 10) {
                    return;
                }
                shakeIntensity = readFloat(data, 1);
                shakeSeconds = readFloat(data, 5);
                shakeRotation = data[9] != 0;
                shakeStart = shakeIntensity > 0 ? now : -1;
            }
            case MSG_RESET -> reset();
            default -> { }
        }
    }

    /** Opacite du bandeau : 0→1 (fondu entrant), reste a 1 (maintien), 1→0 (fondu sortant),
     *  puis 0 (et on libere l'etat pour ne plus reevaluer). */
    private static float fadeAlpha() {
        if (fadeStart < 0) {
            return 0f;
        }
        float t = (System.currentTimeMillis() - fadeStart) / 1000f;
        if (t < fadeIn) {
            return fadeIn <= 0f ? 1f : t / fadeIn;
        }
        t -= fadeIn;
        if (t < fadeHold) {
            return 1f;
        }
        t -= fadeHold;
        if (t < fadeOut) {
            return fadeOut <= 0f ? 0f : 1f - t / fadeOut;
        }
        fadeStart = -1;
        return 0f;
    }

    /** FOV a appliquer a la prise courante ; le FOV vanilla si aucun effet FOV ne joue. */
    public static float fov(float vanilla) {
        float from = fovFrom < 0 ? vanilla : fovFrom;
        float to = fovTo < 0 ? vanilla : fovTo;
        float t = fovSeconds <= 0 ? 1f : Math.min(1f, (System.currentTimeMillis() - fovStart) / 1000f / fovSeconds);
        float out = from + (to - from) * (float) Easing.apply(fovEase, t);
        if (t >= 1f && fovTo < 0) {
            fovFrom = -1; // FOV d'origine : l'effet est termine, plus rien a animer
        }
        lastFov = out;
        return out;
    }

    /** Decalage de camera a appliquer, ou null si aucune secousse ne joue pour ce mode.
     *  Sommes de sinus a frequences inharmoniques : la secousse tremble autour de zero. */
    public static float[] shake(boolean rotation) {
        if (shakeStart < 0 || shakeRotation != rotation) {
            return null;
        }
        float t = (System.currentTimeMillis() - shakeStart) / 1000f;
        if (shakeSeconds > 0f && t >= shakeSeconds) {
            shakeStart = -1;
            return null;
        }
        // Decroissance lineaire vers la fin : la prise reprend sa quietude.
        float decay = shakeSeconds > 0f ? 1f - t / shakeSeconds : 1f;
        float amp = shakeIntensity * decay;
        double w = t * 25.0;
        if (rotation) {
            // Yaw/pitch.
            return new float[]{
                    (float) (Math.sin(w * 1.3) * amp * 3.0),
                    (float) (Math.sin(w * 1.7 + 1.0) * amp * 3.0)
            };
        }
        // Position.
        return new float[]{
                (float) (Math.sin(w * 1.1) * amp * 0.15),
                (float) (Math.sin(w * 1.9 + 2.0) * amp * 0.15),
                (float) (Math.sin(w * 1.5 + 4.0) * amp * 0.15)
        };
    }

    /** Paquet opaque : le protocole parle bytes bruts (cf. l'entete de cette classe). */
    public record Message(byte[] raw) implements CustomPacketPayload {
        public static final Type<Message> TYPE = new Type<>(JanusProtocol.id("camera"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Message> CODEC =
                CustomPacketPayload.codec(Message::write, Message::read);

        private static Message read(FriendlyByteBuf buf) {
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new Message(bytes);
        }

        private void write(FriendlyByteBuf buf) {
            buf.writeBytes(raw);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
