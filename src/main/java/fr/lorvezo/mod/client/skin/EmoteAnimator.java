package fr.lorvezo.mod.client.skin;

import fr.lorvezo.mod.JanusMod;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;

/**
 * Gestes génériques joués à la place des emotes reçues du serveur.
 */
public final class EmoteAnimator {
    private enum Kind { WAVE, CLAP, POINT, BECKON, DANCE }

    private record Active(Kind kind, long startNanos, long endNanos) {
    }

    private static final Map<UUID, Active> ACTIVE = new HashMap<>();

    /** Emotes reconnues ; les autres reçoivent un geste choisi d'après leur identifiant. */
    private static final Map<String, Kind> KNOWN = Map.of(
            "4c8ae710-df2e-47cd-814d-cc7bf21a3d67", Kind.WAVE,
            "9a469a61-c83b-4ba9-b507-bdbe64430582", Kind.CLAP,
            "ce5c0300-7f03-455d-aaf1-352e4927b54d", Kind.POINT,
            "18891e6c-bb3d-47f6-bc15-265605d86525", Kind.BECKON
    );

    private EmoteAnimator() {
    }

    public static void start(UUID uuid, String emoteId, int ticks) {
        Kind kind = KNOWN.get(emoteId.toLowerCase(Locale.ROOT));
        if (kind == null) {
            Kind[] all = Kind.values();
            kind = all[Math.floorMod(emoteId.hashCode(), all.length)];
        }
        long now = System.nanoTime();
        long duration = (ticks > 0 ? ticks : 60) * 50_000_000L;
        ACTIVE.put(uuid, new Active(kind, now, now + duration));
        JanusMod.LOGGER.info("Emote {} de {} : animation de substitution {} pendant {} ticks", emoteId, uuid, kind, ticks);
    }

    public static void reset() {
        ACTIVE.clear();
    }

    /** Remplace la pose des bras/corps pour un joueur en emote. */
    public static void apply(PlayerModel model, AvatarRenderState state) {
        if (ACTIVE.isEmpty() || state.skin == null) return;
        // Le joueur est retrouvé par la texture de son apparence Bedrock ; un joueur
        // sans apparence reçue n'a pas d'emote en cours.
        UUID uuid = BedrockSkins.uuidForTexture(state.skin.body().texturePath());
        if (uuid == null) return;
        Active active = ACTIVE.get(uuid);
        if (active == null) return;

        long now = System.nanoTime();
        if (now >= active.endNanos()) {
            ACTIVE.remove(uuid);
            return;
        }
        float t = (now - active.startNanos()) / 1_000_000_000f;
        float remaining = (active.endNanos() - now) / 1_000_000_000f;
        float blend = Mth.clamp(Math.min(t, remaining) / 0.3f, 0f, 1f);

        // Chaque geste repose un ou deux bras, bouge éventuellement le corps : on ne
        // touche qu'à ce qu'il faut montrer, le reste tient la posture vanilla.
        switch (active.kind()) {
            case WAVE -> {
                float wave = -0.55f + Mth.sin(t * 10f) * 0.35f;
                pose(model, blend, -2.7f, 0f, wave, model.rightArm.xRot, model.rightArm.yRot, model.rightArm.zRot, true);
            }
            case CLAP -> {
                float clap = Math.abs(Mth.sin(t * 9f)) * 0.5f;
                pose(model, blend, -1.45f, 0f, 0.55f - clap, model.rightArm.xRot, model.rightArm.yRot, model.rightArm.zRot, true);
                pose(model, blend, -1.45f, 0f, -0.55f + clap, model.leftArm.xRot, model.leftArm.yRot, model.leftArm.zRot, false);
            }
            case POINT -> {
                pose(model, blend, -1.6f, -0.35f, 0f, model.rightArm.xRot, model.rightArm.yRot, model.rightArm.zRot, true);
                model.head.yRot = Mth.lerp(blend, model.head.yRot, model.head.yRot - 0.3f);
            }
            case BECKON -> {
                float beckon = -1.3f + Mth.sin(t * 7f) * 0.35f;
                pose(model, blend, beckon, -0.2f, 0f, model.rightArm.xRot, model.rightArm.yRot, model.rightArm.zRot, true);
            }
            case DANCE -> {
                float sway = Mth.sin(t * 8f);
                pose(model, blend, -1.1f + sway * 0.9f, 0f, -0.25f, model.rightArm.xRot, model.rightArm.yRot, model.rightArm.zRot, true);
                pose(model, blend, -1.1f - sway * 0.9f, 0f, 0.25f, model.leftArm.xRot, model.leftArm.yRot, model.leftArm.zRot, false);
                float bob = Math.abs(Mth.sin(t * 8f)) * 1.2f;
                model.body.y += bob * blend;
                model.head.y += bob * blend;
                model.head.zRot = Mth.lerp(blend, model.head.zRot, sway * 0.15f);
            }
        }
    }

    /** Le bras passe de sa pose actuelle à l'angle voulu selon blend. */
    private static void pose(PlayerModel model, float blend, float x, float y, float z, float fromX, float fromY, float fromZ, boolean right) {
        ModelPart arm = right ? model.rightArm : model.leftArm;
        arm.xRot = Mth.lerp(blend, fromX, x);
        arm.yRot = Mth.lerp(blend, fromY, y);
        arm.zRot = Mth.lerp(blend, fromZ, z);
    }
}
