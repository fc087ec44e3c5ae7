package fr.lorvezo.mod.client.skin;

import com.mojang.blaze3d.platform.NativeImage;

import fr.lorvezo.mod.JanusMod;
import fr.lorvezo.mod.JanusProtocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Les apparences Bedrock reçues du serveur.
 *
 * Les textures enregistrées ont des identifiants dérivés de l'UUID du joueur.
 */
public final class BedrockSkins {
    /**
     * Une texture animée et ses modèles.
     *
     * Sa géométrie est lue dans le même JSON que celle de l'image fixe, sous
     * son propre nom. Les modèles sont reconstruits quand le modèle standard
     * de base change.
     */
    public static final class Layer {
        public final Identifier texture;
        /** Géométrie propre à cette texture animée. */
        final BedrockGeometry geometry;
        /** Nombre d'images empilées verticalement dans la texture. */
        final int frames;
        /** 1 : visage qui cligne. Autre valeur : boucle continue. */
        final int expression;
        /** Un modèle par image, construit à la demande. */
        final BedrockPlayerModel[] models;
        /** Modèle standard sur lequel les parties ont été posées. */
        PlayerModel modelBase;

        private final Random random = new Random();
        private boolean blinking;
        private double nextChange = -1;

        Layer(Identifier texture, BedrockGeometry geometry, float frames, int expression) {
            this.texture = texture;
            this.geometry = geometry;
            this.frames = Math.max(1, Math.round(frames));
            this.expression = expression;
            this.models = new BedrockPlayerModel[this.frames];
        }

        /** @param ageTicks âge de l'entité, qui règle l'image affichée. */
        public BedrockPlayerModel model(PlayerModel base, float ageTicks) {
            if (modelBase != base) {
                Arrays.fill(models, null);
                modelBase = base;
            }
            int frame = frameAt(ageTicks / 20.0);
            if (models[frame] == null) {
                models[frame] = new BedrockPlayerModel(geometry, base, (float) frame / frames);
            }
            return models[frame];
        }

        /**
         * @param life temps écoulé, en secondes.
         */
        private int frameAt(double life) {
            if (frames <= 1) return 0;
            if (expression == 1) {
                // Clignement : la première image reste affichée de 3 à 40 secondes,
                // puis l'image du milieu s'affiche au plus 0,2 seconde.
                if (nextChange < 0) nextChange = life + 3 + random.nextDouble() * 37;
                if (life >= nextChange) {
                    blinking = !blinking;
                    nextChange = life + (blinking ? random.nextDouble() * 0.2 : 3 + random.nextDouble() * 37);
                }
                return blinking ? Math.min(frames - 1, frames / 2) : 0;
            }
            // Défilement continu à 7 images par seconde.
            return (int) (Math.floor(life * 7.0) % frames);
        }
    }

    private static final class Entry {
        final Identifier bodyTexture;
        final Identifier capeTexture;
        /** Icône du visage dessinée d'après la géométrie, null si rien n'a pu être dessiné. */
        final Identifier faceTexture;
        final PlayerSkin skin;
        final BedrockGeometry geometry;
        final List<Layer> layers;
        BedrockPlayerModel model;
        /** Modèle standard sur lequel les parties ont été posées. */
        PlayerModel modelBase;

        Entry(Identifier body, Identifier cape, Identifier face, PlayerSkin skin, BedrockGeometry geometry, List<Layer> layers) {
            this.bodyTexture = body;
            this.capeTexture = cape;
            this.faceTexture = face;
            this.skin = skin;
            this.geometry = geometry;
            this.layers = layers;
        }
    }

    private static final Map<UUID, Entry> ENTRIES = new HashMap<>();
    private static final Map<Identifier, Entry> BY_TEXTURE = new HashMap<>();

    private BedrockSkins() {
    }

    /**
     * @param capePng vide s'il n'y a pas de cape.
     */
    public static void define(UUID uuid, boolean slim, byte[] png, String geometryName, String geometryJson, byte[] capePng, List<SkinPayloads.Animation> animations) {
        NativeImage image = decode(png);
        if (image == null) {
            JanusMod.LOGGER.warn("Image de skin illisible pour {}", uuid);
            return;
        }
        remove(uuid);
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        String key = uuid.toString();
        Identifier body = JanusProtocol.id("skins/" + key);
        textures.register(body, new DynamicTexture(() -> "janus skin " + key, image));

        Identifier cape = null;
        if (capePng.length > 0) {
            NativeImage capeImage = decode(capePng);
            if (capeImage != null) {
                cape = JanusProtocol.id("capes/" + key);
                textures.register(cape, new DynamicTexture(() -> "janus cape " + key, capeImage));
            }
        }

        // Une géométrie mal formée ne doit pas empêcher le skin lui-même de passer :
        // on retombe alors sur le rendu standard.
        BedrockGeometry geometry = null;
        Identifier face = null;
        List<Layer> layers = new ArrayList<>();
        if (!geometryName.isEmpty() && !geometryJson.isEmpty()) {
            try {
                geometry = BedrockGeometry.parse(geometryJson, geometryName, image.getWidth(), image.getHeight());
                JanusMod.LOGGER.info("Geometrie {} : {}", geometryName, geometry.describe());
            } catch (RuntimeException e) {
                JanusMod.LOGGER.warn("Geometrie {} de {} illisible, humanoide standard ({})", geometryName, uuid, e.toString());
            }
        }
        if (geometry != null) {
            NativeImage faceImage = new NativeImage(64, 64, true);
            boolean any = geometry.drawFace(faceImage, image);
            int index = 0;
            for (SkinPayloads.Animation animation : animations) {
                index++;
                if (animation.geometryName().isEmpty()) continue;
                NativeImage animImage = decode(animation.png());
                if (animImage == null) continue;
                BedrockGeometry animGeometry;
                try {
                    animGeometry = BedrockGeometry.parse(geometryJson, animation.geometryName(), animImage.getWidth(), animImage.getHeight());
                    JanusMod.LOGGER.info("Geometrie animee {} (type {}, {} image(s)) : {}",
                            animation.geometryName(), animation.type(), animation.frames(), animGeometry.describe());
                } catch (RuntimeException e) {
                    JanusMod.LOGGER.warn("Geometrie animee {} illisible ({})", animation.geometryName(), e.toString());
                    animImage.close();
                    continue;
                }
                // Les textures animées complètent aussi l'icône du visage.
                any |= animGeometry.drawFace(faceImage, animImage);
                Identifier animTexture = JanusProtocol.id("skins/" + key + "/anim" + index);
                textures.register(animTexture, new DynamicTexture(() -> "janus skin anim " + key, animImage));
                layers.add(new Layer(animTexture, animGeometry, animation.frames(), animation.expression()));
            }
            if (any) {
                face = JanusProtocol.id("faces/" + key);
                textures.register(face, new DynamicTexture(() -> "janus face " + key, faceImage));
            } else {
                faceImage.close();
            }
        }

        PlayerSkin skin = new PlayerSkin(
                new ClientAsset.ResourceTexture(body, body),
                cape != null ? new ClientAsset.ResourceTexture(cape, cape) : null,
                null,
                slim ? PlayerModelType.SLIM : PlayerModelType.WIDE,
                true
        );
        Entry entry = new Entry(body, cape, face, skin, geometry, layers);
        ENTRIES.put(uuid, entry);
        BY_TEXTURE.put(body, entry);
    }

    public static void remove(UUID uuid) {
        Entry entry = ENTRIES.remove(uuid);
        if (entry == null) return;
        BY_TEXTURE.remove(entry.bodyTexture);
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        textures.release(entry.bodyTexture);
        if (entry.capeTexture != null) textures.release(entry.capeTexture);
        if (entry.faceTexture != null) textures.release(entry.faceTexture);
        for (Layer layer : entry.layers) textures.release(layer.texture);
    }

    /** @return les textures animées à superposer à ce skin, possiblement vide. */
    public static List<Layer> layersFor(PlayerSkin skin) {
        if (skin == null) return List.of();
        Entry entry = BY_TEXTURE.get(skin.body().texturePath());
        return entry != null ? entry.layers : List.of();
    }

    public static void reset() {
        for (UUID uuid : ENTRIES.keySet().toArray(new UUID[0])) {
            remove(uuid);
        }
    }

    public static UUID uuidForTexture(Identifier bodyTexture) {
        Entry entry = BY_TEXTURE.get(bodyTexture);
        if (entry == null) return null;
        for (var e : ENTRIES.entrySet()) {
            if (e.getValue() == entry) return e.getKey();
        }
        return null;
    }

    public static PlayerSkin skinFor(UUID uuid) {
        Entry entry = ENTRIES.get(uuid);
        return entry != null ? entry.skin : null;
    }

    /**
     * @return le modèle Bedrock du skin, ou null s'il s'agit d'un skin standard
     * ou que le modèle ne peut pas être construit.
     */
    public static BedrockPlayerModel modelFor(PlayerSkin skin, PlayerModel base) {
        if (skin == null) return null;
        Entry entry = BY_TEXTURE.get(skin.body().texturePath());
        if (entry == null || entry.geometry == null) return null;
        if (entry.model == null || entry.modelBase != base) {
            try {
                entry.model = new BedrockPlayerModel(entry.geometry, base);
                entry.modelBase = base;
            } catch (RuntimeException e) {
                JanusMod.LOGGER.warn("Modele Bedrock inconstructible ({}), humanoide standard", e.toString());
                return null;
            }
        }
        return entry.model;
    }

    public static BedrockPlayerModel modelForTexture(Identifier bodyTexture) {
        Entry entry = BY_TEXTURE.get(bodyTexture);
        return entry != null ? entry.model : null;
    }

    /**
     * @return l'icône du visage dessinée d'après la géométrie, ou la texture
     * du corps à défaut.
     */
    public static Identifier faceTexture(Identifier bodyTexture) {
        Entry entry = BY_TEXTURE.get(bodyTexture);
        return entry != null && entry.faceTexture != null ? entry.faceTexture : bodyTexture;
    }

    private static NativeImage decode(byte[] png) {
        try {
            ByteBuffer buffer = ByteBuffer.allocateDirect(png.length);
            buffer.put(png).flip();
            return NativeImage.read(buffer);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
